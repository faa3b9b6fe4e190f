package app.home;

/**
 * which 0 focuses the default view. Any other value focuses the settings button.
 */
public final class DeferredFocusRunnable implements Runnable {
    public final int which;
    public final MovieListFragment.MovieItemListener listener;

    public DeferredFocusRunnable(MovieListFragment.MovieItemListener listener, int which) {
        this.which = which;
        this.listener = listener;
    }

    @Override
    public final void run() {
        switch (which) {
            case 0: {
                listener.owner.defaultFocusView.requestFocus();
                return;
            }
            default: {
                listener.owner.settingsButton.requestFocus();
                return;
            }
        }
    }
}
