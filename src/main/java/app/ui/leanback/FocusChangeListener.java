/*
 * Provides two focus behaviours, selected by the mode given at construction. Mode 0 marks the
 * holder's focusView as selected and scales the focused view to 110% over 200 ms, then reverses
 * both when focus is lost. Any other mode scrolls the fragment's scrollView back to the top when
 * focus is gained.
 */
package app.ui.leanback;

import android.view.View;

import app.home.MovieDetailFragment;

import java.util.Objects;

/**
 * In mode 0 the target must be a MovieRowPresenter.MovieViewHolder; in any other mode it must be a
 * MovieDetailFragment, or the cast throws.
 */
public final class FocusChangeListener implements View.OnFocusChangeListener {
    public final int mode;
    public final Object target;

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        switch (this.mode) {
            case 0:
                MovieRowPresenter.MovieViewHolder vh = (MovieRowPresenter.MovieViewHolder) this.target;
                if (hasFocus) {
                    vh.focusView.setSelected(true);
                    // The scale is applied to v, the view that received focus, not to focusView.
                    v.animate().scaleX(1.1f).scaleY(1.1f).setDuration(200).start();
                    return;
                }
                vh.focusView.setSelected(false);
                v.animate().scaleX(1.0f).scaleY(1.0f).setDuration(200).start();
                return;
            default:
                MovieDetailFragment fragment = (MovieDetailFragment) this.target;
                // A null target throws NullPointerException here, before any scrolling happens.
                Objects.requireNonNull(fragment);
                if (hasFocus) {
                    fragment.scrollView.scrollTo(0, 0);
                    return;
                }
                // Losing focus in this mode changes nothing.
                return;
        }
    }

    public FocusChangeListener(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }
}
