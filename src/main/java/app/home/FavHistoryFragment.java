/*
 * Shows stored movies for one of two tabs, history (1) or favourites (2). Each tab is read from
 * the local database on an io thread and handed on the main thread to ResultListConsumer. A tab
 * button calls load, which first cancels any earlier load so that only the last tab's result
 * arrives. showEmpty runs after every load or removal, whether it completed or failed, and
 * rebuilds moviePositions and the empty text. In compact mode a plain RecyclerView takes the
 * leanback grid's place.
 */
package app.home;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.leanback.widget.VerticalGridView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.linklib.listeners.OnAdapterItemListener;
import com.prinolix.db.cls.VodTagDBMgr;
import com.prinolix.db.datas.VodMovie;
import com.renbevia.BaseActivity;
import com.utils.AppMain;

import java.util.HashMap;
import java.util.Map;

import app.base.BaseFragment;
import app.ui.leanback.KindPresenter;
import app.ui.leanback.MoviePresenter2;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import requests.MovieScanRequest;

/**
 * Played movies (tab 1) and favourites (tab 2). A click opens the movie; Menu removes it from
 * the list shown.
 */
public final class FavHistoryFragment extends BaseFragment implements OnAdapterItemListener {
    public static final int COLUMN_COUNT = 5;

    /**
     * Value 1 picks history and any other value favourites, both for the tab button focused at
     * start and for the first load.
     */
    public final int firstTab;
    /**
     * Zero is read as no tab chosen yet. When it is nonzero, a rebuilt view reloads this tab
     * instead of firstTab.
     */
    public int currentTab;
    public VerticalGridView gridView;
    public RecyclerView compactList;
    public TextView emptyText;
    public MoviePresenter2 presenter;
    public ArrayObjectAdapter movieAdapter;
    public MoviePresenter2.MovieAttachListener bridgeAdapter;
    public KindPresenter compactAdapter;
    /**
     * Maps a vod id to its adapter index for the movies shown, rebuilt from scratch by showEmpty.
     * With a repeated id the later index wins.
     */
    public Map<Integer, Integer> moviePositions = new HashMap<>();
    public int lastRowStart;
    /**
     * The running load, kept so that the next load and onDestroyView can dispose it.
     */
    public Disposable loadTask;

    public FavHistoryFragment(int tab) {
        this.firstTab = tab;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_fav_history, container, false);
        gridView = rootView.findViewById(R.id.fav_grid);
        emptyText = rootView.findViewById(R.id.fav_empty_text);
        presenter = new MoviePresenter2(getContext());
        presenter.addListener(this);
        bridgeAdapter = new MoviePresenter2.MovieAttachListener(presenter);
        if (AppMain.isCompactMode()) {
            compactList = new RecyclerView(getContext());
            // The compact list copies the grid's layout params and is inserted at the grid's index
            // in the same parent, so it takes the grid's place. The grid is then set to GONE so it
            // takes no space.
            compactList.setLayoutParams(gridView.getLayoutParams());
            compactList.setLayoutManager(new GridLayoutManager(getContext(), COLUMN_COUNT));
            ViewGroup parent = (ViewGroup) gridView.getParent();
            parent.addView(compactList, parent.indexOfChild(gridView));
            gridView.setVisibility(View.GONE);
            compactAdapter = new KindPresenter(getContext(), null);
            compactList.setAdapter(compactAdapter);
        } else {
            gridView.setNumColumns(COLUMN_COUNT);
            gridView.setAdapter(bridgeAdapter);
        }
        rootView.findViewById(R.id.fav_tab_history).setOnClickListener(v -> load(1));
        rootView.findViewById(R.id.fav_tab_fav).setOnClickListener(v -> load(2));
        rootView.findViewById(firstTab == 1 ? R.id.fav_tab_history : R.id.fav_tab_fav).requestFocus();
        load(currentTab == 0 ? firstTab : currentTab);
        return rootView;
    }

    /**
     * Shows the tab's movies from the local database.
     */
    public void load(int tab) {
        // Disposing first drops a slower earlier load, so switching tabs quickly never shows the
        // older tab's movies.
        if (loadTask != null) {
            loadTask.dispose();
        }
        // Both the error and the completion callbacks run showEmpty, so the empty text is updated
        // even when the query fails.
        loadTask = Observable.create(new FavHistorySource(this, tab)).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResultListConsumer(this), e -> showEmpty(), this::showEmpty);
    }

    /**
     * Indexes the shown movies by id and shows the empty text when there are none.
     */
    public void showEmpty() {
        moviePositions.clear();
        // A null adapter counts as zero movies and shows the empty text.
        int size = movieAdapter == null ? 0 : movieAdapter.size();
        for (int i = 0; i < size; i++) {
            moviePositions.put(((VodMovie) movieAdapter.get(i)).getVodId(), i);
        }
        emptyText.setText(presenter.emptyTextRes);
        emptyText.setVisibility(size == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Removes the movie from the stored list of the tab shown and from the screen.
     */
    public void removeMovie(int position) {
        VodMovie movie = (VodMovie) movieAdapter.get(position);
        // Tab 2 is favourites; any other tab is treated as history, both for the database key and
        // for the bundle keys.
        boolean fav = currentTab == 2;
        MovieScanRequest request = new MovieScanRequest();
        // The false flag takes the movie out of the list stored under that key.
        // MovieDetailFragment passes true to add a movie.
        VodTagDBMgr.Ins().putMovieFirst(fav ? request.favQueryKey(getContext()) : request.historyQueryKey(getContext()), movie, false);
        Bundle args = new Bundle();
        args.putBoolean(fav ? "KEY_FAV_ADD_DEL" : "KEY_HISTORY_ADD_DEL", false);
        args.putParcelable(fav ? "KEY_FAV_MOVIE" : "KEY_HISTORY_MOVIE", movie);
        // Observable.create with no scheduler runs FavHistoryUpdater right here on the calling
        // thread. Its values and errors are ignored, and completion refreshes moviePositions and
        // the empty text.
        Observable.create(new FavHistoryUpdater(this, currentTab, args)).subscribe(x -> { }, e -> { }, this::showEmpty);
        // The compact list is refreshed by passing movieAdapter through ResultListConsumer again.
        if (AppMain.isCompactMode()) {
            new ResultListConsumer(this).accept(movieAdapter);
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        ((BaseActivity) getActivity()).changeFragmentAnim(new MovieDetailFragment((VodMovie) movieAdapter.get(position)));
    }

    @Override
    public void onItemKeyCode(View view, int keyCode, KeyEvent event, int position) {
        // Only Menu on a real item (position 0 or more) removes; other keys do nothing here.
        if (keyCode == KeyEvent.KEYCODE_MENU && position >= 0) {
            removeMovie(position);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Keeps a pending load from delivering into views that are gone.
        if (loadTask != null) {
            loadTask.dispose();
        }
    }
}
