/*
 * parse takes the first non-empty trimmed result and, unless it is empty, works out its meaning on
 * AccountClient's executor, then posts this object in a Bundle to the screen's handler. resolve
 * tries these in order: an open word followed by an app name, exact next or previous channel
 * phrases, the channel number pattern, and finally a network title query. The first match sets the
 * fields and ends the search. Parcelling writes the fields in a fixed order, enums as ordinals
 * with -1 for null, and the Parcel constructor reads them back in the same order.
 */
package com.voiceprj.datas;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.linklib.utils.HostUtil;
import com.linklib.utils.JsonHelper;
import com.linklib.utils.MLog;
import com.linklib.utils.Utils;
import com.renbevia.R;
import com.voiceprj.db.datas.TitleData;

import java.net.URLEncoder;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import account.AccountClient;
import voice.AppType;
import voice.MeanType;
import voice.PlayCtrlType;

/**
 * The meaning of the recognizer's words: open an app of app_name_package_arr, a channel by
 * number, channel up/down, or a title query against the movies and channels. parse posts it to
 * the screen's handler: 88 to open an app, 84 otherwise (data key result_mean_parser, and
 * title_info when the title names one movie).
 */
public class MeanParser implements Parcelable {
    private static final String TAG = "MeanParser";
    private String keyword;
    /**
     * Stays MEAN_UNKNOWN when nothing matches, which is posted as 84.
     */
    private MeanType meanType = MeanType.MEAN_UNKNOWN;
    private AppType mainAppType;
    private String jumpAppName;
    private String jumpAppPck;
    /**
     * Stays "" until a title query picks "LIVE_TITLE" or "VOD_TITLE".
     */
    private String queryDBCon = "";
    private PlayCtrlType playCtrlType;
    /**
     * The channel number taken from group 1 of the number pattern.
     */
    private int itemIndex;
    /**
     * Total matches found by the chosen title query.
     */
    private int itemNum;
    /**
     * resolve never sets pageIndex, pageNum or dbLimit; only their setters and the Parcel
     * constructor do.
     */
    private int pageIndex;
    private int pageNum;
    private int dbLimit;

    public MeanParser(String keyword, AppType mainAppType) {
        this.keyword = keyword;
        this.mainAppType = mainAppType;
    }

    protected MeanParser(Parcel in) {
        keyword = in.readString();
        // Fields must be read in exactly writeToParcel's order; here meanType is stored as its
        // ordinal.
        meanType = MeanType.values()[in.readInt()];
        int app = in.readInt();
        // -1 was written for a null app type.
        mainAppType = app < 0 ? null : AppType.values()[app];
        jumpAppName = in.readString();
        jumpAppPck = in.readString();
        queryDBCon = in.readString();
        int ctrl = in.readInt();
        playCtrlType = ctrl < 0 ? null : PlayCtrlType.values()[ctrl];
        itemIndex = in.readInt();
        itemNum = in.readInt();
        pageIndex = in.readInt();
        pageNum = in.readInt();
        dbLimit = in.readInt();
    }

    /**
     * Works out the meaning of the first non-empty result off the main thread and posts it.
     */
    public static void parse(Context ctx, AppType appType, Handler handler, List<String> texts) {
        String words = null;
        // Stops at the first result that is non-empty after trimming: [null, "  ", " play "] gives
        // "play"; a null list leaves words null.
        for (int i = 0; texts != null && i < texts.size() && TextUtils.isEmpty(words); i++) {
            words = texts.get(i) == null ? null : texts.get(i).trim();
        }
        MeanParser mean = new MeanParser(words, appType);
        if (TextUtils.isEmpty(words)) {
            // Empty words are posted at once on the caller's thread, with no network use, as
            // MEAN_UNKNOWN, i.e. message 84.
            mean.post(ctx, handler, null);
            return;
        }
        // The background task keeps the application context, not the caller's.
        Context app = ctx.getApplicationContext();
        // resolve finishes before post runs on the same task, so the bundle carries the settled
        // meaning; if resolve throws, nothing is posted.
        AccountClient.instance().submit(() -> mean.post(app, handler, mean.resolve(app)));
    }

    private void post(Context ctx, Handler handler, TitleData titleData) {
        MLog.d(TAG, "parsed " + this);
        Bundle b = new Bundle();
        // The handler receives this same instance under the key result_mean_parser.
        b.putParcelable(ctx.getString(R.string.result_mean_parser), this);
        if (titleData != null) {
            b.putParcelable(ctx.getString(R.string.title_info), titleData);
        }
        // 88 is sent only for an open; every other meaning, including unknown, is sent as 84.
        Utils.sendMsg(handler, b, meanType == MeanType.MEAN_OPEN ? 88 : 84);
    }

    private TitleData resolve(Context ctx) {
        Resources res = ctx.getResources();
        // Lowercased with Locale.ROOT so matching doesn't change with the device locale.
        String lower = keyword.toLowerCase(Locale.ROOT);
        for (String open : res.getStringArray(R.array.voice_open_words)) {
            // Prefix match on the lowercased words; the trimmed rest is the app name, so "open
            // music" with open word "open" gives "music".
            if (lower.startsWith(open)) {
                String name = lower.substring(open.length()).trim();
                for (String entry : res.getStringArray(R.array.app_name_package_arr)) {
                    // Each entry splits on '-' and must have at least three fields; the name may
                    // match field 0 or field 2, but jumpAppName is always field 0.
                    String[] infos = entry.split("-");
                    if (infos[0].equalsIgnoreCase(name) || infos[2].equalsIgnoreCase(name)) {
                        meanType = MeanType.MEAN_OPEN;
                        jumpAppName = infos[0];
                        // The first open word and app entry that match win, and no title data is
                        // posted.
                        return null;
                    }
                }
            }
        }
        // Next and previous phrases must equal the whole lowercased text, so extra words stop a
        // match.
        if (matches(res.getStringArray(R.array.voice_next_chal_words), lower)) {
            meanType = MeanType.MEAN_PLAY_CTRL;
            playCtrlType = PlayCtrlType.CTRL_NEXT;
            return null;
        }
        if (matches(res.getStringArray(R.array.voice_prev_chal_words), lower)) {
            meanType = MeanType.MEAN_PLAY_CTRL;
            playCtrlType = PlayCtrlType.CTRL_PREV;
            return null;
        }
        // The pattern must match the whole text and its group 1 must parse as an int; otherwise
        // parseInt throws and the task ends without posting.
        Matcher num = Pattern.compile(res.getString(R.string.voice_chal_num_pattern)).matcher(lower);
        if (num.matches()) {
            meanType = MeanType.MEAN_NUM_SWITCH;
            itemIndex = Integer.parseInt(num.group(1));
            return null;
        }
        // Everything else goes to the network title query.
        return queryTitle(ctx);
    }

    private static boolean matches(String[] words, String text) {
        for (String w : words) {
            // Case-sensitive equals, so the resource words must be lowercase to match the lowered
            // text.
            if (w.equals(text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Counts the channels and movies whose titles hold the words; the screen's own kind is
     * preferred. One movie alone is handed on as the title data.
     */
    private TitleData queryTitle(Context ctx) {
        JsonObject chals = null;
        JsonObject movies = null;
        try {
            // The keyword is encoded once and used in both queries.
            String q = URLEncoder.encode(keyword, "UTF-8");
            chals = page(ctx, HostUtil.Ins().getCurDataHost() + "/api/live/search?limit=1&keyword=" + q);
            // limit=1 is enough because only total_quantity and, when there is a single match, the
            // first item are read. If the channel query throws, this one is skipped.
            movies = page(ctx, HostUtil.Ins().getCurVodHost() + "/api/movies?limit=1&wd=" + q);
        } catch (Exception e) {
            MLog.e(TAG, "title query failed: " + e);
        }
        int chalNum = JsonHelper.getAsInt(chals, "total_quantity");
        int movieNum = JsonHelper.getAsInt(movies, "total_quantity");
        // With 3 channels and 5 movies, a LIVE screen picks channels and any other screen picks
        // movies; with 3 channels and 0 movies, channels win on any screen.
        boolean live = chalNum > 0 && (mainAppType == AppType.LIVE || movieNum == 0);
        // No channel or movie match keeps MEAN_UNKNOWN, posted as 84 with no title data.
        if (!live && movieNum == 0) {
            return null;
        }
        meanType = MeanType.MEAN_TITLE;
        queryDBCon = live ? "LIVE_TITLE" : "VOD_TITLE";
        itemNum = live ? chalNum : movieNum;
        // Title data is returned only for exactly one movie; channels, or several movies, give the
        // count alone.
        if (live || movieNum != 1) {
            return null;
        }
        // With limit=1 and one match, data_list holds just that movie.
        JsonObject m = JsonHelper.getAsArray(movies, "data_list").get(0).getAsJsonObject();
        return new TitleData(JsonHelper.getAsString(m, "name"), JsonHelper.getAsInt(m, "vod_id"),
                JsonHelper.getAsString(m, "vod_pic"));
    }

    private static JsonObject page(Context ctx, String url) throws Exception {
        String reply = AccountClient.httpGet(url, AccountClient.instance().getHeaders(ctx, false));
        // Only the reply's "data" object is returned to queryTitle.
        return JsonHelper.getAsObject(JsonHelper.getAsObject(reply), "data");
    }

    public String getKeyword() {
        return keyword;
    }

    public MeanType getMeanType() {
        return meanType;
    }

    public void setMeanType(MeanType meanType) {
        this.meanType = meanType;
    }

    public AppType getMainAppType() {
        return mainAppType;
    }

    public String getJumpAppName() {
        return jumpAppName;
    }

    public void setJumpAppName(String jumpAppName) {
        this.jumpAppName = jumpAppName;
    }

    public String getJumpAppPck() {
        return jumpAppPck;
    }

    public String getQueryDBCon() {
        return queryDBCon;
    }

    public void setQueryDBCon(String queryDBCon) {
        this.queryDBCon = queryDBCon;
    }

    public PlayCtrlType getPlayCtrlType() {
        return playCtrlType;
    }

    public int getItemIndex() {
        return itemIndex;
    }

    public int getItemNum() {
        return itemNum;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public int getPageNum() {
        return pageNum;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    public int getDbLimit() {
        return dbLimit;
    }

    public void setDbLimit(int dbLimit) {
        this.dbLimit = dbLimit;
    }

    @Override
    public String toString() {
        // Used by the debug log in post.
        return meanType + " " + keyword + " app=" + jumpAppName + " num=" + itemIndex + " ctrl="
                + playCtrlType + " con=" + queryDBCon + " items=" + itemNum;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(keyword);
        // Enums are written as ordinals (-1 for null), and the Parcel constructor reads each field
        // back in this same order.
        dest.writeInt(meanType.ordinal());
        dest.writeInt(mainAppType == null ? -1 : mainAppType.ordinal());
        dest.writeString(jumpAppName);
        dest.writeString(jumpAppPck);
        dest.writeString(queryDBCon);
        dest.writeInt(playCtrlType == null ? -1 : playCtrlType.ordinal());
        dest.writeInt(itemIndex);
        dest.writeInt(itemNum);
        dest.writeInt(pageIndex);
        dest.writeInt(pageNum);
        dest.writeInt(dbLimit);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MeanParser> CREATOR = new Creator<MeanParser>() {
        @Override
        public MeanParser createFromParcel(Parcel in) {
            // Reads the fields through the protected Parcel constructor.
            return new MeanParser(in);
        }

        @Override
        public MeanParser[] newArray(int size) {
            return new MeanParser[size];
        }
    };
}
