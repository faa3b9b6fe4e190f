/*
 * Holds one screen's live channel data and fills it from the data host. LiveTask runs a load
 * through loadThenNotify: fetchChannels gives the kinds and channels, and LiveTask builds a
 * name-to-list ChalCache from them. It publishes the host's kinds to the shared LiveState and
 * ChannelCache, then swaps its own kind list, cache and indices into the helper and sets loadFlag
 * last. The voice methods read the same cache. loadRecom posts message 29 from a background job,
 * and queryVoiceChal and RecomWindow move the current indices to a found channel and post message
 * 9.
 */
package helper;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.linklib.listeners.OnSimpleActListener;
import com.linklib.utils.AppAdapter;
import com.linklib.utils.HostUtil;
import com.linklib.utils.JsonHelper;
import com.linklib.utils.MLog;
import com.linklib.utils.Utils;
import com.models.live.datas.Chal;
import com.models.live.datas.Kind;
import com.utils.AppMain;
import com.voiceprj.datas.MeanParser;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import account.AccountClient;
import app.live.data.LiveState;
import cache.ChalCache;
import channel.ChannelCache;
import voice.AppType;

/**
 * The live channel data of a screen: the kinds, the channels by kind, the current and selected
 * kind and channel. LiveTask loads it from the data host.
 */
public class LiveHelper {
    private static final String TAG = "LiveHelper";
    public static final String FAV_KIND = "\u6536\u85cf/Fav";
    public static final String DEC_KIND = "\u89e3\u7801\u5668/Decoder";

    /**
     * The cur fields locate the channel that getCurChal returns and the sel fields start equal to
     * them after a load. kindNum counts kindList including the Fav, Decoder and close-list
     * entries, and firstKindSize is the channel count of kindList's first entry.
     */
    public int selKindIndex, selChalIndex, curKindIndex, curChalIndex, kindNum, selChalNum, curChalNum, firstKindSize;
    public ArrayList<Kind> kindList = new ArrayList<>();
    /**
     * Set only by getCurChal in this file, so getCurChalName gives null until a channel has been
     * fetched that way.
     */
    public AtomicReference<Chal> playingChal = new AtomicReference<>();
    /**
     * Set by LiveTask: true only when the host reply held at least one kind.
     */
    public AtomicBoolean loadFlag = new AtomicBoolean();
    public Future<?> liveFuture, voiceFuture;
    public LiveTask liveTask;
    /**
     * Maps each kind name to its channel list; LiveTask replaces the whole object rather than
     * editing it.
     */
    public ChalCache chalCache = new ChalCache();

    /**
     * The kind's channel list itself (the favourite task edits it); empty when there is none.
     */
    public List<Chal> getChalList(String kindName) {
        // A local copy keeps the null check and the lookup on the same cache even if LiveTask
        // swaps the field meanwhile.
        ChalCache cache = chalCache;
        List<Chal> list = cache == null || kindName == null ? null : cache.get(kindName);
        // On a miss it returns a fresh list, so changes made to that list are never stored.
        return list == null ? new ArrayList<>() : list;
    }

    private String kindName(int index) {
        ArrayList<Kind> kinds = kindList;
        // An out-of-range index or a missing list gives an empty name instead of an exception.
        return kinds == null || index < 0 || index >= kinds.size() ? "" : kinds.get(index).getName();
    }

    public String getCurKindName() {
        return kindName(curKindIndex);
    }

    public String getSelKindName() {
        return kindName(selKindIndex);
    }

    /**
     * The channel at the current kind and index, which becomes the playing one.
     */
    public Chal getCurChal() {
        List<Chal> list = getChalList(getCurKindName());
        // An out-of-range index returns null and leaves playingChal as it was.
        if (curChalIndex < 0 || curChalIndex >= list.size()) {
            return null;
        }
        Chal chal = list.get(curChalIndex);
        playingChal.set(chal);
        return chal;
    }

    public String getCurChalName() {
        Chal chal = playingChal == null ? null : playingChal.get();
        return chal == null ? null : chal.getName();
    }

    public boolean isDataReady() {
        AtomicBoolean flag = loadFlag;
        return flag != null && flag.get();
    }

    /**
     * Sends a page of the spoken title's results (msg 29) to the handler: live channels for a
     * LIVE_TITLE query, film titles otherwise.
     */
    public void loadRecom(Handler handler, MeanParser meanParser) {
        // The work runs through AccountClient's submit, off the caller's thread, and the message
        // is sent at the end whether or not the request worked.
        AccountClient.getInstance().submit(() -> {
            // The query's DB prefix picks the route: LIVE goes to the live channel search,
            // anything else to the film search.
            boolean live = meanParser.getQueryDBCon().startsWith("LIVE");
            ArrayList<Object> items = new ArrayList<>();
            try {
                String host = live ? HostUtil.Ins().getCurDataHost() + "/api/live/search"
                        : HostUtil.Ins().getCurVodHost() + "/api/movies";
                // Forces a limit of at least 1, so a zero or negative limit still asks for one
                // item.
                int limit = Math.max(1, meanParser.getDbLimit());
                // The parser's page index counts from 0 and the host's from 1, so index 0 requests
                // page=1.
                String body = AccountClient.httpGet(host + (live ? "?keyword=" : "?wd=") + URLEncoder.encode(meanParser.getKeyword(), "UTF-8")
                        + "&page=" + (meanParser.getPageIndex() + 1) + "&limit=" + limit,
                        AccountClient.getInstance().getHeaders(AppMain.ctx(), false));
                // The reply nests its items as data.data_list; when they are missing the list is
                // null and the loop adds nothing.
                JsonArray list = JsonHelper.getAsArray(JsonHelper.getAsObject(JsonHelper.getAsObject(body), "data"), "data_list");
                for (int i = 0; list != null && i < list.size(); i++) {
                    // The result list mixes types by route: Chal objects for live queries and
                    // plain name strings for films.
                    items.add(live ? new Gson().fromJson(list.get(i), Chal.class)
                            : JsonHelper.getAsString(list.get(i).getAsJsonObject(), "name"));
                }
            } catch (Exception e) {
                MLog.e(TAG, "loadRecom: " + e);
            }
            Bundle b = new Bundle();
            // The query DB tag goes back with the results so the receiver can tell live items from
            // film names.
            b.putString(AppMain.res().getString(R.string.key_query_db_con), meanParser.getQueryDBCon());
            b.putSerializable(AppMain.res().getString(R.string.key_voice_results), items);
            Utils.sendMsg(handler, b, 29);
        });
    }

    /**
     * Plays the one live channel whose name holds the spoken title (msg 9).
     */
    public void queryVoiceChal(Handler handler, MeanParser meanParser, Object unused) {
        // A null keyword becomes an empty title, and String.contains then matches every channel.
        String title = meanParser.getKeyword() == null ? "" : meanParser.getKeyword().toLowerCase();
        // Only the first kind's channel list is searched.
        List<Chal> all = kindList == null || kindList.isEmpty() ? new ArrayList<>() : getChalList(kindList.get(0).getName());
        List<Chal> found = new ArrayList<>();
        for (Chal chal : all) {
            if (chal.getName().toLowerCase().contains(title) || chal.getShowName().toLowerCase().contains(title)) {
                found.add(chal);
            }
        }
        // Nothing happens unless exactly one channel matches; zero or several matches send no
        // message.
        if (found.size() == 1) {
            curKindIndex = 0;
            curChalNum = all.size();
            // The match came from this same list, so indexOf finds its position in the first kind.
            curChalIndex = all.indexOf(found.get(0));
            // Message 9 asks the handler to play the channel at the new current indices.
            Utils.sendMsg(handler, 9);
        }
    }

    /** A load of channel data that may fail. */
    public interface ChannelLoad {
        void load() throws Exception;
    }

    /**
     * Runs the load (a failure switches to the next data host), then, unless cancelled, tells the
     * hub's listeners (onGetDataOver).
     */
    public static void loadThenNotify(ChannelLoad load) {
        // A failed load is not retried here; it only moves HostUtil to the next data host for the
        // next attempt.
        try {
            load.load();
        } catch (Exception e) {
            MLog.e(TAG, "load channels: " + e);
            HostUtil.Ins().switchNextDataHost();
        }
        // Listeners are told after a failure too, so they always learn that the load ended; only
        // an interrupted thread, such as a cancelled future, skips this.
        if (!Thread.currentThread().isInterrupted()) {
            AccountClient.getInstance().notifyListeners(OnSimpleActListener::onGetDataOver);
        }
    }

    /**
     * The data host's kinds and channels with the account's headers, or null when it refuses.
     */
    public static JsonObject fetchChannels() throws Exception {
        String body = AccountClient.httpGet(HostUtil.Ins().getCurDataHost() + "/api/live/channels",
                AccountClient.getInstance().getHeaders(AppMain.ctx(), false));
        JsonObject reply = JsonHelper.getAsObject(body);
        // A refusal is logged and returns null without an exception, so the data host is not
        // switched.
        if (JsonHelper.getAsInt(reply, "code") != 0) {
            MLog.e(TAG, "load channels: " + JsonHelper.getAsString(reply, "msg"));
            return null;
        }
        return JsonHelper.getAsObject(reply, "data");
    }

    /**
     * Loads the kinds and channels, adds the favourite and the decoder kinds, restores the last
     * kind and channel and tells the hub's listeners (onGetDataOver).
     */
    public static class LiveTask implements Runnable {
        public LiveHelper helper;

        public LiveTask(LiveHelper helper) {
            this.helper = helper;
        }

        @Override
        public void run() {
            loadThenNotify(this::load);
        }

        private void load() throws Exception {
            // A refused request returns here with the helper untouched; loadThenNotify still
            // notifies.
            JsonObject data = fetchChannels();
            if (data == null) {
                return;
            }
            Gson gson = new Gson();
            ArrayList<Kind> kinds = new ArrayList<>();
            // Each kind gets an empty list up front so the channel loop can add by kind name; a
            // channel kind missing from this array is dropped at the null check.
            ChalCache cache = new ChalCache();
            java.util.Map<String, List<Kind>> tagKinds = new java.util.HashMap<>();
            for (JsonElement e : JsonHelper.getAsArray(data, "kinds")) {
                Kind kind = gson.fromJson(e, Kind.class);
                kinds.add(kind);
                cache.put(kind.getName(), new ArrayList<>());
                JsonArray tags = JsonHelper.getAsArray(e.getAsJsonObject(), "tags");
                for (int i = 0; tags != null && i < tags.size(); i++) {
                    // Builds a tag-to-kinds index, where one kind can sit under several tags.
                    tagKinds.computeIfAbsent(tags.get(i).getAsString(), t -> new ArrayList<>()).add(kind);
                }
            }
            // The favourite channel names are kept in AppAdapter under FAV-LIST.
            ArrayList<String> favNames = (ArrayList<String>) AppAdapter.getInstance().getObj("FAV-LIST");
            ArrayList<Chal> favs = new ArrayList<>();
            for (JsonElement e : JsonHelper.getAsArray(data, "channels")) {
                Chal chal = gson.fromJson(e, Chal.class);
                // The same Chal object goes into the favourites and into each of its kinds' lists,
                // so they share its fav flag.
                chal.setFav(favNames != null && favNames.contains(chal.getName()));
                if (chal.isFav()) {
                    favs.add(chal);
                }
                // A channel listed under several kinds is added to each of them.
                for (JsonElement k : JsonHelper.getAsArray(e.getAsJsonObject(), "kinds")) {
                    ArrayList<Chal> list = cache.get(k.getAsString());
                    if (list != null) {
                        list.add(chal);
                    }
                }
            }
            // A cancelled load stops before touching shared state, so the earlier data stays
            // whole.
            if (Thread.currentThread().isInterrupted()) {
                return;
            }
            // LiveState and ChannelCache are replaced together while holding the lock on
            // ChannelCache.groups.
            synchronized (ChannelCache.groups) {
                LiveState.kinds.clear();
                LiveState.kinds.addAll(kinds);
                LiveState.tagKinds.clear();
                LiveState.tagKinds.putAll(tagKinds);
                ChannelCache.groups.clear();
                ChannelCache.groups.putAll(cache);
                // The shared groups get the favourites but never the decoder or close-list
                // entries.
                ChannelCache.groups.put(FAV_KIND, favs);
            }

            // The helper's list is the host kinds followed by Fav, Decoder and a close-list entry;
            // for example, 5 host kinds give kindNum 8.
            ArrayList<Kind> kindList = new ArrayList<>(kinds);
            kindList.add(kind(FAV_KIND));
            cache.put(FAV_KIND, favs);
            kindList.add(kind(DEC_KIND));
            ArrayList<Chal> decs = new ArrayList<>();
            decs.add(named(AppMain.res().getString(R.string.dec)));
            decs.add(named(AppMain.res().getString(R.string.dec1)));
            cache.put(DEC_KIND, decs);
            // The close-list entry has no cache entry, so getChalList gives an empty list for it.
            kindList.add(kind(AppMain.res().getString(R.string.live_close_list)));

            LiveHelper helper = this.helper;
            if (helper == null) {
                return;
            }
            Kind curKind = kind(AppAdapter.getInstance().getStr("CUR-KIND"));
            // A saved kind that is not found (-1) falls back to index 0.
            int kindIndex = Math.max(0, kindList.indexOf(curKind));
            List<Chal> chals = cache.get(kindList.get(kindIndex).getName());
            // Restores the saved channel by name inside the chosen kind, falling back to index 0
            // when it is not found.
            int chalIndex = Math.max(0, chals.indexOf(named(AppAdapter.getInstance().getStr("CUR-CHAL"))));
            helper.kindList = kindList;
            helper.chalCache = cache;
            helper.kindNum = kindList.size();
            // After a load the current and selected positions are the same.
            helper.curKindIndex = helper.selKindIndex = kindIndex;
            helper.curChalIndex = helper.selChalIndex = chalIndex;
            helper.curChalNum = helper.selChalNum = chals.size();
            // With no host kinds, the first entry is Fav, so this is the favourite count.
            helper.firstKindSize = cache.get(kindList.get(0).getName()).size();
            // Set last, after all the helper fields; an empty host reply leaves it false even
            // though the fields were filled.
            helper.loadFlag.set(!kinds.isEmpty());
        }

        /**
         * Builds a Kind that carries only its name, for the added entries and for lookups.
         */
        private static Kind kind(String name) {
            Kind kind = new Kind();
            kind.setName(name);
            return kind;
        }

        /**
         * Builds a Chal that carries only its name, for the decoder entries and for lookups.
         */
        private static Chal named(String name) {
            Chal chal = new Chal();
            chal.setName(name);
            return chal;
        }
    }

    /**
     * Runs a spoken query handed over by the tip manager (msg 86) again as live speech; its
     * meaning goes back to the handler as a voice result.
     */
    public static class VoiceTask implements Runnable {
        private final Activity act;
        private final Handler handler;
        private final Bundle data;

        public VoiceTask(Activity act, Handler handler, Bundle data) {
            this.act = act;
            this.handler = handler;
            this.data = data;
        }

        @Override
        public void run() {
            // Nothing runs without the bundle; the parser is stored under a key taken from a
            // string resource.
            MeanParser meanParser = data == null ? null : data.getParcelable(act.getString(R.string.result_mean_parser));
            if (meanParser != null && !Thread.currentThread().isInterrupted()) {
                // Only the keyword is used again: it is parsed as a single spoken phrase under the
                // LIVE app type.
                MeanParser.parse(act, AppType.LIVE, handler, Collections.singletonList(meanParser.getKeyword()));
            }
        }
    }
}
