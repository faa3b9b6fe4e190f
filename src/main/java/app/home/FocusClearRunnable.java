/*
 * A Runnable that moves focus in the MoviesFragment reached through holder.owner, choosing the
 * target view by a fixed mode.
 */
package app.home;

import android.view.ViewGroup;

public final class FocusClearRunnable implements Runnable {
    public final MoviesFragment.KindSelectListener holder;
    public final int mode;

    public FocusClearRunnable(MoviesFragment.KindSelectListener holder, int mode) {
        this.mode = mode;
        this.holder = holder;
    }

    @Override
    public final void run() {
        // Mode 1 focuses the settings button. Mode 0 and every other value focus the secondary
        // kind grid and set the movie grid to FOCUS_AFTER_DESCENDANTS, so its children can take
        // focus before the grid itself.
        switch (this.mode) {
            case 0:
                this.holder.owner.secondaryKindGrid.requestFocus();
                this.holder.owner.movieGrid.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                break;
            case 1:
                this.holder.owner.settingsButton.requestFocus();
                break;
            default:
                this.holder.owner.secondaryKindGrid.requestFocus();
                this.holder.owner.movieGrid.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                break;
        }
    }
}
