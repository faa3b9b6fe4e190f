/*
 * Shows the adapter emitted for a FavHistoryFragment tab. In compact mode it copies the adapter's
 * movies, in order, into compactAdapter.items, replacing the old items, and notifies the list.
 * Otherwise it hands the adapter straight to bridgeAdapter.
 */
package app.home;

import com.utils.AppMain;
import com.prinolix.db.datas.VodMovie;

import java.util.ArrayList;
import java.util.List;

public final class ResultListConsumer implements io.reactivex.functions.Consumer {

  public final FavHistoryFragment owner;

  public ResultListConsumer(FavHistoryFragment owner) {
    this.owner = owner;
  }

  @Override
  public final void accept(Object result) {
    androidx.leanback.widget.ArrayObjectAdapter adapter = (androidx.leanback.widget.ArrayObjectAdapter) result;
    if (AppMain.isCompactMode()) {
      final List<VodMovie> list = new ArrayList<VodMovie>();

      // Each item is cast to VodMovie, so the adapter must hold only movies.
      for (int i = 0; i < adapter.size(); i++) {
        list.add((VodMovie) adapter.get(i));
      }

      owner.compactAdapter.items.clear();
      owner.compactAdapter.items.addAll(list);
      owner.compactAdapter.notifyDataSetChanged();
    } else {
      owner.bridgeAdapter.setAdapter(adapter);
    }
  }
}
