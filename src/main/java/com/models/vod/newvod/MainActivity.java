/*
 * Hosts the VOD screens as fragments and picks the first one in onCreate from the launching
 * intent: a VODKind opens a movie list, a VodMovie opens its detail page, and otherwise an integer
 * flag decides. Voice results, tips, account failures and hand-offs to other apps all pass through
 * MainHandler, keyed by message codes 24, 84, 85, 87 and 88. Speech meanings either open a detail
 * or search-result fragment here, or go through jumpToOtherApp and handleAppLunch to start another
 * activity. The account listener is created and registered in onStart, removed through
 * unregisterActListener and detached in exitApp; onFocusChanged reports account state through it.
 */
package com.models.vod.newvod;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.linklib.data.UsrInfo;
import com.linklib.listeners.OnSimpleActListener;
import com.linklib.utils.AppAdapter;
import com.linklib.utils.MLog;
import com.linklib.utils.Utils;
import com.models.vod.datas.VODKind;
import com.prinolix.db.datas.VodKind;
import com.prinolix.db.datas.VodMovie;
import com.prinolix.helpers.KindHelper;
import com.renbevia.BaseActivity;
import com.renbevia.live.LiveAct;
import com.renbevia.playback.PlaybackAct;
import com.utils.AppMain;
import com.views.MGlideModule;
import com.voiceprj.datas.MeanParser;
import com.voiceprj.db.datas.TitleData;
import com.widget.subtitle.utils.SubStorager;
import com.widget.subtitle.widget.utils.SubHelper;

import java.util.List;
import java.util.Objects;

import account.AccountClient;
import app.base.BaseFragment;
import app.home.VoiceSearchResultFragment;
import tips.TipManager;
import voice.AppType;
import voice.MeanType;
import app.home.HomeFragment;
import app.home.MoviesFragment;
import app.home.MovieDetailFragment;
import app.home.SearchFragment;
import app.home.RecommendFragment;
import controllers.AppController;

public class MainActivity extends BaseActivity {
    /**
     * Flag value 0, which onCreate maps to HomeFragment.
     */
    public static final int DEFAULT_FLAG = 0;
    private static final String TAG = "Vod/Main";
    private View contentV;
    /**
     * Copied from execStoped in onStart; when set, the next focus gain skips the account check
     * once.
     */
    private boolean isBackagegroud;
    /**
     * Read only in onCreate, where a missing intent extra gives 2.
     */
    private Integer fragmentFlag = null;
    private  MainActivity.MainHandler mHandler;
    private  MainActivity.ActListener mOnActListener;
    /**
     * Extras saved under flag 2, replayed as a speech result by message 85; cleared after that
     * replay or when a voice result opens a detail page.
     */
    private Bundle othAppBundle;

    /**
     * Holds a public back-reference that exitApp clears, so a failure reported after exit posts
     * nothing.
     */
    public static final class ActListener extends OnSimpleActListener {
        public MainActivity activity;

        public ActListener(MainActivity mainAct) {
            this.activity = mainAct;
        }

        @Override
        public final void onFailed() {
            MainActivity mainAct = this.activity;
            if (mainAct != null) {
                // Message 24 makes the handler close the whole host with the user info error tip
                // as its result.
                Utils.sendMsg(MainActivity.getHandler(mainAct), 24);
            }
        }
    }

    public static final class MainHandler extends Handler {
        public MainActivity activity;

        public MainHandler(MainActivity mainAct) {
            this.activity = mainAct;
        }

        @Override
        public final void handleMessage(Message msg) {
            MeanParser meanParser = null;
            MainActivity mainAct = this.activity;
            // With no activity attached, every message is dropped.
            if (mainAct == null) {
                return;
            }
            int what = msg.what;
            if (what == 24) {
                int count = mainAct.getSupportFragmentManager().getBackStackEntryCount();
                // pop the back stack down to a single entry
                while (count > 1) {
                    this.activity.getSupportFragmentManager().popBackStack();
                    count--;
                }
                // The result intent carries the error tips under "INFO_KEY" with code -1, which is
                // Activity.RESULT_OK.
                Intent intent = new Intent();
                intent.putExtra("INFO_KEY", UsrInfo.Ins().getErrTips());
                this.activity.setResult(-1, intent);
                this.activity.releaseAll();
                this.activity.exitActivity();
            } else if (what != 84) {
                if (what == 85) {
                    if (MainActivity.getOthAppBundle(this.activity) != null) {
                        // The saved bundle is re-sent as 84 so it follows the normal speech path;
                        // clearing it afterwards stops a second 85 from replaying it.
                        Utils.sendMsg(this, MainActivity.getOthAppBundle(this.activity), 84);
                        MainActivity.clearOthAppBundle(this.activity);
                    }
                } else if (what == 87) {
                    Bundle data = msg.getData();
                    // The tip is read under the key held in the default_str resource; a missing
                    // bundle or empty text shows nothing.
                    String tip = "";
                    if (data != null) {
                        tip = data.getString(AppMain.res().getString(R.string.default_str));
                    }
                    if (!TextUtils.isEmpty(tip)) {
                        TipManager.getInstance().showTip(tip);
                    }
                } else if (what == 88) {
                    Bundle data = msg.getData();
                    if (data != null) {
                        // When the message has no data, meanParser stays null and no jump happens.
                        meanParser = data.getParcelable(this.activity.getString(R.string.result_mean_parser));
                    }
                    if (meanParser != null) {
                        this.activity.jumpToOtherApp(meanParser, data);
                    }
                }
            } else {
                MainActivity.handleSpeechResult(this.activity, msg.getData());
            }
        }
    }

    /**
     * A null bundle does nothing, and a missing parser or MEAN_UNKNOWN shows the not-supported
     * tip. Otherwise routing is by MeanType ordinal, so reordering that enum changes behavior: 3
     * jumps with the parser's own app name, 4 forces "LIVE", 6 shows the unsupported tip, 2 opens
     * detail or search screens, and other ordinals do nothing.
     */
    public static void handleSpeechResult(MainActivity activity, Bundle bundle) {
        MeanType meanType = null;
        MLog.d(TAG, "SPEECH_LIB_RESULT " + bundle);
        if (bundle != null) {
            MeanParser meanParser = bundle.getParcelable(activity.getString(R.string.result_mean_parser));
            if (meanParser != null) {
                meanType = meanParser.getMeanType();
            }
            if (meanType != null && !meanType.equals(MeanType.MEAN_UNKNOWN)) {
                int ordinal = meanType.ordinal();
                if (ordinal != 2) {
                    if (ordinal == 3) {
                        activity.jumpToOtherApp(meanParser, bundle);
                        return;
                    } else if (ordinal == 4) {
                        // The jump name is changed on the parser itself, because handleAppLunch
                        // reads it from there.
                        meanParser.setJumpAppName("LIVE");
                        activity.jumpToOtherApp(meanParser, bundle);
                        return;
                    } else if (ordinal == 6) {
                        TipManager.getInstance().showTip(activity.getString(R.string.mean_unsupported));
                    }
                } else {
                    // Ordinal 2: when title data is present, its detail page opens. Otherwise an
                    // open VoiceSearchResultFragment is updated in place, a new one is pushed, or nothing
                    // happens while a search fragment is on top.
                    BaseFragment topFragment = AppController.getInstance().getTopFragment();

                    TitleData titleData = bundle.getParcelable(activity.getString(R.string.title_info));
                    if (titleData != null) {
                        VodMovie movie = new VodMovie();
                        movie.setTitle(titleData.getSrcText());
                        movie.setVodId(titleData.getMid());
                        movie.setImg(titleData.getImg());
                        // The tip goes out as message 87, so it appears from the handler instead
                        // of within this call.
                        Bundle tipData = new Bundle();
                        tipData.putString(AppMain.res().getString(R.string.default_str), AppMain.res().getString(R.string.temp_vod_name, movie.getTitle()));
                        Utils.sendMsg(activity.mHandler, tipData, 87);
                        activity.changeFragment(new MovieDetailFragment(movie));
                        // Dropping the saved launch bundle stops a later message 85 from replaying
                        // it over the detail page just opened.
                        activity.othAppBundle = null;
                        return;
                    } else if (!(topFragment instanceof SearchFragment)) {
                        if (topFragment instanceof VoiceSearchResultFragment) {
                            ((VoiceSearchResultFragment) topFragment).updateMean(meanParser);
                            return;
                        }
                        // A fresh result screen gets the parser's keyword and false as its second
                        // argument.
                        activity.changeFragment(new VoiceSearchResultFragment(meanParser.getKeyword(), false));
                        return;
                    }
                }
            } else {
                TipManager.getInstance().showTip(activity.getString(R.string.mean_not_support));
            }
        }
    }

    /**
     * In mode 1 the controller is released first. AppType.valueOf throws on a null or unknown
     * name, and a failed activity start also throws; both are caught and give false, which
     * jumpToOtherApp reports as not installed. Ordinal 1 starts LiveAct, 2 starts a new
     * MainActivity with the bundle, 3 starts PlaybackAct, and any other ordinal returns true
     * without starting anything.
     */
    @Override
    public boolean handleAppLunch(MeanParser meanParser, Bundle bundle) {
        try {
            if (AppController.getInstance().mode == 1) {
                AppController.getInstance().release(this);
            }
            int ordinal =  AppType.valueOf(meanParser.getJumpAppName()).ordinal();
            if (ordinal == 1) {
                startActivityWithBundle(LiveAct.class, bundle);
                return true;
            } else if (ordinal != 2) {
                if (ordinal != 3) {
                    return true;
                }
                startActivityWithBundle(PlaybackAct.class, bundle);
                return true;
            } else {
                Objects.toString(bundle.getParcelable(getString(R.string.result_mean_parser)));
                startActivityWithBundle(MainActivity.class, bundle);
                return true;
            }
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public final void exitApp() {
        // Releases the controller and both subtitle singletons before detaching the listener, then
        // finishes.
        AppController.getInstance().release(this);
        SubStorager.Ins().release();
        SubHelper.Ins().release();
        MainActivity.ActListener listener = this.mOnActListener;
        if (listener != null) {
            // With activity cleared, a late onFailed on this listener becomes a no-op.
            listener.activity = null;
            this.mOnActListener = null;
        }
        finish();
    }

    @Override
    public final void onFocusChanged(boolean focused) {
        // Only a focus gain that does not follow a stop checks the account: valid info calls
        // onSuccess, otherwise onFailed posts message 24, which closes the host.
        if (focused && !this.isBackagegroud) {
            if (UsrInfo.Ins().isInfoOK()) {
                this.mOnActListener.onSuccess();
            } else {
                this.mOnActListener.onFailed();
            }
        }
        // Reset on every focus change, so a stop suppresses at most one check.
        this.isBackagegroud = false;
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Recognized phrases go to TipManager with the VOD app type and this handler; results
            // for other request codes, including code 0 from startActivityWithBundle, are ignored
            // here.
            case TipManager.REQUEST_CODE:
                if (data != null) {
                    TipManager.getInstance().parseResults(this, AppType.VOD, this.mHandler, data.getStringArrayListExtra("android.speech.extra.RESULTS"));
                    return;
                }
                return;
            default:
                return;
        }
    }

    @Override
    public void onBackPressed() {
        BaseFragment topFragment = AppController.getInstance().getTopFragment();
        // On a full-screen detail page, back first closes any open menu or popup via
        // MSG_CLOSE_PANELS; with none shown it restores the player and detail view and leaves full
        // screen. In both cases the key is consumed.
        if (topFragment instanceof MovieDetailFragment) {
            MovieDetailFragment detailFragment = (MovieDetailFragment) topFragment;
            if (detailFragment.isFullScreen) {
                if (!detailFragment.menuView.isShown() && !detailFragment.popupView.isShown()) {
                    detailFragment.playerView.setVisible(true);
                    detailFragment.exitFullScreen();
                    detailFragment.detailView.setVisibility(View.VISIBLE);
                } else {
                    Utils.sendMsg(detailFragment.handler, MovieDetailFragment.MSG_CLOSE_PANELS);
                }
                return;
            }
        }
        // Back on the first screen leaves the host instead of showing an empty one.
        if (getSupportFragmentManager().getBackStackEntryCount() <= 1) {
            releaseAll();
            exitActivity();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display awake for as long as this window is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_lay_main);
        enableAutoStart(false);
        execDNS(false);
        View view = findViewById(android.R.id.content);
        this.contentV = view;
        // Walks from the content view up through its View ancestors, clearing each background, and
        // stops at the first parent that is not a View.
        while (view != null) {
            view.setBackgroundResource(0);
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        this.mHandler = new MainActivity.MainHandler(this);

        setMsgHandler(this.mHandler);
        Intent intent = getIntent();
        Parcelable parcelableExtra = null;
        // Without an intent, fragmentFlag stays null.
        if (intent != null) {
            // The vod_info extra decides the first screen; it wins over fragment_Flag.
            parcelableExtra = intent.getParcelableExtra(getString(R.string.vod_info));
            this.fragmentFlag = Integer.valueOf(intent.getIntExtra("fragment_Flag", 2));
        }
        if (parcelableExtra instanceof VODKind) {
            VODKind vodKind = (VODKind) parcelableExtra;
            int kid = vodKind.getKid();
            // A pid of 2147483646 opens the same MoviesFragment as the generic path below, while a
            // kid of 2147483645 opens recommendations instead.
            if (vodKind.getPid() == 2147483646) {
                MoviesFragment kindMovieFragment = new MoviesFragment(kindOf(vodKind), null);
                super.changeFragment(kindMovieFragment);
            } else if (kid == 2147483645) {
                super.changeFragment(new RecommendFragment());
            } else {
                super.changeFragment(new MoviesFragment(kindOf(vodKind), null));
            }
        } else if (parcelableExtra instanceof VodMovie) {
            VodMovie movie = (VodMovie) parcelableExtra;
            MovieDetailFragment detailFragment = new MovieDetailFragment(movie);

            changeFragment(detailFragment);
        } else {
            // Flags 0 and 1 both open HomeFragment; any value other than 0, 1 or 2 opens nothing.
            int flag = this.fragmentFlag.intValue();
            if (flag != 2) {
                if (flag != 0) {
                    if (flag == 1) {
                        super.changeFragment(new HomeFragment());
                    }
                } else {
                    super.changeFragment(new HomeFragment());
                }
            } else {
                // Before the first login no kind is stored: no list opens, and the login check ends
                // the host.
                VodKind firstKind = kindOf(null);
                if (firstKind != null) {
                    super.changeFragment(new MoviesFragment(firstKind, null));
                }
                // These extras are kept so message 85 can later replay them as a speech result.
                this.othAppBundle = intent.getExtras();
            }
        }
        // The listener is registered in onStart, paired with its removal in the stop hook.
        MGlideModule.setup(AppMain.ctx(), AccountClient.getInstance());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // Key codes 1, 82, 84 and 217 start voice input. In mode 1, code 4 releases and exits
        // instead of the default handling; every other path still reaches it.
        if (keyCode != KeyEvent.KEYCODE_SOFT_LEFT) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (AppController.getInstance().mode == 1) {
                    releaseAll();
                    exitActivity();
                    return true;
                }
                return super.onKeyDown(keyCode, keyEvent);
            } else if (keyCode != KeyEvent.KEYCODE_MENU && keyCode != KeyEvent.KEYCODE_SEARCH && keyCode != 217) {
                return super.onKeyDown(keyCode, keyEvent);
            }
        }
        // With voice enabled, any current listening stops before a new session starts with the
        // prompt; otherwise a hint explains speech mode. Either way the key still reaches the
        // default handling.
        if (TipManager.getInstance().isVoiceEnabled()) {
            TipManager.getInstance().stopListening();
            TipManager.getInstance().startListening(this, AppAdapter.getInstance().getStr(getString(R.string.English_sub_undrstd_ask_ai)));
        } else {
            TipManager.getInstance().showTip(getString(R.string.hint_speech_mode));
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    @Override
    public final void onPause() {
        super.onPause();
        // fragmentFlag is only read in onCreate, so clearing it does not affect the fragment
        // already shown.
        this.fragmentFlag = null;
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    @Override
    public final void onStart() {
        // Takes execStoped as it stands before super.onStart runs; onFocusChanged then uses it
        // once.
        this.isBackagegroud = this.execStoped;
        super.onStart();
        MGlideModule.setPaused(false);
        SubStorager.Ins().init(getApplicationContext());
        SubHelper.Ins().startInitSubCfg(getApplicationContext());
        // Each start creates and registers a fresh listener; unregisterActListener removes
        // whichever one is current.
        this.mOnActListener = new MainActivity.ActListener(this);
        AccountClient.getInstance().addActListener(this.mOnActListener);
    }

    /**
     * Does nothing when both name and package are empty. A name with no package is looked up in
     * the app array: for an entry "X-p.q-Y" and name X, the package becomes p.q and the shown
     * label Y; the first match wins, and with no match the package stays empty and the method
     * returns silently.
     */
    public final void jumpToOtherApp(MeanParser meanParser, Bundle bundle) {
        String jumpAppName = meanParser.getJumpAppName();
        String jumpAppPck = meanParser.getJumpAppPck();

        if (!TextUtils.isEmpty(jumpAppName) || !TextUtils.isEmpty(jumpAppPck)) {
            if (!TextUtils.isEmpty(jumpAppName) && TextUtils.isEmpty(jumpAppPck)) {
                String[] entries = AppMain.res().getStringArray(R.array.app_name_package_arr);

                // entries are "name-package-label"
                int length = entries.length;
                for (int i = 0; i < length; i++) {
                    String[] parts = entries[i].split("-");
                    if (parts[0].equals(jumpAppName)) {
                        jumpAppPck = parts[1];
                        jumpAppName = parts[2];
                        break;
                    }
                }
            }
            if (!TextUtils.isEmpty(jumpAppPck)) {
                // Compares against this class's Java package; a match only shows a hint and
                // launches nothing.
                if (jumpAppPck.equals(getClass().getPackage().getName())) {
                    TipManager.getInstance().showTip(getString(R.string.hint_to_current_app,jumpAppName));
                    return;
                }
                if (!TextUtils.isEmpty(jumpAppName)) {
                    TipManager.getInstance().showTip(getString(R.string.recognised_lunch_app, jumpAppName));
                }
                // handleAppLunch reads the parser's jump name again, not the label resolved here,
                // so the lookup only shapes the tips and the self-check.
                if (handleAppLunch(meanParser, bundle)) {
                    if (TextUtils.isEmpty(jumpAppName)) {
                        TipManager.getInstance().showTip(getString(R.string.lunch_app_success));
                        return;
                    } else {
                        return;
                    }
                } else if (!TextUtils.isEmpty(jumpAppName)) {
                    TipManager.getInstance().showTip(getString(R.string.App_not_installed,jumpAppName));
                    return;
                } else {
                    return;
                }
            } else {
                return;
            }
        }
    }

    /**
     * Every start uses request code 0, and onActivityResult takes no action for it.
     */
    public final void startActivityWithBundle(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(this, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivityForResult(intent, 0);
    }

    @Override
    public final void unregisterActListener() {
        AccountClient.getInstance().delActListener(this.mOnActListener);
    }

    /**
     * Static accessors let the nested handler and listener reach private state.
     */
    public static Bundle getOthAppBundle(MainActivity activity) {
        return activity.othAppBundle;
    }

    public static void clearOthAppBundle(MainActivity activity) {
        activity.othAppBundle = null;
    }

    public static MainActivity.MainHandler getHandler(MainActivity activity) {
        return activity.mHandler;
    }

    /**
     * The kind a VODKind names, by name; the first kind when it names none.
     */
    private static VodKind kindOf(VODKind vodKind) {
        // Matches by name only, so the first stored kind with an equal name wins even when its ids
        // differ. A null VODKind or no match returns the first kind, and an empty list returns
        // null.
        List<VodKind> kinds = KindHelper.Ins().getPKinds();
        for (VodKind kind : kinds) {
            if (vodKind != null && kind.getName().equals(vodKind.getName())) {
                return kind;
            }
        }
        return kinds.isEmpty() ? null : kinds.get(0);
    }
}
