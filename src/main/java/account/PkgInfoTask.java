/*
 * Runs on a pool thread: it loads the kinds through DataRepo, fetches the recommended list from
 * the VOD host and keeps the first four entries that parse as movies. Cancelling only sets a flag,
 * which is checked after all the network work. A cancelled task therefore still makes its
 * requests, but it saves nothing, tells no listener and posts no message.
 */
package account;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.google.gson.JsonArray;
import com.linklib.utils.AppAdapter;
import com.linklib.utils.HostUtil;
import com.linklib.utils.MLog;
import com.linklib.utils.Utils;
import com.prinolix.db.datas.VodMovie;
import com.prinolix.parsers.MovieTagParser;
import com.renbevia.R;

import java.io.IOException;
import java.util.ArrayList;

import data.DataRepo;

/**
 * The hub task that loads the home info after login: the kinds, then the recommended movies.
 * It stores the first four movies' posters as the banner images and tells the listeners (onImg),
 * then posts message 1 (the data is there) and 3 (the four movies) to the handler.
 */
public class PkgInfoTask implements Runnable {
    private final AccountClient hub;
    private final Context context;
    private final Handler handler;
    /**
     * Volatile so that a cancel() call from the main thread is seen by the pool thread running
     * run().
     */
    private volatile boolean cancelled;

    public PkgInfoTask(AccountClient hub, Activity activity, Handler handler) {
        this.hub = hub;
        this.context = activity.getApplicationContext();
        this.handler = handler;
    }

    public void cancel() {
        cancelled = true;
    }

    @Override
    public void run() {
        DataRepo.instance().loadKinds(context);
        String host = HostUtil.Ins().getCurVodHost();
        JsonArray list;
        try {
            list = MovieTagParser.parseItemJsonArr(AccountClient.httpGet(host + "/api/recommend",
                    hub.getHeaders(context, false)));
        } catch (IOException e) {
            MLog.e("PkgInfoTask", "home info not loaded: " + e);
            return;
        }
        ArrayList<VodMovie> movies = new ArrayList<>();
        ArrayList<String> images = new ArrayList<>();
        // Entries that don't parse are skipped and don't count toward the four. From A, B
        // (unparsable), C, D, E the banner gets A, C, D and E.
        for (int i = 0; list != null && i < list.size() && movies.size() < 4; i++) {
            VodMovie movie = MovieTagParser.parseMovie(list.get(i), null);
            if (movie != null) {
                movies.add(movie);
                // Poster paths are joined to the same VOD host the list came from.
                images.add(host + movie.getImg());
            }
        }
        if (cancelled) {
            return;
        }
        AppAdapter.getInstance().saveSysImgUrls(images);
        hub.notifyListeners(l -> l.onImg(images));
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList(context.getString(R.string.skygo_recom_movies_key), movies);
        // Message 1 is posted before message 3, so the handler receives them in that order.
        Utils.sendMsg(handler, 1);
        Utils.sendMsg(handler, bundle, 3);
    }
}
