/*
 * Carries a LiveAct and a focused flag; both fields are public and may be reassigned.
 */
package app.live.ui;

import com.renbevia.live.LiveAct;

/**
 * The live screen's menu as its listeners see it.
 */
public final class LiveMenuHolder {
	public LiveAct livePage;
	public boolean focused;

	public LiveMenuHolder(LiveAct livePage) {
		this.livePage = livePage;
	}
}
