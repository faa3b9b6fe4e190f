/*
 * A Runnable that carries an owner object and a numeric code. When it runs, it casts the owner to
 * the type the code implies and asks one of that owner's views for focus. Posting it lets focus
 * move only after a pending layout or scroll has finished.
 */
package task;

import app.home.LoginFragment;
import app.home.MoviesFragment;
import app.ui.leanback.GridRowPresenter;
import app.home.SearchFragment;
import app.home.VoiceSearchResultFragment;
import app.home.SettingsFragment;

/**
 * The one posted action of the screens: code says what it does with its owner.
 * 14/15: a string / details row item that was scrolled to takes focus.
 * 17: the login screen focuses its primary button.
 * 22/23: the movies screen focuses the view DOWN goes to / a filter row's grid.
 * 24: the settings screen focuses the row clicked last.
 * 25/26: the search / voice results screen focuses the view clicked last; 27: the voice results
 * focus their first movie.
 */
public final class ScrollRunnable implements Runnable {
    /**
     * The owner must be of the type its code casts to, or run throws ClassCastException. Only code
     * 27 checks the view it reads, so every other code needs its view set by the time run happens.
     */
    public final Object owner;
    public final int code;

    public ScrollRunnable(Object owner, int code) {
        this.owner = owner;
        this.code = code;
    }

    @Override
    public void run() {
        // Codes not listed fall to default and do nothing.
        switch (code) {
            case 14:
            case 15:
                ((androidx.leanback.widget.Presenter.ViewHolder) owner).view.requestFocus();
                break;
            case 17:
                ((LoginFragment) owner).primaryButton.requestFocus();
                break;
            case 22:
                ((MoviesFragment.KeyNavigationListener) owner).owner.focusedView.requestFocus();
                break;
            case 23:
                ((GridRowPresenter.GridRowViewHolder) owner).grid.requestFocus();
                break;
            case 24:
                ((SettingsFragment) owner).lastFocusedView.requestFocus();
                break;
            case 25:
                ((SearchFragment) owner).focusedView.requestFocus();
                break;
            case 26:
                ((VoiceSearchResultFragment) owner).focusedView.requestFocus();
                break;
            case 27:
                // An empty grid has no child 0, and getChildAt returns null for an index out of
                // range; the count check keeps requestFocus from being called on that null.
                if (((VoiceSearchResultFragment) owner).gridView.getChildCount() > 0) {
                    ((VoiceSearchResultFragment) owner).gridView.getChildAt(0).requestFocus();
                }
                break;
            default:
                break;
        }
    }
}
