/*
 * Assembles every row for one selected kind and emits them as one ArrayObjectAdapter. Each section
 * builds a MovieScanRequest from the fragment and sets x (a tag, kind name or topic id) and y (a
 * tag or topic name). It then queries VodTagDBMgr with the request's key and wraps the results in
 * HomeListRow objects, either directly or through fragment.addRows. When the kind's name equals
 * all_kinds_kind, most sections instead query each tag from a resource array and merge or limit
 * the results per tag.
 */
package app.home;

import android.content.res.Resources;

import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.RowPresenter;

import com.models.vod.datas.HomeListRow;
import com.prinolix.db.cls.VodTagDBMgr;
import com.prinolix.db.datas.VodKind;
import com.prinolix.db.datas.VodMovie;
import com.prinolix.db.datas.VodTopic;
import com.prinolix.helpers.KindHelper;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import requests.MovieScanRequest;

/*
    Builds the rows of a kind: its movies, sub-kinds, recent plays, the latest movies, two tag rows and, finally, rows by topic.
 */
public final class KindMovieRowsLoader implements ObservableOnSubscribe<ArrayObjectAdapter> {
    public final ChalListFragment fragment;
    public final VodKind kind;
    /**
     * counts, presenters and cardPresenters are read with the same index; counts.length sets how
     * many movie rows are tried, so the other two arrays need at least that many entries.
     */
    public final int[] counts;
    public final RowPresenter[] cardPresenters;
    public final Presenter[] presenters;

    public KindMovieRowsLoader(ChalListFragment fragment, VodKind kind, int[] counts, RowPresenter[] cardPresenters, Presenter[] presenters) {
        this.fragment = fragment;
        this.kind = kind;
        this.counts = counts;
        this.cardPresenters = cardPresenters;
        this.presenters = presenters;
    }

    @Override
    public final void subscribe(ObservableEmitter<ArrayObjectAdapter> em) {
        // selectedKind is replaced on every subscribe and is cleared to null when KindHelper's
        // kindFromSer check fails.
        fragment.selectedKind = KindHelper.Ins().kindFromSer(kind) ? kind : null;

        ArrayObjectAdapter rowAdapter = new ArrayObjectAdapter(new presenter.KindPresenter(0));
        List<HomeListRow> rows = new ArrayList<>();

        Resources res = fragment.getResources();
        VodTagDBMgr mgr = VodTagDBMgr.Ins();
        String kindName = kind.getName();
        // The kind made of several tags.
        String allKindsName = res.getString(R.string.all_kinds_kind);

        // Movies of the kind, split into rows of the given counts.
        int maxCount = res.getInteger(R.integer.rows_max_movies);
        MovieScanRequest request = fragment.scanRequest();
        request.y = res.getString(R.string.tag_recommend);
        ArrayList<VodMovie> kindMovies = new ArrayList<>();
        // movies aliases kindMovies for the kind made of several tags and is replaced by the query
        // result otherwise.
        List<VodMovie> movies = kindMovies;
        if (kindName.equals(allKindsName)) {
            String[] tags = res.getStringArray(R.array.all_kinds_tags);
            // Integer division shares the limit between tags; e.g. a limit of 30 over 4 tags gives
            // 7 each, 28 in all.
            int perTag = maxCount / tags.length;
            for (String tag : tags) {
                request.x = tag;
                List<VodMovie> tagMovies = mgr.queryMovies(request.buildQueryKey(), 0, perTag);
                if (tagMovies != null)
                    kindMovies.addAll(tagMovies);
            }
        } else {
            request.x = kindName;
            movies = mgr.queryMovies(request.buildQueryKey(), 0, maxCount);
        }
        int movieCount = movies.size();
        // next is shared across rows, so movies fill the rows in order; e.g. counts {5, 10} with
        // 12 movies give rows of 5 and 7, and a row left empty is not added.
        int next = 0;
        for (int i = 0; i < counts.length; i++) {
            ArrayObjectAdapter listRowAdapter = new ArrayObjectAdapter(presenters[i]);
            for (; next < movieCount && listRowAdapter.size() < counts[i]; next++)
                listRowAdapter.add(movies.get(next));
            if (listRowAdapter.size() > 0) {
                HomeListRow row = new HomeListRow(null, listRowAdapter);
                row.setPresenter(cardPresenters[i]);
                rows.add(row);
            }
        }

        // Sub-kind rows.
        List<VodKind> subKinds = KindHelper.Ins().getCKinds(kind.getName());
        fragment.addRows(subKinds, fragment.kindRowPresenter, fragment.kindCardPresenter, null, rows);

        // Recent plays.
        List<VodMovie> recentPlays = VodTagDBMgr.Ins().queryHistoryMoviesReMarks(kind.getName(), 20);
        fragment.addRows(recentPlays, fragment.movieRowPresenter, fragment.movieCardPresenter, fragment.getString(R.string.recent_plays), rows);

        // Movies after the ones already shown above, in one row.
        int skip = res.getInteger(R.integer.rows_max_movies);
        int perTagLatest = res.getInteger(R.integer.rows_latest_per_tag);
        request = fragment.scanRequest();
        request.y = res.getString(R.string.tag_recommend);
        ArrayList<VodMovie> latest = new ArrayList<>();
        if (kindName.equals(allKindsName)) {
            for (String tag : res.getStringArray(R.array.type_name_coll)) {
                request.x = tag;
                List<VodMovie> tagMovies = mgr.queryMovies(request.buildQueryKey());
                int tagSize = tagMovies == null ? 0 : tagMovies.size();
                for (int n = 0, k = skip; n < perTagLatest && k < tagSize; n++, k++)
                    latest.add(tagMovies.get(k));
            }
        } else {
            request.x = kindName;
            List<VodMovie> kindLatest = mgr.queryMovies(request.buildQueryKey());
            int kindSize = kindLatest == null ? 0 : kindLatest.size();
            latest = new ArrayList<>(kindSize);
            for (int k = skip; k < kindSize; k++)
                latest.add(kindLatest.get(k));
        }
        if (latest.size() > 0) {
            HeaderItem header = new HeaderItem(fragment.getString(R.string.rows_latest));
            // The description shows position 1 of the row's size, e.g. 1/15.
            header.setDescription("1/" + latest.size());
            ArrayObjectAdapter listRowAdapter = new ArrayObjectAdapter(fragment.movieCardPresenter);
            listRowAdapter.addAll(0, latest);
            HomeListRow row = new HomeListRow(header, listRowAdapter);
            row.setPresenter(fragment.movieRowPresenter);
            rows.add(row);
        }

        // Two tag rows, each limited per tag for the kind made of several tags.
        int[] tagIds = {R.string.tag_hot, R.string.tag_new};
        int[] perTagIds = {R.integer.rows_hot_per_tag, R.integer.rows_new_per_tag};
        List<List<VodMovie>> tagLists = new ArrayList<>();
        // t indexes tagIds, perTagIds and later titles together, so tagLists holds the hot list
        // and then the new list. For the kind made of several tags, each tag adds at most its
        // first perTag movies; otherwise the full query result is used.
        for (int t = 0; t < 2; t++) {
            request = fragment.scanRequest();
            request.y = res.getString(tagIds[t]);
            ArrayList<VodMovie> limited = new ArrayList<>();
            List<VodMovie> tagList = limited;
            if (kindName.equals(allKindsName)) {
                String[] tags = res.getStringArray(R.array.type_name_coll);
                int perTag = res.getInteger(perTagIds[t]);
                for (String tag : tags) {
                    request.x = tag;
                    List<VodMovie> tagMovies = mgr.queryMovies(request.buildQueryKey());
                    int tagSize = tagMovies == null ? 0 : tagMovies.size();
                    // n and k advance together, so this copies the first min(perTag, tagSize)
                    // movies.
                    for (int n = 0, k = 0; n < perTag && k < tagSize; n++, k++)
                        limited.add(tagMovies.get(k));
                }
            } else {
                request.x = kindName;
                tagList = mgr.queryMovies(request.buildQueryKey());
            }
            tagLists.add(tagList);
        }
        String[] titles = {fragment.getString(R.string.rows_hot), fragment.getString(R.string.rows_new)};
        for (int t = 0; t < 2; t++) {
            fragment.addRows(tagLists.get(t), fragment.movieRowPresenter, fragment.movieCardPresenter, titles[t], rows);
        }

        // One row per tag for the kind made of several tags, then rows by topic.
        request = fragment.scanRequest();
        // Each per-tag row is titled with its tag, which is held in request.x.
        if (kindName.equals(allKindsName)) {
            request.y = res.getString(R.string.tag_new);
            for (String tag : res.getStringArray(R.array.type_name_coll)) {
                request.x = tag;
                List<VodMovie> tagMovies = mgr.queryMovies(request.buildQueryKey());
                if (tagMovies != null && tagMovies.size() > 0)
                    fragment.addRows(tagMovies, fragment.movieRowPresenter, fragment.movieCardPresenter, request.x, rows);
            }
        }
        // Topics are looked up by kind name for every kind. The same request is reused, but both x
        // and y are overwritten on each pass, so values left by the tag loop above do not carry
        // into topic queries; each row is titled with the topic name.
        List<VodTopic> topicList = mgr.queryVodTopicsForReMarks(kindName);
        int topicCount = topicList == null ? 0 : topicList.size();
        for (int t = 0; t < topicCount; t++) {
            VodTopic topic = topicList.get(t);
            request.x = topic.getTopicId();
            request.y = topic.getName();
            List<VodMovie> topicMovies = mgr.queryMovies(request.buildQueryKey());
            if (topicMovies != null && topicMovies.size() > 0)
                fragment.addRows(topicMovies, fragment.movieRowPresenter, fragment.movieCardPresenter, request.y, rows);
        }

        // Copying stops once the subscriber disposes, and nothing is emitted after that. When
        // rowsReady is set only historyItem is appended here, not favItem as on the home rows.
        int sz = rows.size();
        int i = 0;
        for (; i < sz && !em.isDisposed(); i++) {
            rowAdapter.add(rows.get(i));
        }

        if (!em.isDisposed()) {
            if (fragment.rowsReady)
                rowAdapter.add(fragment.historyItem);
            em.onNext(rowAdapter);
            em.onComplete();
        }
    }
}
