/*
 * Builds the presenters and the favourite and history rows once in onCreate, inflates the kinds
 * grid (rowsGrid) and the content grid (chalGrid) in onCreateView, and starts loading in onResume.
 * Selecting a kind runs showRows, which disposes the previous rows task and then starts either the
 * live rows loader or a database scan followed by KindMovieRowsLoader, with results delivered on
 * the main thread. The live channels load through LiveHelper on the AccountClient pool. When they
 * arrive, or are already in LiveState, the account listener rebuilds the history and favourite
 * rows. Tasks are disposed in onStop and the listener is removed in onPause.
 */
package app.home;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.VerticalGridView;
import androidx.recyclerview.widget.RecyclerView;

import com.linklib.listeners.OnSimpleActListener;
import com.linklib.utils.AppAdapter;
import com.linklib.utils.MLog;
import com.models.live.datas.Chal;
import com.models.live.datas.Kind;
import com.models.vod.datas.HomeListRow;
import com.prinolix.db.datas.VodKind;
import com.prinolix.db.datas.VodMovie;
import com.prinolix.utils.VodTagHelper;
import com.renbevia.BaseActivity;
import com.renbevia.live.LiveAct;
import com.utils.AppMain;

import java.util.ArrayList;
import java.util.List;

import account.AccountClient;
import app.base.BaseFragment;
import app.live.data.LiveState;
import app.ui.adapter.KindPresenter;
import app.ui.leanback.ChalPresenter;
import app.ui.leanback.HistoryChalPresenter;
import app.ui.leanback.HomeRowPresenter;
import app.ui.leanback.KindPresenter2;
import app.ui.leanback.MoviePresenter;
import app.ui.leanback.ScrollStrategyPresenter;
import app.ui.leanback.VodKindTextPresenter;
import channel.ChannelCache;
import helper.LiveHelper;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import requests.MovieScanRequest;

/**
 * The UI-mode-1 screen: the kinds on the left, the selected kind's rows on the right (the live
 * channel rows, or a VOD kind's movie rows). A channel opens the live screen, a movie its detail
 * screen; a long press on a favourite or history channel offers its removal.
 */
public final class ChalListFragment extends BaseFragment {
    private static final String TAG = "ChalListFragment";

    public View loadingView;
    public AnimationDrawable loadingHandler;
    public VerticalGridView rowsGrid;
    public VerticalGridView chalGrid;
    public ArrayObjectAdapter rowAdapter;
    /**
     * Created once with the fragment and set on chalGrid in every onCreateView, so its rows
     * survive view re-creation.
     */
    public final ItemBridgeAdapter rowsAdapter = new ItemBridgeAdapter();
    public RowSelectionListener rowSelectionListener;
    public boolean rowsReady;
    public VodKind selectedKind;
    public ChalPresenter chalPresenter;
    public HistoryChalPresenter chalPresenter2;
    public KindPresenter kindAdapter;
    public HomeRowPresenter headerRowPresenter;
    public HomeRowPresenter itemRowPresenter;
    public HomeRowPresenter kindRowPresenter;
    public HomeRowPresenter movieRowPresenter;
    public Presenter kindCardPresenter;
    public Presenter movieCardPresenter;
    /**
     * Both rows share headerRowPresenter; onItemChosen compares the clicked row with favItem by
     * identity to pick the kind name to play under.
     */
    public HomeListRow favItem;
    public HomeListRow historyItem;
    /**
     * Backing adapters of favItem and historyItem; refreshList clears and refills them in place,
     * so the rows keep the same adapter objects.
     */
    private ArrayObjectAdapter favChals;
    private ArrayObjectAdapter historyChals;
    /**
     * The kind whose rows are on screen; actListener rebuilds its rows when live channels arrive.
     */
    private VodKind shownKind;
    private Disposable kindsTask;
    private Disposable rowsTask;
    private final LiveHelper liveHelper = new LiveHelper();
    private final OnSimpleActListener actListener = new OnSimpleActListener() {
        @Override
        public void onGetDataOver() {
            // The history group has to be rebuilt before refreshList copies it into its row.
            loadHistory();
            refreshList();
            // The live rows follow the channels that just arrived.
            if (shownKind != null && shownKind.getContentLayoutType() == 4) {
                showRows(shownKind);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context ctx = getContext();
        OnItemViewClickedListener clickListener = new OnItemViewClickedListener() {
            @Override
            public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item,
                                      RowPresenter.ViewHolder rowViewHolder, Row row) {
                onItemChosen(item, row);
            }
        };
        chalPresenter = new ChalPresenter();
        chalPresenter.setOnFavoriteItemLongPressListener(new AdapterCallback(this, 1));
        chalPresenter2 = new HistoryChalPresenter();
        chalPresenter2.setOnHistoryItemLongPressListener(new AdapterCallback(this, 0));
        kindAdapter = new KindPresenter();
        kindCardPresenter = new KindPresenter2(ctx);
        movieCardPresenter = new MoviePresenter(ctx);
        headerRowPresenter = new HomeRowPresenter();
        itemRowPresenter = new HomeRowPresenter();
        kindRowPresenter = new ScrollStrategyPresenter();
        movieRowPresenter = new ScrollStrategyPresenter();
        // All four row presenters send clicks to onItemChosen.
        for (HomeRowPresenter p : new HomeRowPresenter[]{headerRowPresenter, itemRowPresenter, kindRowPresenter, movieRowPresenter}) {
            p.setOnItemViewClickedListener(clickListener);
        }
        favChals = new ArrayObjectAdapter(chalPresenter);
        favItem = new HomeListRow(new HeaderItem(getString(R.string.fav_kind)), favChals);
        favItem.setPresenter(headerRowPresenter);
        historyChals = new ArrayObjectAdapter(chalPresenter2);
        historyItem = new HomeListRow(new HeaderItem(getString(R.string.history_kind)), historyChals);
        historyItem.setPresenter(headerRowPresenter);
        // Items of the kinds grid; onResume adds each loaded batch of kinds at the front.
        rowAdapter = new ArrayObjectAdapter(new VodKindTextPresenter(ctx));
        rowSelectionListener = new RowSelectionListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_chal_list, container, false);
        rowsGrid = rootView.findViewById(R.id.rows_grid);
        chalGrid = rootView.findViewById(R.id.chal_grid);
        loadingView = rootView.findViewById(R.id.loading);
        // The loading view must be an ImageView whose drawable is an AnimationDrawable, or these
        // casts throw.
        loadingHandler = (AnimationDrawable) ((ImageView) loadingView).getDrawable();
        rowsGrid.setAdapter(new ItemBridgeAdapter(rowAdapter));
        rowsGrid.setOnChildViewHolderSelectedListener(rowSelectionListener);
        chalGrid.setAdapter(rowsAdapter);
        chalGrid.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
            // Holds the previously selected content row, so its highlight can be removed when
            // focus moves to another row.
            private ItemBridgeAdapter.ViewHolder last;

            @Override
            public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
                if (last != null) {
                    selectRow(last, false);
                }
                last = (ItemBridgeAdapter.ViewHolder) child;
                if (last != null) {
                    selectRow(last, true);
                }
            }
        });
        // A rowAdapter that already holds items from an earlier view means the kinds are loaded,
        // so the spinner is hidden instead of started.
        if (rowAdapter.size() == 0) {
            loadingHandler.start();
        } else {
            loadingView.setVisibility(View.GONE);
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Added here and removed in onPause, so the listener hears events only while the screen is
        // resumed.
        AccountClient.instance().addActListener(actListener);
        // With no live kinds yet, a fresh LiveTask starts on the pool; otherwise the data-over
        // path runs at once on the main thread.
        if (LiveState.kinds.isEmpty()) {
            liveHelper.liveTask = new LiveHelper.LiveTask(liveHelper);
            liveHelper.liveFuture = AccountClient.instance().submit(liveHelper.liveTask);
        } else {
            actListener.onGetDataOver();
        }
        KindsLoadObserver observer = new KindsLoadObserver(this);
        // Each resume starts a new kinds load. The kinds are added at index 0 on the main thread,
        // and the observer receives true only when at least one kind arrived.
        kindsTask = Observable.create(observer)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(kinds -> {
                    rowAdapter.addAll(0, kinds);
                    return !kinds.isEmpty();
                })
                .subscribe(observer, e -> MLog.e(TAG, "kinds: " + e));
    }

    @Override
    public void unregisterReceivers() {
        AccountClient.instance().delActListener(actListener);
    }

    @Override
    public void stopLoading() {
        if (kindsTask != null) {
            kindsTask.dispose();
        }
        if (rowsTask != null) {
            rowsTask.dispose();
        }
        if (liveHelper.liveFuture != null) {
            // cancel(true) interrupts the pool thread if the live task has already started.
            liveHelper.liveFuture.cancel(true);
        }
    }

    /**
     * Fills the content rows with the rows of this kind: the live channel rows (type 4) or the
     * kind's movie rows, which are first fetched into the movie database.
     */
    public void showRows(VodKind kind) {
        shownKind = kind;
        // Disposing the earlier task first keeps a slower, older selection from filling the rows
        // after a newer one.
        if (rowsTask != null) {
            rowsTask.dispose();
        }
        // Type 4 is the live layout; actListener makes the same check to rebuild these rows once
        // channels arrive.
        if (kind.getContentLayoutType() == 4) {
            HomeRowsLoader loader = new HomeRowsLoader(this);
            rowsTask = Observable.create(loader)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new AdapterCallback(this, 0), loader);
            return;
        }
        // The three arrays are parallel, with two entries each.
        KindMovieRowsLoader loader = new KindMovieRowsLoader(this, kind, new int[]{6, 6},
                new RowPresenter[]{itemRowPresenter, itemRowPresenter},
                new Presenter[]{movieCardPresenter, movieCardPresenter});
        // The scan runs first on an io thread. flatMap starts the loader only after scanKind
        // returns, so the loader reads what the scan stored.
        rowsTask = Observable.fromCallable(() -> scanKind(kind))
                .flatMap(done -> Observable.create(loader))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new AdapterCallback(this, 0), e -> MLog.e(TAG, "rows: " + e));
    }

    /**
     * Fetches the kind's recommended, hot and new movies (each tag's for the kind made of several
     * tags) and its topics into the movie database, under the query keys KindMovieRowsLoader reads.
     */
    private boolean scanKind(VodKind kind) {
        Context ctx = AppMain.ctx();
        Resources res = ctx.getResources();
        String[] names = {kind.getName()};
        String[] typeIds = {kind.getTypeId()};
        // The all-kinds entry scans every type from the resource arrays instead of only its own
        // type.
        if (kind.getName().equals(res.getString(R.string.all_kinds_kind))) {
            names = res.getStringArray(R.array.type_name_coll);
            typeIds = res.getStringArray(R.array.type_ids);
        }
        // Names and ids are paired by index, and extra entries in the longer array are ignored.
        // With three types this makes nine scans: recommended, hot and new for each.
        for (int i = 0; i < names.length && i < typeIds.length; i++) {
            for (int tag : new int[]{R.string.tag_recommend, R.string.tag_hot, R.string.tag_new}) {
                MovieScanRequest req = scanRequest();
                req.x = names[i];
                req.y = res.getString(tag);
                // Twice the row limit: 20 when rows_max_movies is 10.
                req.pageLimit = 2 * res.getInteger(R.integer.rows_max_movies);
                req.putParam("type_id", typeIds[i]);
                req.putParam("tag", req.y);
                VodTagHelper.getInstance().scanTagMovies(AccountClient.instance(), ctx, req);
            }
        }
        // Topics are scanned only when a single type was scanned.
        if (names.length == 1) {
            VodTagHelper.getInstance().scanTopics(AccountClient.instance(), ctx, kind.getName(), kind.getTypeId());
        }
        return true;
    }

    public MovieScanRequest scanRequest() {
        MovieScanRequest req = new MovieScanRequest();
        req.reset();
        return req;
    }

    /**
     * Adds one row of these items under the title (none when null); nothing for no items.
     */
    public void addRows(List<?> items, RowPresenter rowPresenter, Presenter cardPresenter, String title, List<HomeListRow> rows) {
        // Null or empty items add no row, so a row never appears without cards.
        if (items == null || items.isEmpty()) {
            return;
        }
        ArrayObjectAdapter adapter = new ArrayObjectAdapter(cardPresenter);
        adapter.addAll(0, items);
        HomeListRow row = new HomeListRow(title == null ? null : new HeaderItem(title), adapter);
        row.setPresenter(rowPresenter);
        rows.add(row);
    }

    void onItemChosen(Object item, Row row) {
        BaseActivity activity = (BaseActivity) getActivity();
        // A favourite channel plays under the favourites kind; every other channel plays under the
        // first live kind's name.
        if (item instanceof Chal) {
            playChal((Chal) item, row == favItem ? getString(R.string.fav_kind) : allKindName());
        } else if (item instanceof Kind) {
            Kind kind = (Kind) item;
            if (kind.getName().equals(getString(R.string.shortcut_search))) {
                // The search shortcut is matched by name before any channel lookup.
                activity.changeFragmentAnim(new SearchFragment());
                return;
            }
            // A live kind plays its first cached channel; a kind with no cached channels does
            // nothing.
            List<Chal> chals = ChannelCache.groups.get(kind.getName());
            if (chals != null && !chals.isEmpty()) {
                playChal(chals.get(0), kind.getName());
            }
        } else if (item instanceof VodMovie) {
            activity.changeFragmentAnim(new MovieDetailFragment((VodMovie) item));
        } else if (item instanceof VodKind) {
            activity.changeFragmentAnim(new MoviesFragment((VodKind) item, null));
        }
    }

    private static void selectRow(ItemBridgeAdapter.ViewHolder vh, boolean selected) {
        RowPresenter presenter = (RowPresenter) vh.getPresenter();
        presenter.setRowViewSelected(presenter.getRowViewHolder(vh.getViewHolder()), selected);
    }

    private String allKindName() {
        // Empty before any live kinds are loaded, in which case loadHistory looks up the group
        // stored under "".
        return LiveState.kinds.isEmpty() ? "" : LiveState.kinds.get(0).getName();
    }

    /**
     * Stores the channel and its kind as the current ones ("CUR-KIND", "CUR-CHAL"), puts it first
     * in the history and opens the live screen, which plays it.
     */
    public void playChal(Chal chal, String kindName) {
        AppAdapter.getInstance().saveStr("CUR-KIND", kindName);
        AppAdapter.getInstance().saveStr("CUR-CHAL", chal.getName());
        // HIS-LIST holds channel names, most recent first. A channel played again moves to the
        // front: [B, A] followed by playing A gives [A, B].
        ArrayList<String> names = (ArrayList<String>) AppAdapter.getInstance().getObj("HIS-LIST");
        if (names == null) {
            names = new ArrayList<>();
        }
        names.remove(chal.getName());
        names.add(0, chal.getName());
        AppAdapter.getInstance().saveObj("HIS-LIST", names);
        // Rebuilt before the live screen opens, so the history row is current when this screen
        // comes back.
        loadHistory();
        refreshList();
        startIntent(new Intent(getContext(), LiveAct.class));
    }

    /**
     * A chosen favourite (fav) or history channel: a dialog offers to play it or to remove it
     * from its list (RemoveItemClick).
     */
    public void selectChal(Chal chal, boolean fav) {
        Dialog dialog = new Dialog(getContext());
        dialog.setContentView(R.layout.dialog_chal_remove);
        ((TextView) dialog.findViewById(R.id.title)).setText(chal.getShowName());
        dialog.findViewById(R.id.play).setOnClickListener(v -> {
            dialog.dismiss();
            playChal(chal, fav ? getString(R.string.fav_kind) : allKindName());
        });
        dialog.findViewById(R.id.remove).setOnClickListener(new RemoveItemClick(this, fav, chal, dialog));
        dialog.show();
    }

    /**
     * Builds the history group from the stored names ("HIS-LIST") and the loaded channels.
     */
    private void loadHistory() {
        // Each stored name is looked up with indexOf on a new Chal that has only that name set.
        // Names with no match in the first kind's group are dropped, and the stored order is kept.
        ArrayList<String> names = (ArrayList<String>) AppAdapter.getInstance().getObj("HIS-LIST");
        List<Chal> all = ChannelCache.groups.get(allKindName());
        ArrayList<Chal> chals = new ArrayList<>();
        for (int i = 0; names != null && all != null && i < names.size(); i++) {
            Chal chal = new Chal();
            chal.setName(names.get(i));
            int at = all.indexOf(chal);
            if (at >= 0) {
                chals.add(all.get(at));
            }
        }
        // The result replaces the history group in the shared ChannelCache, where refreshList
        // reads it.
        ChannelCache.groups.put(getString(R.string.history_kind), chals);
    }

    /**
     * Shows the favourite and history groups as they are now in their rows.
     */
    public void refreshList() {
        List<Chal> favs = ChannelCache.groups.get(getString(R.string.fav_kind));
        // Cleared even when the group is missing, so an absent group shows as an empty row.
        favChals.clear();
        if (favs != null) {
            favChals.addAll(0, favs);
        }
        List<Chal> history = ChannelCache.groups.get(getString(R.string.history_kind));
        historyChals.clear();
        if (history != null) {
            historyChals.addAll(0, history);
        }
    }

    /**
     * Fills the content rows for the kind selected in the kinds grid; selected tells that the
     * rows shown belong to a selection.
     */
    public static final class RowSelectionListener extends OnChildViewHolderSelectedListener {
        public final ChalListFragment fragment;
        /**
         * Set on the first valid selection; this class never clears it.
         */
        public boolean selected;

        public RowSelectionListener(ChalListFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
            // Positions outside the kinds list, such as -1 when nothing is selected, are ignored.
            if (position >= 0 && position < fragment.rowAdapter.size()) {
                selected = true;
                // Every item in rowAdapter must be a VodKind, or this cast throws.
                fragment.showRows((VodKind) fragment.rowAdapter.get(position));
            }
        }
    }
}
