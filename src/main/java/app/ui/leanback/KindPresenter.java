/*
 * A MovieListAdapter fixed to click mode 5 that keeps its listener typed as KindListener.
 */
package app.ui.leanback;

import android.content.Context;

/**
 * The compact movie grid of a kind: a click opens the movie's detail (ActionClickListener mode 5).
 */
public final class KindPresenter extends MovieListAdapter {
    public final KindListener listener;

    public KindPresenter(Context context, KindListener listener) {
        super(context, listener, 5);
        this.listener = listener;
    }

    /**
     * Has no methods; it only types the listener.
     */
    public interface KindListener {
    }
}
