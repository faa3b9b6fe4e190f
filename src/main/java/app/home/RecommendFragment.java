/*
 * Fetches the recommended list on an io thread and shows it in a five-column grid. A click opens
 * MovieDetailFragment for the movie at that position.
 */
package app.home;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.leanback.widget.VerticalGridView;

import com.linklib.listeners.OnAdapterItemListener;
import com.linklib.utils.HostUtil;
import com.prinolix.db.datas.VodMovie;
import com.prinolix.parsers.RecommendMovieTagParser;
import com.renbevia.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import account.AccountClient;
import app.base.BaseFragment;
import app.ui.leanback.MoviePresenter2;
import common.RxCallbacks;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import requests.MovieScanRequest;

/**
 * The server's recommended movies; a movie opens its detail screen.
 */
public class RecommendFragment extends BaseFragment implements OnAdapterItemListener {
    public ArrayObjectAdapter movieAdapter;
    public Disposable loadTask;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view and the load are made only the first time; later calls return the same rootView
        // without fetching again.
        if (rootView == null) {
            rootView = (ViewGroup) inflater.inflate(R.layout.recommend_fragment, container, false);
            MoviePresenter2 presenter = new MoviePresenter2(getContext());
            presenter.addListener(this);
            movieAdapter = new ArrayObjectAdapter(presenter);
            VerticalGridView grid = rootView.findViewById(R.id.recommend_grid);
            grid.setNumColumns(5);
            grid.setAdapter(new ItemBridgeAdapter(movieAdapter));
            // The application context is taken on the main thread before the background call, so
            // the fetch does not depend on the fragment still being attached.
            Context ctx = getContext().getApplicationContext();
            // The results are inserted at the start of the adapter; errors go to
            // RxCallbacks.onError.
            loadTask = Observable.fromCallable(() -> load(ctx))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(movies -> movieAdapter.addAll(0, movies), RxCallbacks.onError);
        }
        return rootView;
    }

    /**
     * Requests the VOD host's recommend path with the account headers and parses the reply. A null
     * parse gives an empty list, while a thrown exception passes to the caller.
     */
    public static List<VodMovie> load(Context ctx) throws Exception {
        String reply = AccountClient.httpGet(HostUtil.Ins().getCurVodHost() + "/api/recommend",
                AccountClient.instance().getHeaders(ctx, false));
        List<VodMovie> movies = RecommendMovieTagParser.parse(ctx, reply, new MovieScanRequest());
        return movies == null ? new ArrayList<>() : movies;
    }

    @Override
    public void onItemClick(View view, int position) {
        ((BaseActivity) getActivity()).changeFragment(new MovieDetailFragment((VodMovie) movieAdapter.get(position)));
    }

    @Override
    public void releaseResources() {
        // Stops a running load from adding to the adapter after release.
        if (loadTask != null) {
            loadTask.dispose();
        }
    }
}
