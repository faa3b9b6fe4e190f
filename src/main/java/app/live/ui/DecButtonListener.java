/*
 * Handles clicks on two decoder buttons: mode 0 chooses decoder index 0 and any other mode chooses
 * index 1. Each click first sends message 7 to the live page handler. If the stored dec_index
 * already equals the choice, only a current-mode toast appears. Otherwise the index is saved,
 * changeDec runs, message 16 is posted after 1000 ms, and a toast names the new decoder.
 */
package app.live.ui;

import android.view.View;

import com.linklib.utils.AppAdapter;
import com.linklib.utils.Utils;
import com.utils.AppMain;

/**
 * Click listener for the decoder buttons in the Live menu.
 * Saves the chosen decoder index and switches the decoder.
 */
public final class DecButtonListener implements View.OnClickListener {

	public final LiveMenuHolder holder;
	public final int mode;

	public DecButtonListener(LiveMenuHolder holder, int mode) {
		this.mode = mode;
		this.holder = holder;
	}

	@Override
	public void onClick(View view) {
		switch (mode) {
		case 0: {
			Utils.sendMsg(holder.livePage.getMhandle(), 7);
			// Early return leaves the preference and the decoder unchanged when this decoder is
			// already active.
			if (AppAdapter.getInstance().getInt("dec_index") == 0) {
				holder.livePage.showToast(AppMain.res().getString(R.string.current_mode));
				return;
			}
			// The new index is stored before changeDec is called.
			AppAdapter.getInstance().saveInt("dec_index", 0);
			// Change decode index
			holder.livePage.changeDec();
			// Message 16 is delayed by 1000 ms instead of being sent at once.
			Utils.sendMsg(holder.livePage.getMhandle(), 16, 1000L);
			String tip = String.format(AppMain.res().getString(R.string.set_mode), 
					AppMain.res().getString(R.string.dec));
			holder.livePage.showToast(tip);
			break;
		}
		
		// Covers mode 1 and every other value except 0.
		default: {
			Utils.sendMsg(holder.livePage.getMhandle(), 7);
			if (AppAdapter.getInstance().getInt("dec_index") == 1) {
				holder.livePage.showToast(AppMain.res().getString(R.string.current_mode));
				return;
			}
			AppAdapter.getInstance().saveInt("dec_index", 1);
			// Change decode index
			holder.livePage.changeDec();
			Utils.sendMsg(holder.livePage.getMhandle(), 16, 1000L);
			String tip = String.format(AppMain.res().getString(R.string.set_mode), 
					AppMain.res().getString(R.string.dec1));
			holder.livePage.showToast(tip);
			break;
		}
		}
	}
}
