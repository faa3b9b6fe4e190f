/*
 * Loads the favourite or history movies of a FavHistoryFragment into a new leanback adapter and
 * emits it once, as an RxJava source. When the grid already has child views and the tab is
 * unchanged, it completes without emitting. Otherwise it clears the owner's moviePositions,
 * records the tab, queries the tag database and sets the matching empty-list text. It then stores
 * lastRowStart and the new adapter on the owner before emitting.
 */
package app.home;

import com.prinolix.db.cls.VodTagDBMgr;
import com.prinolix.db.datas.VodMovie;

import java.util.List;

public final class FavHistorySource implements io.reactivex.ObservableOnSubscribe<androidx.leanback.widget.ArrayObjectAdapter> {

  public final FavHistoryFragment owner;
  public final int tabType;

  public FavHistorySource(FavHistoryFragment owner, int tabType) {
    this.owner = owner;
    this.tabType = tabType;
  }

  @Override
  public final void subscribe(io.reactivex.ObservableEmitter<androidx.leanback.widget.ArrayObjectAdapter> emitter) {
    boolean reloaded = (owner.gridView.getChildCount() > 0);

    // The same tab is already shown, so nothing is reloaded and the subscriber keeps its current
    // adapter.
    if (reloaded && (owner.currentTab == tabType)) {
      emitter.onComplete();
      return;
    }

    owner.moviePositions.clear();
    owner.currentTab = tabType;

    List<VodMovie> movies = null;
    VodTagDBMgr tagDBMgr = VodTagDBMgr.Ins();

    // Tab 1 reads history and tab 2 reads favourites; any other value leaves movies null, which
    // gives an empty adapter.
    switch (tabType) {
      case 1: {
        movies = tagDBMgr.queryHistoryMovies();
        if (owner.presenter != null) {
          owner.presenter.emptyTextRes = R.string.vod_play_history_empty;
        }
        break;
      }

      case 2: {
        movies = tagDBMgr.queryFavMovies();
        if (owner.presenter != null) {
          owner.presenter.emptyTextRes = R.string.vod_fav_empty;
        }
        break;
      }
    }

    final int movieCount = ((movies == null) ? 0 : movies.size());
    int lastRow = 0;

    // Index of the first item in the last row of 5
    if (movieCount > 0) {
      // For example, 12 movies give 12/5 = 2 with remainder 2, so lastRowStart is 10; 10 movies
      // give 2, then 1 because the remainder is 0, so lastRowStart is 5. No movies leave it at 0.
      lastRow = (movieCount / 5);

      if ((movieCount % 5) == 0) {
        lastRow--;
      }
    }

    owner.lastRowStart = (lastRow * 5);

    // The owner's tab and lastRowStart are already updated at this point, but the adapter is
    // replaced only while a subscriber is still listening.
    if (!emitter.isDisposed()) {
      owner.movieAdapter = new androidx.leanback.widget.ArrayObjectAdapter(owner.presenter);

      if (movies != null) {
        owner.movieAdapter.addAll(0, movies);
      }

      emitter.onNext(owner.movieAdapter);
      emitter.onComplete();
    }
  }
}
