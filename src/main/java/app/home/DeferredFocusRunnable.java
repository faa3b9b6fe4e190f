/*
 * Moves focus, when run, to one of two views reached through the listener's owner, picked by the
 * which code fixed at construction. The views are read at run time, so they must exist by then.
 */
package app.home;

/**
 * which 1 focuses the remembered tag view. Any other value focuses the settings button.
 */
public final class DeferredFocusRunnable implements Runnable {
    public final int which;
    public final MoviesFragment.MovieItemListener listener;

    public DeferredFocusRunnable(MoviesFragment.MovieItemListener listener, int which) {
        this.which = which;
        this.listener = listener;
    }

    @Override
    public final void run() {
        switch (which) {
            case 1: {
                listener.owner.focusedMovieView.requestFocus();
                return;
            }
            default: {
                listener.owner.settingsButton.requestFocus();
                return;
            }
        }
    }
}
