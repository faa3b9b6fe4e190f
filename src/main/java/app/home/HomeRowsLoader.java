/*
 * Builds the home screen's row list inside a stream and reports load failures back to the
 * fragment. subscribe groups kinds from LiveState into rows of six. Each section's first row gets
 * a header and the header row presenter, and later rows get the item row presenter; it then emits
 * one ArrayObjectAdapter and completes. accept is the error path and only hides the loading
 * indicator. Both read and write fields of the shared ChalListFragment, including rowsReady, which
 * KindsLoadObserver sets on success.
 */
package app.home;

import android.view.View;

import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HeaderItem;

import com.models.live.datas.Kind;
import com.models.vod.datas.HomeListRow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;
import app.live.data.LiveState;

public final class HomeRowsLoader implements Consumer<Throwable>, ObservableOnSubscribe<ArrayObjectAdapter> {
    public final ChalListFragment fragment;

    public HomeRowsLoader(ChalListFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Error handler: it stops and hides the loading indicator, and no rows are emitted. The null
     * check covers a fragment whose loading view was never set.
     */
    @Override
    public void accept(Throwable tr) {
        if (fragment.loadingView != null) {
            fragment.loadingHandler.stop();
            fragment.loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the home rows in a fixed order: the first tag's rows, the hot channel rows, the
     * channel rows, and then, once rows are ready, the favourite and history rows.
     */
    @Override
    public void subscribe(ObservableEmitter<ArrayObjectAdapter> em) {
        // Rows of every section collect in rows first and are copied into this adapter only at the
        // end, so disposal can cut the copy short.
        ArrayObjectAdapter rowsAdapter = new ArrayObjectAdapter(new presenter.KindPresenter(0));
        List<HomeListRow> rows = new ArrayList<>();

        // At most 12 kinds of this tag, six per row.
        List<Kind> tagKinds = LiveState.tagKinds.get(fragment.getString(R.string.mvrs_or_mvslect));
        if (tagKinds != null && !tagKinds.isEmpty()) {
            int start = 0;
            int end;
            // sz caps the loop at 12, while end is capped by the full size; e.g. 14 kinds give
            // rows 0–5 and 6–11 and drop the last two, and 8 kinds give rows 0–5 and 6–7.
            int sz = Math.min(tagKinds.size(), 12);
            while (start < sz) {
                end = Math.min(start + 6, tagKinds.size());
                List<Kind> subList = tagKinds.subList(start, end);
                ArrayObjectAdapter listRowAdapter = new ArrayObjectAdapter(fragment.kindAdapter);
                listRowAdapter.addAll(0, subList);

                if (start == 0) {
                    final String title = fragment.getString(R.string.chal_section_featured);
                    HeaderItem gridHeader = new HeaderItem(title);
                    HomeListRow row = new HomeListRow(gridHeader, listRowAdapter);
                    row.setPresenter(fragment.headerRowPresenter);
                    rows.add(row);
                } else {
                    HomeListRow row = new HomeListRow(null, listRowAdapter);
                    row.setPresenter(fragment.itemRowPresenter);
                    rows.add(row);
                }

                start = end;
            }
        }

        // All kinds of this tag, six per row.
        tagKinds = LiveState.tagKinds.get(fragment.getString(R.string.hot_chal));
        if (tagKinds != null && !tagKinds.isEmpty()) {
            int start = 0;
            int end;
            // Unlike the section above there is no cap here: 13 kinds give rows of 6, 6 and 1.
            int sz = tagKinds.size();
            while (start < sz) {
                end = Math.min(start + 6, tagKinds.size());
                List<Kind> subList = tagKinds.subList(start, end);
                ArrayObjectAdapter listRowAdapter = new ArrayObjectAdapter(fragment.kindAdapter);
                listRowAdapter.addAll(0, subList);

                if (start == 0) {
                    final String title = fragment.getString(R.string.chal_section_hot);
                    HeaderItem gridHeader = new HeaderItem(title);
                    HomeListRow row = new HomeListRow(gridHeader, listRowAdapter);
                    row.setPresenter(fragment.headerRowPresenter);
                    rows.add(row);
                } else {
                    HomeListRow row = new HomeListRow(null, listRowAdapter);
                    row.setPresenter(fragment.itemRowPresenter);
                    rows.add(row);
                }

                start = end;
            }
        }

        // The search shortcut is a bare Kind with only a name and always sits first, so the
        // channel section always has at least one row and always gets its header.
        ArrayList<Kind> shownKinds = new ArrayList<>();
        Kind searchShortcut = new Kind();
        searchShortcut.setName(fragment.getString(R.string.shortcut_search));
        shownKinds.add(searchShortcut);
        // Kinds whose names exactly match these four tags are left out of the channel rows; the
        // HashSet makes each lookup a single hash check.
        List<String> hiddenTagList = Arrays.asList(fragment.getString(R.string.tg_top_rec), fragment.getString(R.string.mvrs_or_mvslect), fragment.getString(R.string.hot_chal), fragment.getString(R.string.vod_hottest));
        HashSet<String> hiddenTags = new HashSet<>(hiddenTagList);

        // Pick channel tags out.
        for (Kind kind : LiveState.kinds) {
            String tag = kind.getName();
            if (!hiddenTags.contains(tag)) {
                shownKinds.add(kind);
            }
        }

        int splitIndex;
        int shownCount = shownKinds.size();
        boolean firstRow = true;
        // splitIndex is the exclusive end of each slice and becomes the next start; e.g. the
        // shortcut plus 10 kinds gives 11 items, so rows of 6 and 5.
        for (int i = 0; i < shownCount; i = splitIndex) {
            splitIndex = i + 6;
            List<Kind> rowKinds = shownKinds.subList(i, Math.min(splitIndex, shownCount));
            ArrayObjectAdapter listRowAdapter = new ArrayObjectAdapter(fragment.kindAdapter);

            listRowAdapter.addAll(0, rowKinds);

            // firstRow is true only on the first pass, so only the first channel row gets the
            // header.
            if (firstRow) {
                firstRow = false;
                final String title = fragment.getString(R.string.channel_);
                HeaderItem gridHeader = new HeaderItem(title);
                HomeListRow row = new HomeListRow(gridHeader, listRowAdapter);
                row.setPresenter(fragment.headerRowPresenter);
                rows.add(row);
            } else {
                HomeListRow row = new HomeListRow(null, listRowAdapter);
                row.setPresenter(fragment.itemRowPresenter);
                rows.add(row);
            }
        }

        int sz = rows.size();
        int i = 0;
        // Copying stops as soon as the subscriber disposes.
        for (; i < sz && !em.isDisposed(); i++) {
            rowsAdapter.add(rows.get(i));
        }

        // Nothing is emitted after disposal. The favourite and history rows are appended only when
        // rowsReady is set, so a build that runs before kinds finish loading shows only the tag
        // and channel rows.
        if (!em.isDisposed()) {
            if (fragment.rowsReady) {
                rowsAdapter.add(fragment.favItem);
                rowsAdapter.add(fragment.historyItem);
            }
            em.onNext(rowsAdapter);
            em.onComplete();
        }
    }
}
