/*
 * Robolectric tests for LiveAct, run against the server started by StandInServer.start, whose host
 * builds the expected stream URLs. setUp stores a current kind, the channel CCTV-5 and an empty
 * favourites list in AppAdapter, so each screen starts on that channel, which is served as stream
 * 3. Most tests first log a new account in, then build the activity through an ActivityController
 * that tearDown ends. They drive it with key events, a fake speech recognizer or the list
 * listeners, and poll with await until the player's data source or a stored value changes.
 */
package com.renbevia.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.GridView;
import android.widget.ListView;

import com.linklib.data.UsrInfo;
import com.linklib.utils.AppAdapter;
import com.models.live.datas.Chal;
import com.renbevia.R;
import com.voiceprj.datas.MeanParser;
import com.widget.media.LiveIjkVideoView;

import helper.PlaybackHelper;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import account.AccountClient;
import standin.StandInServer;
import voice.AppType;

@RunWith(RobolectricTestRunner.class)
public class LiveActTest {
    /**
     * Host returned by StandInServer.start; it is the prefix of every expected stream URL.
     */
    private String host;
    /**
     * Set only by tests that open the screen; tearDown skips it while it is null.
     */
    private ActivityController<LiveAct> controller;
    private LiveAct act;

    /**
     * Runs the queued main-looper tasks and sleeps 10 ms per round, for up to 2000 rounds, so
     * background answers get about 20 seconds; otherwise the test fails with "timed out".
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    @Before
    public void setUp() throws Exception {
        host = StandInServer.start();
        AppAdapter.getInstance().saveStr("CUR-KIND", "\u592e\u89c6");
        AppAdapter.getInstance().saveStr("CUR-CHAL", "CCTV-5");
        AppAdapter.getInstance().saveObj("FAV-LIST", new ArrayList<String>());
    }

    @After
    public void tearDown() {
        if (controller != null) {
            // Pause, stop and destroy in lifecycle order, so the screen does not outlive its test.
            controller.pause().stop().destroy();
        }
    }

    private String playing() {
        LiveIjkVideoView view = act.findViewById(R.id.videoView);
        // Null until the video view has a media player; otherwise the data source that player
        // holds.
        return view.mMediaPlayer == null ? null : view.mMediaPlayer.getDataSource();
    }

    private void awaitPlaying(String id) throws InterruptedException {
        // For id 3 this is host + /live/stream/3.m3u8.
        String url = host + "/live/stream/" + id + ".m3u8";
        await(() -> url.equals(playing()));
    }

    private void press(int keyCode) {
        act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        // Runs only the tasks already due; delayed ones, such as the number-key timer, still wait
        // for idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs a new account in through the hub. */
    private static void logIn() throws Exception {
        // A fresh user on each call, so the wait below cannot be met by an account that an earlier
        // test logged in.
        String user = "live" + System.nanoTime();
        AccountClient.instance().register(RuntimeEnvironment.getApplication(), user, "1234");
        // Both checks are needed, because the login flag alone could still belong to the previous
        // account.
        await(() -> UsrInfo.Ins().isLoginOK() && user.equals(UsrInfo.Ins().getUsrSN()));
    }

    /** A field of the screen that no view shows. */
    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the runtime class, so a field declared in a superclass
        // throws NoSuchFieldException.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** Logs a new account in through the hub, starts the screen and waits for the stored channel. */
    private void startLoggedIn() throws Exception {
        // The login must finish before the screen is built.
        logIn();
        controller = Robolectric.buildActivity(LiveAct.class).setup();
        act = controller.get();
        awaitPlaying("3");
    }

    /** Presses the voice key and answers the recognizer with the words. */
    private void say(String words) {
        // A recognizer activity with the speech action and the default category is registered, so
        // the screen's intent for the voice key resolves.
        ComponentName recognizer = new ComponentName("recognizer", "Recognizer");
        IntentFilter filter = new IntentFilter(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(act.getPackageManager()).addActivityIfNotPresent(recognizer);
        shadowOf(act.getPackageManager()).addIntentFilterForActivity(recognizer, filter);
        press(KeyEvent.KEYCODE_SEARCH);
        ShadowActivity shadow = shadowOf(act);
        // The intent the screen started on the search key; receiveResult then hands the words back
        // to the screen as if the recognizer had answered OK.
        Intent asked = shadow.getNextStartedActivity();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.getAction());
        shadow.receiveResult(asked, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(List.of(words))));
    }

    /** The film names in the shown film result window. */
    private static List<String> filmNames() {
        List<String> names = new ArrayList<>();
        // Every window root is searched, so a grid shown in a dialog or popup window is found as
        // well; a missing or hidden grid adds nothing.
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            GridView grid = root.findViewById(R.id.live_recom_grid);
            for (int i = 0; grid != null && grid.isShown() && i < grid.getAdapter().getCount(); i++) {
                names.add(String.valueOf(grid.getAdapter().getItem(i)));
            }
        }
        return names;
    }

    @Test
    public void spokenFilmTitleListsTheMatchingFilmsByName() throws Exception {
        startLoggedIn();
        // The spoken string is a prefix of all four expected names, and the names must come in the
        // grid adapter's order.
        say("\u5149\u661f");
        await(() -> !filmNames().isEmpty());
        assertEquals(List.of("\u5149\u661f\u57ce", "\u5149\u661f\u6d77", "\u5149\u661f\u8def", "\u5149\u661f\u4e91"), filmNames());
    }

    @Test
    public void openLiveOnTheLiveScreenShowsTheTipAndStartsNothing() throws Exception {
        startLoggedIn();
        say("open live");
        // The screen answers this request with a toast instead of opening anything.
        await(() -> "Live is already open.".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(act).getNextStartedActivity());
        assertTrue(!act.isFinishing());
    }

    @Test
    public void playsStoredChannelAndZapsWithDownAndUp() throws Exception {
        startLoggedIn();
        // Down moves to the channel served as stream 2 and stores its name, CCTV-2, as the current
        // channel; up then returns to stream 3.
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        awaitPlaying("2");
        assertEquals("CCTV-2", AppAdapter.getInstance().getStr("CUR-CHAL"));
        press(KeyEvent.KEYCODE_DPAD_UP);
        awaitPlaying("3");
    }

    @Test
    public void numberKeyPlaysThatChannelOfTheFirstKindAfterThreeSeconds() throws Exception {
        startLoggedIn();
        press(KeyEvent.KEYCODE_6);
        // idleFor advances the looper clock without real waiting: at 2900 ms the old stream still
        // plays, and at 3000 ms the number takes effect.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertEquals(host + "/live/stream/3.m3u8", playing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        awaitPlaying("6");
        // After the switch, the stored current kind is the one checked here, no longer the kind
        // set in setUp.
        assertEquals("\u5168\u90e8", AppAdapter.getInstance().getStr("CUR-KIND"));
    }

    @Test
    public void longPressAddsFavouriteThatTheFavouritesKindHolds() throws Exception {
        startLoggedIn();
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        ListView chals = (ListView) act.getChalListView();
        Chal first = (Chal) chals.getAdapter().getItem(0);
        // The listener is called directly with a freshly made item view for position 0; the await
        // then polls the stored FAV-LIST for the channel's name.
        chals.getOnItemLongClickListener().onItemLongClick(chals,
                chals.getAdapter().getView(0, null, chals), 0, 0);
        await(() -> ((List<?>) AppAdapter.getInstance().getObj("FAV-LIST")).contains(first.getName()));

        ListView kinds = chals.getRootView().findViewById(R.id.lvKinds);
        int fav = 5; // after the five kinds of the server's data
        assertEquals("\u6536\u85cf/Fav", ((com.models.live.datas.Kind) kinds.getAdapter().getItem(fav)).getName());
        // Clicking the favourites kind should fill the channel list with just the one favourite.
        kinds.getOnItemClickListener().onItemClick(kinds, kinds.getAdapter().getView(fav, null, kinds), fav, fav);
        assertEquals(1, chals.getAdapter().getCount());
        assertEquals(first.getName(), ((Chal) chals.getAdapter().getItem(0)).getName());

        // a long press in the favourites list removes it, and the list view is told at once:
        // no UI-thread turn in between, so a layout now would meet the list's new length
        chals.getOnItemLongClickListener().onItemLongClick(chals,
                chals.getAdapter().getView(0, null, chals), 0, 0);
        // This loop only sleeps and never idles the looper, so nothing posted to the UI thread
        // runs before the counts are compared.
        for (int i = 0; i < 2000 && ((List<?>) AppAdapter.getInstance().getObj("FAV-LIST")).contains(first.getName()); i++) {
            Thread.sleep(10);
        }
        assertTrue(((List<?>) AppAdapter.getInstance().getObj("FAV-LIST")).isEmpty());
        // ListView keeps its own item count, which changes only when the list is told of a change;
        // equal counts show it was told.
        assertEquals(chals.getAdapter().getCount(), chals.getCount());
        assertEquals(0, chals.getCount());
    }

    @Test
    public void channelChosenAfterMidnightLoadsTodaysGuide() throws Exception {
        startLoggedIn();
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        ListView chals = (ListView) act.getChalListView();
        assertTrue(chals.isFocused());
        // the screen was opened the day before
        ((Calendar) field(act, "calendar")).add(Calendar.DAY_OF_MONTH, -1);
        // Selecting item 1 while the calendar is a day behind should make the screen fetch the
        // guide for the real current date.
        chals.getOnItemSelectedListener().onItemSelected(chals, chals.getAdapter().getView(1, null, chals), 1, 1);
        Chal chal = (Chal) chals.getAdapter().getItem(1);
        // The guide key is the channel's foreshow value, then an @, then the date written as
        // yyyy.MM.dd.
        String today = new SimpleDateFormat("yyyy.MM.dd").format(new Date());
        PlaybackHelper guides = (PlaybackHelper) field(act, "playBackHelper");
        await(() -> guides.epgMap.containsKey(chal.getForeshow() + "@" + today));
    }

    @Test
    public void recreatedScreenDoesNotReplayTheHandedInChannelNumber() throws Exception {
        logIn();
        Context app = RuntimeEnvironment.getApplication();
        List<Bundle> parsed = new ArrayList<>();
        // Parses the words as a VOD command and collects each message's data bundle on the main
        // looper.
        MeanParser.parse(app, AppType.VOD, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                parsed.add(msg.getData());
            }
        }, List.of("channel 5"));
        await(() -> !parsed.isEmpty());
        controller = Robolectric.buildActivity(LiveAct.class,
                new Intent(app, LiveAct.class).putExtras(parsed.get(0))).setup();
        act = controller.get();
        awaitPlaying("5");
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        // After zapping away, the handed-in number 5 must not be applied again.
        awaitPlaying("4");

        // recreate builds a new activity with the same intent; it must keep playing stream 4 and
        // not go back to 5.
        controller.recreate();
        act = controller.get();
        awaitPlaying("4");
    }

    @Test
    public void withoutLoginEndsWithResultOkAndTheErrorTips() throws Exception {
        // An account that was never registered; the screen is built only after UsrInfo's state has
        // become -1.
        AccountClient.instance().login(RuntimeEnvironment.getApplication(), "nobody" + System.nanoTime(), "0000", true);
        await(() -> UsrInfo.Ins().getState() == -1);
        controller = Robolectric.buildActivity(LiveAct.class).setup();
        act = controller.get();
        await(act::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
        // The error text comes back in the result intent under INFO_KEY.
        assertEquals("Wrong account or password", shadowOf(act).getResultIntent().getStringExtra("INFO_KEY"));
    }
}
