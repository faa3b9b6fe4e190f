/*
 * A Runnable for a MoviesFragment status listener. It acts on the fragment reached through
 * target.owner according to a fixed code.
 */
package app.home;

import com.prinolix.db.datas.VodKind;

public final class PostRunnable implements Runnable {
    public final int code;
    public final MoviesFragment.MovieStatusListener target;

    public PostRunnable(MoviesFragment.MovieStatusListener target, int code) {
        this.code = code;
        this.target = target;
    }

    @Override
    public final void run() {
        // Code 0 sets status 2 on the VodKind at selectedKindIndex and selects the same position
        // in the primary kind grid. Code 1 focuses the settings button, and any other code focuses
        // the movie grid.
        switch(this.code) {
            case 0:
                ((VodKind) this.target.owner.kindAdapter.
                        get(this.target.owner.selectedKindIndex.get())).setStatus(2);
                this.target.owner.primaryKindGrid.setSelectedPosition(
                        this.target.owner.selectedKindIndex.get());
                break;
            case 1:
                this.target.owner.settingsButton.requestFocus();
                break;
            default:
                this.target.owner.movieGrid.requestFocus();
        }

    }
}
