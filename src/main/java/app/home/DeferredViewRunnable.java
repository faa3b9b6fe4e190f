package app.home;

import com.bumptech.glide.Glide;

public final class DeferredViewRunnable implements Runnable {
    public final int which;
    public final HomeFragment f;

    public DeferredViewRunnable(HomeFragment f, int which) {
        this.which = which;
        this.f = f;
    }

    @Override
    public final void run() {
        switch (which) {
            // The poster is loaded at twice the view's width, e.g. 300 px gives 600.
            case 0: {
                int w = f.posterView.getWidth();
                Glide.with(f.getActivity()).load(R.drawable.movie_poster).override(w * 2)
                        .into(f.posterView);
                return;
            }
            // Any value other than 0 refocuses the last clicked view.
            default: {
                f.lastClickedView.requestFocus();
                return;
            }
        }
    }
}
