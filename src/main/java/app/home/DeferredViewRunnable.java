/*
 * Runs one of two deferred UI steps on the fragment, picked by which: code 0 loads the poster
 * drawable into posterView through Glide, and any other code refocuses lastClickedView.
 */
package app.home;

import com.bumptech.glide.Glide;

public final class DeferredViewRunnable implements Runnable {
    public final int which;
    public final HomeFragment fragment;

    public DeferredViewRunnable(HomeFragment fragment, int which) {
        this.which = which;
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        switch (which) {
            case 0: {
                // The width is read at run time, and the image is requested at twice that width;
                // e.g. a 540 px wide view requests a 1080 px image.
                int width = fragment.posterView.getWidth();
                Glide.with(fragment.getActivity()).load(R.drawable.movie_poster).override(width * 2)
                        .into(fragment.posterView);
                return;
            }
            default: {
                fragment.lastClickedView.requestFocus();
                return;
            }
        }
    }
}
