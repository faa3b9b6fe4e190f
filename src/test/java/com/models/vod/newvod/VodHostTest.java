/*
 * Robolectric tests that drive MainActivity through start intents, DPAD and search keys and
 * answered speech-recognizer requests, then check the fragment AppController reports on top, the
 * activity the host started, a toast or the host's own result. setUp must have StandInServer
 * running and a freshly registered user ready before any test calls start, and it loads the kinds
 * into DataRepo first. start builds each activity through its whole lifecycle and keeps the
 * controller for the @After method to tear down. await pumps the main looper while it polls, so
 * callbacks posted from background work get delivered.
 */
package com.models.vod.newvod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.Parcelable;
import android.speech.RecognizerIntent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.linklib.data.UsrInfo;
import com.prinolix.db.datas.VodMovie;
import com.renbevia.R;
import com.renbevia.live.LiveAct;
import com.voiceprj.datas.MeanParser;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import account.AccountClient;
import app.home.HomeFragment;
import app.home.MovieDetailFragment;
import app.home.MoviesFragment;
import app.home.VoiceSearchResultFragment;
import controllers.AppController;
import data.DataRepo;
import standin.StandInServer;
import voice.AppType;
import voice.MeanType;

@RunWith(RobolectricTestRunner.class)
public class VodHostTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private MainActivity host;

    /**
     * Polls at most 2000 times, idling the main looper and sleeping 10 ms each round, so it gives
     * up after roughly 20 s of sleep; the final check turns a timeout into a "timed out" failure,
     * and a condition that already holds returns at once.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        // The nanoTime suffix gives every test its own account name, so registration never meets
        // one left by an earlier test.
        String user = "vod" + System.nanoTime();
        AccountClient.instance().register(app, user, "1234");
        // Checking the serial as well as isInfoOK keeps a login state left from an earlier test
        // from ending the wait.
        await(() -> UsrInfo.Ins().isInfoOK() && user.equals(UsrInfo.Ins().getUsrSN()));
        DataRepo.instance().loadKinds(app);
    }

    private void start(Intent intent) throws Exception {
        intent.setClass(app, MainActivity.class);
        // setup() runs the activity through create, start and resume, and the window focus it gets
        // afterwards lets its views take the focus for the key events the tests send.
        host = (controller = Robolectric.buildActivity(MainActivity.class, intent).setup()).windowFocusChanged(true).get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search for a TextView whose text equals the given string, children in order; the
     * loop condition stops at the first match, and a miss returns null.
     */
    private static View find(View v, String text) {
        View found = v instanceof TextView && text.contentEquals(((TextView) v).getText()) ? v : null;
        for (int i = 0; found == null && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            found = find(((ViewGroup) v).getChildAt(i), text);
        }
        return found;
    }

    /**
     * T is inferred from where the result goes, so the unchecked cast fails, with a
     * ClassCastException, only when the result is stored in a variable of another fragment type.
     */
    private static <T extends androidx.fragment.app.Fragment> T top() {
        return AppController.getInstance().getTopFragment();
    }

    /** Presses the voice key and answers the recognizer with the words; the activity started, if any. */
    private Intent say(String words) throws Exception {
        // Every call starts a new MainActivity, so a test that speaks twice ends with host and
        // controller pointing at the second one.
        start(new Intent().putExtra("fragment_Flag", 0));
        ComponentName recognizer = new ComponentName("recognizer", "Recognizer");
        // The recognizer activity is registered with this filter so the shadow package manager
        // resolves the implicit speech intent that the search key starts.
        IntentFilter filter = new IntentFilter(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(host.getPackageManager()).addActivityIfNotPresent(recognizer);
        shadowOf(host.getPackageManager()).addIntentFilterForActivity(recognizer, filter);
        host.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SEARCH));
        ShadowActivity shadow = shadowOf(host);
        Intent asked = shadow.getNextStartedActivity();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.getAction());
        // The words come back as the only EXTRA_RESULTS entry with RESULT_OK, as a recognizer
        // answers.
        shadow.receiveResult(asked, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(List.of(words))));
        // Peeking leaves the started activity queued, so the get below still returns it; it
        // returns null when the words opened VoiceSearchResultFragment instead.
        await(() -> shadow.peekNextStartedActivity() != null
                || top() instanceof VoiceSearchResultFragment);
        return shadow.getNextStartedActivity();
    }

    @After
    public void destroyActivity() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void homeShowsServerKindsAndKindTileOpensItsMovies() throws Exception {
        start(new Intent().putExtra("fragment_Flag", 0));
        HomeFragment home = top();
        // The grid fills only once the kinds arrive, so the test waits for two of them before
        // looking for the "Series" tile.
        await(() -> find(home.gridView, "Movies") != null && find(home.gridView, "Classics") != null);
        View tile = find(home.gridView, "Series");
        // The label need not take the focus itself, so the loop climbs to the first ancestor that
        // accepts it.
        while (!tile.requestFocus()) {
            tile = (View) tile.getParent();
        }
        shadowOf(Looper.getMainLooper()).idle();
        // A DPAD_CENTER down and up pair, as a remote's OK key sends, selects the focused tile.
        host.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        host.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
        await(() -> top() instanceof MoviesFragment);
        MoviesFragment movies = top();
        assertEquals("电视剧", movies.currentKind.getName());
    }

    @Test
    public void movieExtraOpensItsDetailScreen() throws Exception {
        VodMovie movie = new VodMovie();
        movie.setVodId(2);
        movie.setTitle("海江城");
        // The cast picks the Parcelable overload of putExtra; with this extra the activity opens
        // MovieDetailFragment for that movie.
        start(new Intent().putExtra(app.getString(R.string.vod_info), (Parcelable) movie));
        MovieDetailFragment detail = top();
        assertEquals(2, detail.movie.getVodId());
    }

    @Test
    public void openLiveAndChannelNumberStartLiveAct() throws Exception {
        assertEquals(LiveAct.class.getName(), say("open live").getComponent().getClassName());
        Intent started = say("channel 5");
        assertEquals(LiveAct.class.getName(), started.getComponent().getClassName());
        // The parsed meaning travels to LiveAct as an extra, and "channel 5" must have parsed to
        // item index 5.
        MeanParser mean = started.getParcelableExtra(host.getString(R.string.result_mean_parser));
        assertEquals(5, mean.getItemIndex());
    }

    @Test
    public void movieTitleOpensVoiceResults() throws Exception {
        assertEquals(null, say("光星"));
        VoiceSearchResultFragment results = top();
        assertEquals("光星", results.keyword.get());
    }

    @Test
    public void handedOnSpeechResultIsHandledOnceTheListIsUp() throws Exception {
        // A meaning handed over as if LIVE had parsed "open vod" and asked to jump to VOD; the
        // test expects the toast, a filled MoviesFragment list and no activity started.
        MeanParser mean = new MeanParser("open vod", AppType.LIVE);
        mean.setMeanType(MeanType.MEAN_OPEN);
        mean.setJumpAppName("VOD");
        start(new Intent().putExtra(app.getString(R.string.result_mean_parser), mean));
        await(() -> "VOD is already open.".equals(ShadowToast.getTextOfLatestToast()));
        MoviesFragment movies = top();
        assertTrue(movies.movieItemAdapter.size() > 0);
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void withoutLoginEndsWithOkAndErrorTips() throws Exception {
        // This login is meant to fail: the account was never registered, and the wait is for state
        // -1 rather than for a login.
        AccountClient.instance().login(app, "nobody", "0000", true);
        await(() -> UsrInfo.Ins().getState() == -1);
        start(new Intent().putExtra("fragment_Flag", 0));
        // Without a login the activity finishes at once, handing RESULT_OK and the error text
        // under INFO_KEY back to its caller.
        assertTrue(host.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(host).getResultCode());
        assertEquals("Wrong account or password", shadowOf(host).getResultIntent().getStringExtra("INFO_KEY"));
    }
}
