/*
 * Runs a page load for a MoviesFragment, acting as both the RxJava source and the result consumer.
 * With replace set, subscribe rebuilds the owner's pager through setupPager and fills its params
 * from the selected kinds before emitting it. Without replace, the pager is emitted unchanged.
 * accept takes the resulting movie list and either replaces or appends it in the compact list or
 * in the leanback grid. It then updates counts, focus, the empty panel and the loading state.
 */
package app.home;

import com.linklib.utils.Utils;
import com.renbevia.BaseActivity;
import com.utils.AppMain;
import com.prinolix.db.datas.VodKind;

import java.util.List;

public final class MovieListLoader implements io.reactivex.ObservableOnSubscribe, io.reactivex.functions.Consumer {

  public final MoviesFragment owner;
  public final boolean replace;

  public MovieListLoader(MoviesFragment owner, boolean replace) {
    this.owner = owner;
    this.replace = replace;
  }

  @Override
  public final void subscribe(io.reactivex.ObservableEmitter emitter) {
    if (replace) {
      // A kind with this exact name is turned into a filter on the vod_language field, using the
      // same text as its value.
      if (owner.currentKind.getName().equals("\u7ca4\u8bed")) {
        owner.currentKind.setJsonFieldName("vod_language");
        owner.currentKind.setJsonFieldValue("\u7ca4\u8bed");
      }
      owner.setupPager();

      // With row 0 selected, every per-row kind that has children adds its field and group params;
      // otherwise only the selected row's kind does.
      if (owner.selectedRowIndex.get() == 0) {
        final int count = owner.selectedKindPerRow.size();
        for (int index = 0; index < count; index++) {
          final VodKind kind = owner.selectedKindPerRow.get(index);
          if (!kind.isNoWithChild()) {
            owner.pager.putParam(kind.getJsonFieldName(), kind.
                getJsonFieldValue());

            kind.restoreGroupParamsToCfg(owner.pager);
          }
        }
      } else {
        owner.pager.putParam(owner.selectedRowKind.getJsonFieldName(), owner.
            selectedRowKind.getJsonFieldValue());

        owner.selectedRowKind.restoreGroupParamsToCfg
            (owner.pager);
      }

      // For a kind without children, its own field is added only when the row kinds have not
      // already set a type_class filter; any other kind always adds it.
      if (owner.currentKind.isNoWithChild()) {
        final List<String> typeFilter = owner.pager.params.get("type_class");
        final boolean hasFilter = (typeFilter != null && typeFilter.size() > 0);

        if (!hasFilter) {
          owner.pager.putParam(owner.currentKind.getJsonFieldName(),
              owner.
                  currentKind.getJsonFieldValue());
        }
      } else {
        owner.pager.putParam(owner.currentKind.getJsonFieldName(), owner.
            currentKind.getJsonFieldValue());
      }

      // The current kind's group params are restored last, after all the row params are in place.
      owner.currentKind.restoreGroupParamsToCfg(owner.pager);
    }

    emitter.onNext(owner.pager);
  }

  @Override
  public final void accept(Object result) {
    List list = (List) result;

    if (AppMain.isCompactMode()) {
      if (replace) {
        owner.kindPresenter.items.clear();
        owner.kindPresenter.items.addAll(list);
        owner.compactMovieList.setAdapter(owner.kindPresenter);
      } else {
        owner.kindPresenter.items.addAll(list);
        owner.kindPresenter.notifyDataSetChanged();
      }

      // Focus moves from the settings button into the list only when new items arrived.
      if ((!list.isEmpty()) && owner.settingsButton.isFocused()) {
        owner.compactMovieList.post(new FocusRunnable(owner, 3));
      }

      // Shows the loaded item count over the pager's total, for example "40/123".
      owner.pageIndicatorView.setText(owner.kindPresenter.getItemCount() + "/" +
          owner.pager.totalCount);
    } else {
      if (replace) {
        owner.movieItemAdapter.clear();
        owner.movieItemAdapter.addAll(0, list);
        owner.movieGrid.setAdapter(owner.movieGridAdapter);
      } else {
        final int count = owner.movieItemAdapter.size();
        owner.movieItemAdapter.addAll(count, list);
      }

      // Number of grid rows (5 items each) covered by the loaded items
      final int total = owner.pager.itemCount;
      // For example, itemCount 12 gives 2 full rows plus 1 for the remainder, so 3 rows; itemCount
      // 10 gives exactly 2. The count comes from pager.itemCount, not from the adapter's size.
      owner.movieGridRowCount.set(total / 5);

      if ((total % 5) != 0) {
        owner.movieGridRowCount.addAndGet(1);
      }

      if ((!list.isEmpty()) && owner.settingsButton.isFocused()) {
        owner.movieGrid.post(new FocusRunnable(owner, 4));
      }
    }

    // A new list without movies shows the empty panel with the chosen filters.
    if (replace) {
      owner.emptyPanel.setVisibility(list.isEmpty() ? android.view.View.VISIBLE : android.view.View.GONE);
    }

    // In both modes the loading view is hidden and the finished task is cancelled once the list
    // has been applied.
    owner.hideLoading();
    owner.cancelMoviesTask();

    // With a new list shown, the host replays the request that it was started with (85).
    if (replace && owner.getActivity() instanceof BaseActivity) {
      Utils.sendMsg(((BaseActivity) owner.getActivity()).getHandler(), 85);
    }
  }
}
