/*
 * Applies one favourite or history add or delete, carried in a Bundle, to the owner's current
 * movieAdapter, and only ever signals completion. Type 2 reads the favourite keys and type 1 the
 * history keys, and the matching "..._ADD_DEL" entry must be present; otherwise it completes at
 * once. The movie's old row, found through owner.moviePositions, is removed. When the flag is
 * true, the movie gets a fresh query key and is put at index 0. It depends on movieAdapter and
 * moviePositions having been set up by an earlier load.
 */
package app.home;

import android.os.Bundle;
import android.text.TextUtils;

import requests.MovieScanRequest;

import com.prinolix.db.datas.VodMovie;

public final class FavHistoryUpdater implements io.reactivex.ObservableOnSubscribe<int[]> {

  public final FavHistoryFragment owner;
  public final int type;
  public final Bundle args;

  public FavHistoryUpdater(FavHistoryFragment owner, int type, Bundle args) {
    this.owner = owner;
    this.type = type;
    this.args = args;
  }

  @Override
  public final void subscribe(io.reactivex.ObservableEmitter<int[]> emitter) {
    String head = null;
    String tag = null;
    String key = null;

    if (2 == type) {
      String favAddDel = "KEY_FAV_ADD_DEL";
      boolean added = args.containsKey(favAddDel);
      if (added) {
        key = new MovieScanRequest().favQueryKey(owner.getContext());
        head = favAddDel;
        tag = "KEY_FAV_MOVIE";
      }
    } else if (1 == type) {
      String history = "KEY_HISTORY_ADD_DEL";
      boolean added = args.containsKey(history);
      if (added) {
        key = new MovieScanRequest().historyQueryKey(owner.getContext());
        head = history;
        tag = "KEY_HISTORY_MOVIE";
      }
    }

    // head stays null when the type is neither 1 nor 2 or the bundle lacks the matching key, so
    // there is nothing to apply.
    if (TextUtils.isEmpty(head)) {
      if (!emitter.isDisposed()) {
        emitter.onComplete();
      }

      return;
    }

    VodMovie movie = (VodMovie) args.getParcelable(tag);
    // true means the movie was added and must be shown; false means it is only removed.
    boolean operate = args.getBoolean(head);

    // movieId stays -1 when args carry no movie.
    int movieId = -1;

    if (movie != null) {
      movieId = movie.getVodId();
    }

    int position = -1;

    if (owner.moviePositions.containsKey(movieId)) {
      position = owner.moviePositions.get(movieId);
    }

    // position stays -1 when the movie is not tracked, and then no row is removed.
    if (position >= 0) {
      owner.moviePositions.remove(Integer.valueOf(movieId));
      owner.movieAdapter.removeItems(position, 1);
    }

    // The updated movie goes to the front of the list
    if (operate && (movie != null)) {
      // The query key is set on the movie before it is inserted, so the item carries the key for
      // its list.
      movie.setQueryKey(key);
      owner.movieAdapter.add(0, movie);
    }

    if (!emitter.isDisposed()) {
      emitter.onComplete();
    }
  }

}
