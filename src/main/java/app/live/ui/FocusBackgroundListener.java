package app.live.ui;

import android.graphics.Color;
import android.view.View;

/**
 * Focus listener for background color changes in Live menu buttons.
 * Highlights button with item drawable when focused, transparent when unfocused.
 */
public final class FocusBackgroundListener implements View.OnFocusChangeListener {

	/**
	 * The behaviour does not depend on mode, so these shared instances can serve any number of
	 * views.
	 */
	public static final FocusBackgroundListener ZERO = new FocusBackgroundListener(0);
	public static final FocusBackgroundListener ONE = new FocusBackgroundListener(1);
	public static final FocusBackgroundListener TWO = new FocusBackgroundListener(2);
	public static final FocusBackgroundListener THREE = new FocusBackgroundListener(3);

	public final int mode;

	public FocusBackgroundListener(int mode) {
		this.mode = mode;
	}

	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		// The selected state mirrors focus so selected-state drawables stay in step with the
		// background.
		view.setSelected(hasFocus);
		if (hasFocus) {
			// Highlight focused button
			view.setBackgroundResource(R.drawable.item);
		} else {
			// Transparent background when unfocused
			view.setBackgroundColor(Color.parseColor("#00000000"));
		}
	}
}
