/*
 * Only a holder for Callback, a method-less extension of MovieClickListener.
 */
package app.ui.leanback;

/**
 * Where a row of related movies hands its clicks.
 */
public final class ResultDispatcher {
    public interface Callback extends MovieRowPresenter.MovieClickListener {
    }
}
