/*
 * Holds only holder and mode. run reaches both target views through holder.owner, so that owner's
 * secondaryKindGrid and settingsButton must already be set when the runnable runs.
 */
package app.home;

/**
 * Posted focus move. Mode 0 focuses the secondary kind grid, and any other mode focuses the
 * settings button.
 */
public final class FilterFocusRunnable implements Runnable {
    public final MoviesFragment.FilterClickListener holder;
    public final int mode;

    public FilterFocusRunnable(MoviesFragment.FilterClickListener holder, int mode) {
        this.mode = mode;
        this.holder = holder;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                this.holder.owner.secondaryKindGrid.requestFocus();
                break;
            default:
                this.holder.owner.settingsButton.requestFocus();
                break;
        }
    }
}
