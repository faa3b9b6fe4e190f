/*
 * Lists Chal entries, a strip of dates and the programmes of the chosen date, and plays a chosen
 * programme over HLS in a small preview that grows to full screen. onCreate wires the adapters and
 * listeners and then calls ActListener.onSuccess or onFailed depending on the login state.
 * onSuccess starts loadData; when the listener later receives onGetDataOver it posts message 25 to
 * the static MessageHandler, whose populateFromHelper fills the Chal and date adapters and calls
 * loadEpg(0). That request's result comes back through EpgListener.onEpgLoaded into the programme
 * list, and clicking a programme calls playEpg, which adds the programme's start and end to the
 * stream URL, prepares the player and enlarges it. The nested listener classes keep a back
 * reference that exitApp nulls, and resumeWindow and resumePosition carry a saved playback point
 * between savePlaybackState, clearResumePosition and playEpg.
 */
package com.renbevia.playback;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.leanback.widget.HorizontalGridView;
import androidx.leanback.widget.VerticalGridView;

import com.models.live.datas.Chal;
import com.vallarex.playback.ChalAdapter;
import com.vallarex.playback.ChalDate;
import com.vallarex.playback.EpgAdapter;
import com.models.live.datas.EpgObj;
import com.vallarex.playback.WeekAdapter;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.source.BehindLiveWindowException;
import com.google.android.exoplayer2.source.DefaultCompositeSequenceableLoaderFactory;
import com.google.android.exoplayer2.source.hls.DefaultHlsDataSourceFactory;
import com.google.android.exoplayer2.source.hls.HlsExtractorFactory;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy;
import com.google.android.exoplayer2.util.Assertions;
import com.google.android.exoplayer2.util.EventLogger;
import com.google.android.exoplayer2.util.Util;
import com.linklib.data.UsrInfo;
import com.linklib.listeners.OnAdapterItemListener;
import com.linklib.listeners.OnSimpleActListener;
import com.linklib.utils.HostUtil;
import com.linklib.utils.MLog;
import com.linklib.utils.Utils;
import com.renbevia.BaseActivity;
import com.renbevia.R;
import com.utils.AppMain;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Future;

import account.AccountClient;
import callbacks.OnEpgListener;
import clicks.OnItemClickListener;
import helpers.UiHelper;
import helper.PlaybackHelper;
import itemlistener.OnItemFocusChangeListener;
import itemlistener.OnItemKeyListener;
import views.ViewHelper;

/**
 * Implements OnFocusChangeListener only so the player view's focus changes are logged through
 * onFocusChange.
 */
public class PlaybackAct extends BaseActivity
        implements View.OnFocusChangeListener {
    /**
     * Log tag passed to MLog for focus changes, the playback URL and onGetDataOver.
     */
    private static final String TAG = "TV_BACK";

    /**
     * Horizontal strip of dates backed by weekAdapter; the D-pad moves focus between it, chalList
     * and epgList.
     */
    private HorizontalGridView weekRootV = null;
    private VerticalGridView chalList = null;
    private VerticalGridView epgList = null;
    /**
     * Adapters are created once in onCreate and reached from the nested static classes through the
     * static getters further down.
     */
    private ChalAdapter chalAdapter;
    private EpgAdapter epgAdapter;
    private WeekAdapter weekAdapter;
    // 当前与下一个节目的名称
    private TextView nextTitleV, curTitleV;
    /**
     * Shown before each Chal switch, date switch or programme start; hidden by EpgListener, by
     * loadEpg's early returns, by message 23 or when the player reaches STATE_READY.
     */
    private ProgressBar loading;
    private ImageView videoShadow;
    private TextView dateV, timeV;
    private ClickListener mOnClickListener;
    private String selTitle = "";
    private String selOrder = "";
    /**
     * True while the player fills the screen; onKeyDown then swallows every key and treats BACK as
     * "shrink to the preview" instead of leaving the activity.
     */
    private boolean fullScreen = false;

    // 播放
    private static final CookieManager DEFAULT_COOKIE_MANAGER;

    static {
        DEFAULT_COOKIE_MANAGER = new CookieManager();
        // ACCEPT_ORIGINAL_SERVER keeps only cookies whose domain matches the server that sent
        // them.
        DEFAULT_COOKIE_MANAGER.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    private ExoPlayer player;
    private PlayerView videoPlayer;
    /**
     * Copied from execStoped in onStart; resumeAfterToken reads it once, clears it and replays the
     * current programme.
     */
    private boolean needRePlay;
    private boolean isPlaying;
    /**
     * Carried across players: exitApp stores the old player's playWhenReady here and initPlayer
     * applies it to the next one.
     */
    private boolean shouldAutoPlay;
    /**
     * Set by onPlayerError and cleared by playEpg; while it is set every position discontinuity
     * saves the resume point.
     */
    private boolean inErrorState;
    private DefaultTrackSelector trackSelector;
    private EventLogger eventLogger;

    /**
     * Compared by identity in onTracksChanged, so the mapped track info is read once per new
     * Tracks object; reset to null whenever a new player is built.
     */
    private Tracks lastSeenTrackGroupArray;

    /**
     * -1 with C.TIME_UNSET means "no saved point"; playEpg looks only at resumeWindow to decide
     * whether to seek.
     */
    private int resumeWindow;
    private long resumePosition;

    /**
     * A single meter shared by the data source factory and every player built here, so bandwidth
     * estimates carry over between players.
     */
    private static final DefaultBandwidthMeter BANDWIDTH_METER = DefaultBandwidthMeter.getSingletonInstance(AppMain.ctx());
    private DataSource.Factory mediaDataSourceFactory;

    private PlaybackHelper playBackHelper;

    private int mPositionWhenPaused = -1;
    public static MessageHandler myHandler;
    /**
     * Set and read only through the static setSelWeekView and getSelWeekView accessors.
     */
    private View selView;
    private AccountClient accountClient;
    private ActListener mOnExActListener;
    private EpgListener mOnEpgListener;
    private WeekItemListener mOnAdapterItemListener;
    private KeyListener mOnKeyListener;
    public String link = null;

    /**
     * Locale.ENGLISH gives single-word weekday names, so the formatted text has exactly the one
     * space that updateClock splits on.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm EEEE\nyyyy-M-d", Locale.ENGLISH);
    /**
     * Created once in onStart and registered on every onStart; unregisterActListener removes it.
     */
    private TimeReceiver timeReceiver;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView or the framework throws, so this
        // stays ahead of the layout inflation below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);// hide the navigation bar
        // The first player starts playing as soon as it is prepared; exitApp later replaces this
        // with the old player's own flag.
        shouldAutoPlay = true;
        // no resume window / position yet
        resumeWindow = -1;
        resumePosition = C.TIME_UNSET;
        // Built once and wrapped by a new HLS data source factory on every playEpg call.
        mediaDataSourceFactory = AppMain.buildDataSourceFactory(BANDWIDTH_METER);
        // The identity check installs the shared manager only when another handler, or none, is
        // the current default.
        if (CookieHandler.getDefault() != DEFAULT_COOKIE_MANAGER) {
            CookieHandler.setDefault(DEFAULT_COOKIE_MANAGER);
        }

        setContentView(R.layout.act_chal_back);
        getWindow().getDecorView().setBackgroundResource(R.drawable.shape_full_bg);

        UiHelper.createOrExistsDir(getCacheDir());
        UiHelper.createOrExistsDir(getFilesDir());
        //完成对一个handler的初始定义
        myHandler = new MessageHandler(this);
        playBackHelper = new PlaybackHelper();//创建获取回播数据的实例

        //请求用于读取频道地址的类
        accountClient = AccountClient.Ins();

        //注册交互式的事件，当频道的数据服务被读取完成后，进行相关的提示返回

        mOnExActListener = new ActListener(this);
        mOnEpgListener = new EpgListener(this);
        // The same listeners are added again in every onStart; unregisterActListener removes them.
        accountClient.addActListener(mOnExActListener);
        playBackHelper.addOnEpgListener(mOnEpgListener);

        enableAutoStart(false);
        execDNS(false);

        mOnClickListener = new ClickListener(this);

        mOnKeyListener = new KeyListener(this);

        weekRootV = findViewById(R.id.weekRootV);
        loading = findViewById(R.id.tv_loading);
        videoShadow = findViewById(R.id.videoShadow);
        videoShadow.setVisibility(View.GONE);

        videoPlayer = findViewById(R.id.video_view);//播放器的链接对象
        videoPlayer.setOnKeyListener(mOnKeyListener);
        videoPlayer.setOnFocusChangeListener(this);//事件的监听函数
        videoPlayer.setOnClickListener(mOnClickListener);
        // The preview shows no built-in controls; fullScreenVideo turns them on and the BACK path
        // in onKeyDown turns them off again.
        videoPlayer.setUseController(false);//设置不要使用内置的控制器

        mOnAdapterItemListener = new WeekItemListener(this);

        weekAdapter = new WeekAdapter();
        weekAdapter.setOnAdapterItemListener(mOnAdapterItemListener);
        weekRootV.setHorizontalSpacing((int) getResources().getDimension(R.dimen.tv_epg_hview_w));
        weekRootV.setAdapter(weekAdapter);

        curTitleV = findViewById(R.id.tv_back_current_tv);
        nextTitleV = findViewById(R.id.tv_back_next_tv);
        dateV = findViewById(R.id.clockDateV);
        timeV = findViewById(R.id.clockTimeV);
        chalList = findViewById(R.id.chal_list);
        chalList.setVerticalSpacing((int) getResources().getDimension(R.dimen.tv_item_garp));
        chalList.setNumColumns(1);
        chalAdapter = new ChalAdapter(chalList);//各個频道条目的适配器（管理）
        chalList.setAdapter(chalAdapter);//为chalList绑定适配器，通过适配器来管理chalist中的元素
        // A null item or the Chal already current is ignored, so repeated clicks do not reload.
        // Otherwise the date strip goes back to its first date and loadEpg(0) fetches that date's
        // programmes for the new Chal.
        chalAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int i) {
                Chal chal = chalAdapter.getItem(i);
                if (chal == null || chal == chalAdapter.getCurChal()) {
                    return;
                }
                loading.setVisibility(View.VISIBLE);
                chalAdapter.setCurChalIndex(i);
                weekAdapter.resumeCurDate();
                weekAdapter.setWeekSelIndex(0);
                loadEpg(0);
            }
        });
        // Moving focus onto another row switches Chal the same way a click does; focusing the row
        // that is already current does nothing, which stops reloads when focus comes back from the
        // other lists.
        chalAdapter.setOnItemFocusChangeListener(new OnItemFocusChangeListener() {
            @Override
            public void onItemFocusChange(int position, boolean hasFocus) {
                Chal chal = chalAdapter.getItem(position);
                if (chal == null || chal == chalAdapter.getCurChal()) {
                    return;
                }
                loading.setVisibility(View.VISIBLE);
                chalAdapter.setCurChalIndex(position);
                weekAdapter.resumeCurDate();
                weekAdapter.setWeekSelIndex(0);
                loadEpg(0);
            }
        });

        // D-pad right leaves the Chal list for the date strip and marks the first date, index 0.
        chalAdapter.setOnItemKeyListener(new OnItemKeyListener() {
            @Override
            public void onItemKey(int index, int keyCode) {
                switch (keyCode) { // inner key operation
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        chalAdapter.activeViewHolder();
                        UiHelper.requestFocus(weekRootV, true, true);
                        weekAdapter.setWeekSelIndex(0);
                        weekAdapter.markCurDate(0);
                        break;
                }
            }
        });
        epgList = findViewById(R.id.epg_list);
        epgList.setVerticalSpacing((int) getResources().getDimension(R.dimen.tv_item_garp));
        epgList.setNumColumns(1);
        epgAdapter = new EpgAdapter(epgList);
        epgList.setAdapter(epgAdapter);
        // Clicking a programme other than the current one clears the resume point first, so
        // playEpg starts it from its default position. Clicking the current one again keeps the
        // point; if an error saved window 0 at 120000 ms, playback seeks back there.
        epgAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int i) {
                EpgObj epg = epgAdapter.getItem(i);
                if (epg == null) {
                    return;
                }
                epgAdapter.setCurEpgIndex(i);
                loading.setVisibility(View.VISIBLE);
                if (epg != epgAdapter.getCurEpg()) {
                    clearResumePosition(PlaybackAct.this);
                }
                epgAdapter.setCurEpg(epg);
                weekAdapter.resumeCurDate();

                playEpg(chalAdapter.getCurChal(), epg);
                updateTitles(PlaybackAct.this);
            }
        });
        // Left returns focus to the Chal list; up jumps to the date strip only from the top row,
        // index 0.
        epgAdapter.setOnItemKeyListener(new OnItemKeyListener() {
            @Override
            public void onItemKey(int index, int keyCode) {
                switch (keyCode) { // inner key operation
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        UiHelper.requestFocus(chalList, true, true);
                        chalAdapter.resumeViewHolder();
                        weekAdapter.resumeCurDate();
                        break;
                    case KeyEvent.KEYCODE_DPAD_UP:
                        if (index == 0) {
                            weekAdapter.resumeCurDate();
                            UiHelper.requestFocus(weekRootV, true, true);
                        }
                        break;
                }
            }
        });

        // Having no connected network only shows a centred warning; loading goes on as usual.
        if (!isNetworkAvailable(AppMain.ctx())) {
            Toast toast = Toast.makeText(this, R.string.network_ng, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }

        // First check if the user is logged in
        if (UsrInfo.Ins().isLoginOK()) {
            // The listener is called directly on this thread, so a logged-in user gets the same
            // loadData path that the account client's callbacks trigger.
            mOnExActListener.onSuccess();
        } else {
            mOnExActListener.onFailed();
        }

    }

    /**
     * In full screen every key returns false without reaching super, so BACK never finishes the
     * activity from there. BACK restores the preview size and margins from the dimension
     * resources, stops the player, and after 200 ms hands focus back to the programme list.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (fullScreen) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // leave full screen and return to the small preview window
                fullScreen = false;
                videoPlayer.setUseController(false);
                // Blocking descendant focus keeps the controller's buttons from taking focus while
                // in the preview; fullScreenVideo sets FOCUS_AFTER_DESCENDANTS.
                videoPlayer.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) videoPlayer.getLayoutParams();
                rlp.height = (int) AppMain.res().getDimension(R.dimen.back_video_h);
                rlp.width = (int) AppMain.res().getDimension(R.dimen.back_video_w);
                rlp.setMargins((int) AppMain.res().getDimension(R.dimen.back_video_left),
                        (int) AppMain.res().getDimension(R.dimen.back_video_top), 0, 0);
                videoPlayer.setLayoutParams(rlp);
                if (player != null) {
                    // The player is stopped but kept, so the next playEpg reuses it without
                    // building a new one; no resume point is saved here.
                    player.stop();
                }
                // Posted on the player view, so focus moves only after the new layout params have
                // been posted.
                videoPlayer.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        weekAdapter.activeViewHolder();
                        UiHelper.requestFocus(epgList, true, true);
                    }
                }, 200L);
            }
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Called from onStart and from TimeReceiver; the guard skips the update before the views and
     * format are set.
     */
    public final void updateClock() {//更新时间信息
        if (dateFormat == null || timeV == null || dateV == null) {
            return;
        }
        // Assumes the formatted text holds exactly one space; parts[1] keeps the embedded newline
        // so the date view shows two lines.
        String parts[] = dateFormat.format(new Date()).split(" ");
        timeV.setText(parts[0]);
        dateV.setText(parts[1]);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        MLog.d(TAG, String.format("onFocusChange %s hasFocus %b", v, hasFocus));
    }

    /**
     * Called at the end of every playEpg and by ClickListener. The player fills its parent with
     * zero margins and shows its controls, and focus moves to it so its controls get the keys.
     */
    public void fullScreenVideo() {
        videoPlayer.setUseController(true);
        fullScreen = true;
        RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) videoPlayer.getLayoutParams();
        rlp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        rlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        rlp.setMargins(0, 0, 0, 0);

        videoPlayer.setLayoutParams(rlp);
        videoPlayer.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        ViewHelper.requestFocus(videoPlayer);
    }

    @Override
    public void onBackPressed() {
        // Base-class cleanup runs before super.onBackPressed finishes the activity.
        releaseAll();
        exitActivity();
        super.onBackPressed();
    }

    /**
     * Builds a player only when none exists, so the calls from onStart, onResume and onPlayerError
     * never replace a live player; with a player already present this does nothing.
     */
    public final void initPlayer() {
        boolean needNewPlayer = player == null;
        if (needNewPlayer) {
            AdaptiveTrackSelection.Factory adaptiveTrackSelectionFactory =
                    new AdaptiveTrackSelection.Factory();//设置用于选取视频轨道的类
            trackSelector = new DefaultTrackSelector(this, adaptiveTrackSelectionFactory);
            lastSeenTrackGroupArray = null;
            eventLogger = new EventLogger(trackSelector);
            // Extension renderers are switched on or off by the app-wide AppMain setting.
            int extensionRendererMode = AppMain.useExtensionRenderers()
                    ? DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON
                    : DefaultRenderersFactory.EXTENSION_RENDERER_MODE_OFF;
            DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(this).setExtensionRendererMode(extensionRendererMode);

            DefaultLoadControl loadControl = new DefaultLoadControl();
            player = new ExoPlayer.Builder(this, renderersFactory).setTrackSelector(trackSelector).setLoadControl(loadControl).setBandwidthMeter(BANDWIDTH_METER).build();
            // PlayerListener is an inner class, so it reads and writes this activity's fields
            // directly.
            player.addListener(new PlayerListener());
            player.addAnalyticsListener(eventLogger);
            // Applies the autoplay flag that exitApp saved from the previous player.
            player.setPlayWhenReady(shouldAutoPlay);
            videoPlayer.setPlayer(player);
        }
    }

    @Override
    public final void onResume() {
        if (mPositionWhenPaused >= 0) {
            mPositionWhenPaused = -1;
        }
        // When Util.SDK_INT is 23 or less the player is built here, and onStart returns before
        // initPlayer; above 23 onStart builds it and this only covers a missing player.
        if (Util.SDK_INT <= 23 || player == null) {
            initPlayer();
        }
        super.onResume();
    }

    @Override
    public final void onStart() {
        // Captures execStoped, inherited from BaseActivity, so a later resumeAfterToken knows
        // whether to replay the current programme.
        needRePlay = execStoped;
        super.onStart();
        // Paired with unregisterActListener, which removes both listeners again.
        accountClient.addActListener(mOnExActListener);
        playBackHelper.addOnEpgListener(mOnEpgListener);
        updateClock();
        if (timeReceiver == null) {
            timeReceiver = new TimeReceiver(this);
        }
        IntentFilter filter = new IntentFilter();
        // ACTION_TIME_TICK arrives once a minute and only reaches receivers registered in code, so
        // the clock text refreshes each minute and whenever the time or zone changes.
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        registerReceiver(timeReceiver, filter);
        // On Util.SDK_INT 23 and below the player is built in onResume instead.
        if (Util.SDK_INT <= 23) {
            return;
        }
        initPlayer();
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    /**
     * Needs a non-null player; exitApp calls it before release, and PlayerListener only runs while
     * its player exists. Math.max turns a negative position into 0.
     */
    public final void savePlaybackState() {
        resumeWindow = player.getCurrentMediaItemIndex();
        resumePosition = Math.max(0L, player.getCurrentPosition());
    }

    /**
     * Static so the nested static classes and the click handler can reset the point; -1 makes
     * playEpg prepare from the default position.
     */
    public static void clearResumePosition(PlaybackAct act) {
        act.resumeWindow = -1;
        act.resumePosition = C.TIME_UNSET;
    }

    /**
     * The handler is detached first so a queued message 25, which reads playBackHelper.dataReady,
     * is dropped before that helper is nulled below. Each background task is cancelled with
     * interruption, the helper's collections are cleared, and the listeners lose their back
     * reference so callbacks still in flight return early.
     */
    @Override
    public final void exitApp() {
        if (myHandler != null) {
            myHandler.activity = null;
            myHandler.removeCallbacksAndMessages(null);
            myHandler = null;
        }

        if (playBackHelper != null) {
            Future loadTask = playBackHelper.loadTask;
            if (loadTask != null) {
                loadTask.cancel(true);
                playBackHelper.loadTask = null;
            }
            Future epgTask = playBackHelper.epgTask;
            if (epgTask != null) {
                epgTask.cancel(true);
                playBackHelper.epgTask = null;
            }
            Future refreshTask = playBackHelper.refreshTask;
            if (refreshTask != null) {
                refreshTask.cancel(true);
                playBackHelper.refreshTask = null;
            }
            if (playBackHelper.dataList != null) {
                playBackHelper.dataList.clear();
                playBackHelper.dataList = null;
            }
            SparseArray<Chal> chals = playBackHelper.chals;
            if (chals != null) {
                chals.clear();
                playBackHelper.chals = null;
            }
            SparseArray<ChalDate> dates = playBackHelper.dates;
            if (dates != null) {
                dates.clear();
                playBackHelper.dates = null;
            }
            if (playBackHelper.epgMap != null) {
                playBackHelper.epgMap.clear();
                playBackHelper.epgMap = null;
            }
            playBackHelper.dataReady = null;
            playBackHelper.epgListener = null;
            playBackHelper = null;
        }
        if (mOnExActListener != null) {
            mOnExActListener.activity = null;
            mOnExActListener = null;
        }
        if (mOnEpgListener != null) {
            mOnEpgListener.activity = null;
            mOnEpgListener = null;
        }
        // shouldAutoPlay and the resume point must be read before player.release() and before player is
        // nulled; savePlaybackState dereferences player and must never run after it is null.
        if (player != null) {
            shouldAutoPlay = player.getPlayWhenReady();
            savePlaybackState();
            player.release();
            player = null;
            trackSelector = null;
            eventLogger = null;
        }
        // With accountClient null, loadData and loadEpg return without starting new work.
        accountClient = null;
    }

    /**
     * Stops the player without releasing it, so initPlayer later finds the same player and does
     * not build a new one.
     */
    @Override
    public final void unregisterActListener() {
        if (accountClient != null) {
            accountClient.delActListener(mOnExActListener);
        }
        if (playBackHelper != null) {
            playBackHelper.delOnEpgListener(mOnEpgListener);
        }
        if (player != null) {
            player.stop();
        }
        if (timeReceiver != null) {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered, such as a second call here with no onStart in between.
            try {
                unregisterReceiver(timeReceiver);
            } catch (IllegalArgumentException e) {
                // not registered
            }
        }
    }

    /**
     * Copies the user id and token into AppMain only when both are non-empty, leaving the old
     * values otherwise. Then, only when onStart flagged a replay and both a current Chal and a
     * current programme exist, that programme is played again once.
     */
    public static void resumeAfterToken(PlaybackAct act) {
        UsrInfo info = UsrInfo.Ins();
        String usrID = info.getUsrSN();
        String usrTOKEN = info.getUsrTOKEN();
        if (!TextUtils.isEmpty(usrID) && !TextUtils.isEmpty(usrTOKEN)) {
            AppMain.token = usrTOKEN;
            AppMain.uid = usrID;
        }
        if (act.needRePlay) {
            act.needRePlay = false;
            Chal chal = act.chalAdapter == null ? null : act.chalAdapter.getCurChal();
            EpgObj epg = act.epgAdapter == null ? null : act.epgAdapter.getCurEpg();
            if (chal != null && epg != null) {
                act.playEpg(chal, epg);
            }
        }
    }

    /**
     * Starts loading the channels and the week's dates; message 25 fills the lists when done.
     */
    public static void loadData(PlaybackAct act) {
        // Returns after exitApp has nulled the helper or client. Any previous load is cancelled
        // and dataReady is set to false before the new task is submitted, so message 25 is ignored
        // until the new task has set it again.
        PlaybackHelper helper = act.playBackHelper;
        if (helper == null || act.accountClient == null) {
            return;
        }
        if (helper.loadTask != null) {
            helper.loadTask.cancel(true);
        }
        helper.dataReady.set(false);
        helper.loadTask = act.accountClient.submit(new PlaybackHelper.LoadTask(helper));
    }

    /**
     * Static accessors let helper code outside this class reach the adapters and views of a given
     * instance.
     */
    public static EpgAdapter getEpgAdapter(PlaybackAct act) {
        return act.epgAdapter;
    }

    public static WeekAdapter getWeekAdapter(PlaybackAct act) {
        return act.weekAdapter;
    }

    public static ChalAdapter getChalAdapter(PlaybackAct act) {
        return act.chalAdapter;
    }

    public static VerticalGridView getEpgList(PlaybackAct act) {
        return act.epgList;
    }

    public static VerticalGridView getChalList(PlaybackAct act) {
        return act.chalList;
    }

    public static View getSelWeekView(PlaybackAct act) {
        return act.selView;
    }

    public static void setSelWeekView(PlaybackAct act, View view) {
        act.selView = view;
    }

    /**
     * Shows the programmes of the week's date at that index for the current channel.
     */
    public final void selectWeek(int weekIndex) {
        loading.setVisibility(View.VISIBLE);
        loadEpg(weekIndex);
    }

    /**
     * Runs posted from populateFromHelper, after the date adapter has its data: it marks date 0
     * and activates the current Chal row.
     */
    public static void selectFirstWeek(PlaybackAct act) {
        if (act.weekAdapter == null) {
            return;
        }
        act.weekAdapter.markCurDate(0);
        act.chalAdapter.activeViewHolder();
    }

    /**
     * SparseArray.valueAt walks keys in ascending order, so the Chal list follows the numeric keys
     * of playBackHelper.chals. The date selection is posted to run on a later pass of the UI
     * queue, while loadEpg(0) starts right away.
     */
    public static void populateFromHelper(PlaybackAct act) {
        SparseArray<Chal> allChals = act.playBackHelper.chals;
        ArrayList<Chal> chals = new ArrayList<>();
        for (int i = 0; i < allChals.size(); i++) chals.add(allChals.valueAt(i));
        act.chalAdapter.setNewInstance(chals);
        act.weekAdapter.setDatas(act.playBackHelper.dates);
        act.weekRootV.post(() -> selectFirstWeek(act));
        // load epgs of the first date
        act.loadEpg(0);
    }

    /**
     * dateIndex is an index into the week adapter, 0 being the first entry. Nothing loads when that
     * index has no date, or after exitApp, which nulls accountClient.
     */
    public final void loadEpg(int dateIndex) { // date from 0, select  date order
        if (chalAdapter == null || weekAdapter == null) {
            return;
        } // read date order first
        // With no current Chal the request is still sent, with a null channel id.
        Chal selChal = chalAdapter.getCurChal();
        ChalDate select = weekAdapter.getSelDate(dateIndex);
        if (select == null) {
            // The caller has already shown the loading bar, so each early return has to hide it
            // again.
            loading.setVisibility(View.GONE);
            return;
        }
        if (accountClient == null) {
            loading.setVisibility(View.GONE);
            return;
        }
        PlaybackHelper helper = playBackHelper;
        String channelId = selChal == null ? null : selChal.getChannelId();
        String selDate = select.getDate();
        // cancel the previous epg request before starting a new one
        Future future = helper.epgTask;
        if (future != null) {
            future.cancel(true);
            helper.epgTask = null;
        }
        helper.epgTask = AccountClient.Ins().submit(new PlaybackHelper.EpgTask(this, helper, channelId, selDate));
    }

    /**
     * Needs a built player; the programme's start and end timestamps become decimal query
     * parameters on the Chal's URL.
     */
    public final void playEpg(Chal chal, EpgObj epg) {
        String aimStartTime = String.valueOf(epg.getPlayTimestamp());
        String aimOverTime = String.valueOf(epg.getEndTimestamp());
        String url = chal.getUrl();
        // A URL that does not start with "http" is taken as relative: "/a.m3u8" becomes the
        // current data host followed by "/a.m3u8".
        if (!TextUtils.isEmpty(url) && !url.startsWith("http")) {
            url = String.format("%s%s", HostUtil.Ins().getCurDataHost(), url);
        }
        MLog.d(TAG, String.format("playEpg url=%s", url));
        Uri videoUri = Uri.parse(url);
        DefaultHlsDataSourceFactory mediaSourceFactory = new DefaultHlsDataSourceFactory(mediaDataSourceFactory);
        HlsExtractorFactory extractorsFactory = HlsExtractorFactory.DEFAULT;
        DefaultCompositeSequenceableLoaderFactory loaderFactory = new DefaultCompositeSequenceableLoaderFactory();
        // time range of the programme to play back
        Uri.Builder timeRange = videoUri.buildUpon();
        // With timestamps 1000 and 4600 the URL gains start=1000 and end=4600; Uri.Builder adds
        // the "?" or "&" that is needed.
        timeRange.appendQueryParameter("start", aimStartTime);
        timeRange.appendQueryParameter("end", aimOverTime);
        HlsMediaSource mediaSource = new HlsMediaSource.Factory(mediaSourceFactory).setExtractorFactory(extractorsFactory).setCompositeSequenceableLoaderFactory(loaderFactory)
                .setLoadErrorHandlingPolicy(new DefaultLoadErrorHandlingPolicy(3)).createMediaSource(MediaItem.fromUri(timeRange.build()));
        // A saved window means seek to the stored point before preparing; the second argument to
        // player.prepare is true only when no resume point was saved.
        boolean haveResumePosition = resumeWindow != -1;
        if (haveResumePosition) {
            player.seekTo(resumeWindow, resumePosition);
        }
        player.prepare(mediaSource, !haveResumePosition, false);
        // Starting a new programme clears the error flag so onPositionDiscontinuity stops saving the
        // position for the old one.
        inErrorState = false;
        fullScreenVideo();
    }

    // recover and update titles
    public static void updateTitles(PlaybackAct act) {
        EpgObj current = act.epgAdapter.getCurEpg();
        EpgObj nextObj = null;
        // Next is looked up only for a current programme while its index plus one is in range.
        if (current != null && act.epgAdapter.getCurEpgIndex() + 1 < act.epgAdapter.getItemCount()) {
            nextObj = act.epgAdapter.getItem(act.epgAdapter.getCurEpgIndex() + 1);
        }
        if (current != null) {
            act.curTitleV.setText(current.getTitle());
            act.curTitleV.setSelected(true);
        }
        if (nextObj != null) {
            act.nextTitleV.setText(nextObj.getTitle());
            act.nextTitleV.setSelected(true);
        }
    }

    // is network available
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        } else {
            NetworkInfo[] info = cm.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    System.out.println("info--->>> " + info[i]);
                    if (NetworkInfo.State.CONNECTED == info[i].getState()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Static reference so background listeners can post to the activity; exitApp nulls both the
     * field and the back reference, and messages arriving afterwards are ignored.
     */
    public static final class MessageHandler extends Handler {
        public PlaybackAct activity;

        /**
         * Built in onCreate on the UI thread, so the default Handler constructor ties it to the
         * main Looper and handleMessage runs on the UI thread.
         */
        public MessageHandler(PlaybackAct act) {
            activity = act;
        }

        @Override
        public final void handleMessage(Message msg) {
            PlaybackAct act = activity;
            if (act == null) {
                return;
            }
            switch (msg.what) {
                // Acts only when the user is logged in and dataReady shows the current load has
                // finished; then the player is shown, both status views are hidden and the lists
                // are filled.
                case 25: // when token available, after getting data update ui
                    if (!UsrInfo.Ins().isLoginOK()) {
                        break;
                    }
                    if (!act.playBackHelper.dataReady.get()) {
                        break;
                    }
                    act.findViewById(R.id.failedV).setVisibility(View.GONE);
                    act.videoPlayer.setVisibility(View.VISIBLE);
                    act.findViewById(R.id.successV).setVisibility(View.GONE);
                    populateFromHelper(act);
                    break;
                case 23:
                    act.loading.setVisibility(View.GONE);
                    break;
                case 24:
                    // Message 24 ends the whole process with exit status 0.
                    System.exit(0);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Only a click on the player view counts: it hides the shadow image and switches to full
     * screen.
     */
    public static final class ClickListener implements View.OnClickListener {
        public PlaybackAct activity;

        public ClickListener(PlaybackAct act) {
            activity = act;
        }

        @Override
        public final void onClick(View v) {
            PlaybackAct act = activity;
            if (act == null) {
                return;
            }
            if (v == act.videoPlayer && act.videoShadow != null) {
                act.videoShadow.setVisibility(View.GONE);
                act.fullScreenVideo();
            }
        }
    }

    /**
     * Every key goes on to normal handling, since onKey returns false in all cases.
     */
    public static final class KeyListener implements View.OnKeyListener {
        public PlaybackAct activity;

        public KeyListener(PlaybackAct act) {
            activity = act;
        }

        @Override
        public final boolean onKey(View v, int keyCode, KeyEvent event) {
            PlaybackAct act = activity;
            if (act == null) {
                return false;
            }

            // key events are not consumed here
            return false;
        }
    }

    /**
     * Callbacks can come from outside the UI thread, so each view change is posted with
     * runOnUiThread. onSuccess refreshes the token, then starts the load, then swaps the status
     * views.
     */
    public static final class ActListener extends OnSimpleActListener {
        public PlaybackAct activity;

        public ActListener(PlaybackAct act) {
            activity = act;
        }

        @Override
        public final void onSuccess() {
            Activity act = activity;
            if (act != null) {
                resumeAfterToken(activity);
                loadData(activity);
                act.runOnUiThread(() -> {
                    // The activity is read again on the UI thread because exitApp can null it
                    // after the runnable is posted.
                    PlaybackAct playbackAct = activity;
                    if (playbackAct == null) {
                        return;
                    }
                    playbackAct.findViewById(R.id.failedV).setVisibility(View.GONE);
                    playbackAct.findViewById(R.id.successV).setVisibility(View.VISIBLE);
                });
            }
        }

        @Override
        public final void onFailed() {
            Activity act = activity;
            if (act != null) {
                act.runOnUiThread(() -> {
                    PlaybackAct playbackAct = activity;
                    if (playbackAct == null) {
                        return;
                    }
                    playbackAct.findViewById(R.id.successV).setVisibility(View.GONE);
                    playbackAct.findViewById(R.id.failedV).setVisibility(View.VISIBLE);
                });
            }
        }

        @Override
        public final void onGetDataOver() {
            MLog.d(TAG, "onGetDataOver");
            if (activity == null) {
                return;
            } // coordinate data updates
            Utils.sendMsg(myHandler, 25);
        }

        @Override
        public final void onToken() {
            PlaybackAct act = activity;
            if (act == null) {
                return;
            }
            resumeAfterToken(act);
        }
    }

    /**
     * Given to WeekAdapter in onCreate; keeps the activity in host.
     */
    public static final class WeekItemListener implements OnAdapterItemListener {
        public PlaybackAct host;

        public WeekItemListener(PlaybackAct act) {
            host = act;
        }
    }

    /**
     * Registered once per player in initPlayer and works on the fields of the enclosing activity.
     */
    public final class PlayerListener implements Player.Listener {
        @Override
        public final void onPositionDiscontinuity(int reason) {
            // Only while an error is pending, so seeks and transitions during normal playback
            // leave the saved point alone.
            if (inErrorState) {
                savePlaybackState();
            }
        }

        @Override
        public final void onTracksChanged(Tracks trackGroups) {
            if (trackGroups != lastSeenTrackGroupArray) {
                // Read once for each new Tracks object; lastSeenTrackGroupArray then holds that
                // object.
                MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
                if (mappedTrackInfo != null) {
                    mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_VIDEO);
                    mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_AUDIO);
                }
                lastSeenTrackGroupArray = trackGroups;
            }
        }

        @Override
        public final void onPlaybackStateChanged(int state) {
            // Ready hides the loading bar and marks playback as started; buffering shows it; other
            // states leave it as it is.
            if (state == Player.STATE_READY) {
                isPlaying = true;
                loading.setVisibility(View.GONE);
            } else if (state == Player.STATE_BUFFERING) {
                loading.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Only a source error walks the cause chain; if any cause is a BehindLiveWindowException the resume point is
         * cleared and the programme prepared again from its default position, otherwise the current point is saved for a later
         * retry.
         */
        @Override
        public final void onPlayerError(PlaybackException error) {
            // Set before any branch so that discontinuities caused by the recovery below also save
            // the position.
            inErrorState = true;
            int type = ((ExoPlaybackException) error).type;
            boolean behindLiveWindow = false;
            if (type == ExoPlaybackException.TYPE_SOURCE) {
                Assertions.checkState(type == ExoPlaybackException.TYPE_SOURCE);
                // a source error caused by falling behind the live window restarts playback
                for (Throwable cause = (IOException) error.getCause(); cause != null; cause = cause.getCause()) {
                    if (cause instanceof BehindLiveWindowException) {
                        behindLiveWindow = true;
                        break;
                    }
                }
            }
            if (behindLiveWindow) {
                clearResumePosition(PlaybackAct.this);
                initPlayer();
                // The player exists already, so the programme is prepared again at its default position.
                player.seekToDefaultPosition();
                player.prepare();
            } else {
                // The saved point makes the next playEpg of the same programme seek back to where
                // the error happened.
                savePlaybackState();
            }
        }
    }

    /**
     * Ignores the three time actions once its activity reference is null; any other action is
     * skipped too.
     */
    public static final class TimeReceiver extends BroadcastReceiver {
        public PlaybackAct activity;

        public TimeReceiver(PlaybackAct act) {
            activity = act;
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            if (activity == null) {
                return;
            }
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_TIME_CHANGED)
                    || action.equals(Intent.ACTION_TIME_TICK)
                    || action.equals(Intent.ACTION_TIMEZONE_CHANGED)) {
                activity.updateClock();
            }
        }
    }

    /**
     * Receives the result of the EpgTask started by loadEpg.
     */
    public static final class EpgListener implements OnEpgListener {
        public PlaybackAct activity;

        public EpgListener(PlaybackAct act) {
            activity = act;
        }

        @Override
        public final void onEpgLoaded(SparseArray<EpgObj> epgs) {
            Activity act = activity;
            if (act != null) {
                // Runs on the UI thread and checks the activity again there, since exitApp may
                // null it before the runnable runs. A null result clears the list.
                act.runOnUiThread(() -> {
                    PlaybackAct playbackAct = activity;
                    if (playbackAct == null) {
                        return;
                    }
                    // SparseArray.valueAt walks keys in ascending order, so programmes appear in
                    // the order of their keys.
                    ArrayList<EpgObj> list = new ArrayList<>();
                    if (epgs != null) {
                        for (int i = 0; i < epgs.size(); i++) list.add(epgs.valueAt(i));
                    }
                    playbackAct.epgAdapter.setNewInstance(list);
                    // The new list starts with no current programme and index 0, and the resume
                    // point is cleared, so the first click on any programme counts as a new one.
                    playbackAct.epgAdapter.setCurEpg(null);
                    playbackAct.epgAdapter.setCurEpgIndex(0);
                    clearResumePosition(playbackAct);
                    playbackAct.loading.setVisibility(View.GONE);
                    updateTitles(playbackAct);
                });
            }
        }
    }
}
