/*
 * Holds a screen's catch-up data: channels, seven dates and programme guides. LoadTask goes
 * through LiveHelper.loadThenNotify and fetchChannels. It keeps every channel in dataList, indexes
 * those with a channel id in chals and builds the dates from today backwards. EpgTask and
 * ForeshowTask both go through loadEpgs, which caches each guide in epgMap under the channel and
 * date. EpgTask hands its result to the one registered listener, while ForeshowTask only warms the
 * cache and posts message 56 when the guide is empty. The tasks check the interrupt flag, so
 * cancelling their futures discards their results.
 */
package helper;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseArray;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.linklib.utils.HostUtil;
import com.linklib.utils.JsonHelper;
import com.linklib.utils.MLog;
import com.linklib.utils.Utils;
import com.models.live.datas.Chal;
import com.models.live.datas.EpgObj;
import com.utils.AppMain;
import com.vallarex.playback.ChalDate;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

import account.AccountClient;
import callbacks.OnEpgListener;

/**
 * The catch-up data of a screen: the channels that have a programme guide, the week's dates
 * (today first) and the programmes of a channel on a date, loaded from the data host.
 */
public class PlaybackHelper {
    private static final String TAG = "PlaybackHelper";
    /**
     * The dates are today and the six days before it.
     */
    private static final int WEEK_DAYS = 7;
    /**
     * Sent by ForeshowTask when a channel has no guide to show.
     */
    private static final int MSG_HIDE_FORESHOW = 56;

    public Future<?> loadTask, epgTask, refreshTask, foreshowFuture;
    public List<Chal> dataList = new ArrayList<>();
    /**
     * Keys run 0..n-1 over only the channels that have an id; for example, dataList [A without id,
     * B, C] gives {0: B, 1: C}.
     */
    public SparseArray<Chal> chals = new SparseArray<>();
    /**
     * Key 0 is today and key 6 is six days earlier.
     */
    public SparseArray<ChalDate> dates = new SparseArray<>();
    /**
     * Key is channel id, '@', then the date; a concurrent map because background tasks write it.
     */
    public Map<String, SparseArray<EpgObj>> epgMap = new ConcurrentHashMap<>();
    public AtomicBoolean dataReady = new AtomicBoolean();
    /**
     * Only one listener is held; adding a new one replaces the old.
     */
    public OnEpgListener epgListener;

    public void addOnEpgListener(OnEpgListener listener) {
        epgListener = listener;
    }

    public void delOnEpgListener(OnEpgListener listener) {
        // Clears only when the same listener is passed, so removing a stale one keeps the newer
        // listener.
        if (epgListener == listener) {
            epgListener = null;
        }
    }

    /**
     * The programmes of the channel on the date (yyyy.MM.dd) by index, from the cache or the data
     * host; empty when the channel has no guide.
     */
    private static SparseArray<EpgObj> loadEpgs(PlaybackHelper helper, String channelId, String date) throws Exception {
        SparseArray<EpgObj> epgs = new SparseArray<>();
        // An empty id or date returns an empty guide without a request and without caching.
        if (TextUtils.isEmpty(channelId) || TextUtils.isEmpty(date)) {
            return epgs;
        }
        String key = channelId + "@" + date;
        Map<String, SparseArray<EpgObj>> cache = helper == null ? null : helper.epgMap;
        SparseArray<EpgObj> cached = cache == null ? null : cache.get(key);
        // A hit returns the cached object itself, so all callers share one array.
        if (cached != null) {
            return cached;
        }
        String body = AccountClient.httpGet(HostUtil.Ins().getCurDataHost() + "/api/epg?channel_id="
                        + URLEncoder.encode(channelId, "UTF-8") + "&date=" + URLEncoder.encode(date, "UTF-8"),
                AccountClient.getInstance().getHeaders(AppMain.ctx(), false));
        JsonObject reply = JsonHelper.getAsObject(body);
        // A refusal throws with the host's message and caches nothing, so the next call asks the
        // host again.
        if (JsonHelper.getAsInt(reply, "code") != 0) {
            throw new Exception(JsonHelper.getAsString(reply, "msg"));
        }
        // A reply without data_list produces an empty guide, which is cached and so not fetched
        // again.
        JsonArray list = JsonHelper.getAsArray(JsonHelper.getAsObject(reply, "data"), "data_list");
        Gson gson = new Gson();
        for (int i = 0; list != null && i < list.size(); i++) {
            epgs.put(i, gson.fromJson(list.get(i), EpgObj.class));
        }
        // With no helper the guide is loaded but not cached.
        if (cache != null) {
            cache.put(key, epgs);
        }
        return epgs;
    }

    /**
     * Loads the channels that have a guide and the week's dates, marks the data ready and tells
     * the hub's listeners (onGetDataOver).
     */
    public static class LoadTask implements Runnable {
        public PlaybackHelper helper;

        public LoadTask(PlaybackHelper helper) {
            this.helper = helper;
        }

        @Override
        public void run() {
            LiveHelper.loadThenNotify(this::load);
        }

        private void load() throws Exception {
            // A refused request ends the load with the helper untouched; listeners are still
            // notified.
            JsonObject data = LiveHelper.fetchChannels();
            if (data == null) {
                return;
            }
            Gson gson = new Gson();
            List<Chal> list = new ArrayList<>();
            SparseArray<Chal> chalArr = new SparseArray<>();
            for (JsonElement e : JsonHelper.getAsArray(data, "channels")) {
                Chal chal = gson.fromJson(e, Chal.class);
                list.add(chal);
                if (!TextUtils.isEmpty(chal.getChannelId())) {
                    // Putting at the current size appends with a dense key.
                    chalArr.put(chalArr.size(), chal);
                }
            }
            // The same yyyy.MM.dd form that loadEpgs sends; Locale.ENGLISH keeps the digits the
            // same on every device locale.
            SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd", Locale.ENGLISH);
            Calendar day = Calendar.getInstance();
            SparseArray<ChalDate> dateArr = new SparseArray<>();
            for (int i = 0; i < WEEK_DAYS; i++) {
                ChalDate date = new ChalDate();
                date.setDate(format.format(day.getTime()));
                // DAY_OF_WEEK counts Sunday as 1, so weekId runs 0 for Sunday to 6 for Saturday.
                date.setWeekId(day.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY);
                dateArr.put(i, date);
                // Adding -1 to the day of month rolls over month and year, so the 1st steps back
                // to the previous month's last day.
                day.add(Calendar.DAY_OF_MONTH, -1);
            }
            PlaybackHelper helper = this.helper;
            // A cancelled or helper-less load leaves the previous data in place.
            if (helper == null || helper.dataReady == null || Thread.currentThread().isInterrupted()) {
                return;
            }
            helper.dataList = list;
            helper.chals = chalArr;
            helper.dates = dateArr;
            // Set after the three fields are replaced.
            helper.dataReady.set(true);
        }
    }

    /**
     * Loads one channel's programmes for one date and hands them to the EPG listener (null when
     * they could not be loaded).
     */
    public static class EpgTask implements Runnable {
        private final PlaybackHelper helper;
        private final String channelId;
        private final String date;

        public EpgTask(Context context, PlaybackHelper helper, String channelId, String date) {
            this.helper = helper;
            this.channelId = channelId;
            this.date = date;
        }

        @Override
        public void run() {
            SparseArray<EpgObj> epgs = null;
            try {
                // A failure leaves epgs null, which the listener can tell apart from an empty
                // guide.
                epgs = loadEpgs(helper, channelId, date);
            } catch (Exception e) {
                MLog.e(TAG, "load epg " + channelId + " " + date + ": " + e);
            }
            // Read once so a concurrent delOnEpgListener cannot clear it between the check and the
            // call.
            OnEpgListener listener = helper.epgListener;
            if (!Thread.currentThread().isInterrupted() && listener != null) {
                listener.onEpgLoaded(epgs);
            }
        }
    }

    /**
     * Loads the guide of a live channel for a date into the cache; when there is none, tells the
     * handler to hide the guide (message 56).
     */
    public static class ForeshowTask implements Runnable {
        private final PlaybackHelper helper;
        private final String foreshow;
        private final String date;
        private final Handler handler;

        public ForeshowTask(Context context, PlaybackHelper helper, String foreshow, String date, Handler handler) {
            this.helper = helper;
            this.foreshow = foreshow;
            this.date = date;
            this.handler = handler;
        }

        @Override
        public void run() {
            SparseArray<EpgObj> epgs = null;
            try {
                // Shares epgMap with EpgTask, so a later guide request for the same channel and
                // date comes from the cache.
                epgs = loadEpgs(helper, foreshow, date);
            } catch (Exception e) {
                MLog.e(TAG, "load foreshow " + foreshow + " " + date + ": " + e);
            }
            // A failure and an empty guide both hide it; a found guide sends nothing and stays
            // only in the cache.
            if (!Thread.currentThread().isInterrupted() && (epgs == null || epgs.size() == 0)) {
                Utils.sendMsg(handler, MSG_HIDE_FORESHOW);
            }
        }
    }
}
