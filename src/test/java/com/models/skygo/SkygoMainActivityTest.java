/*
 * Tests the skygo layout of MainActivity against accounts created through AccountClient. Before
 * the activity starts, signIn either completes a fresh registration or leaves the user with a
 * failed login, and start then gives the activity window focus. A logged-in activity fills four
 * movie slots and six kind tabs. The tests compare these with the recommend API and the kind
 * database, or click them and read the fragment that then sits in fragment_container. Without a
 * login, the activity must finish and return the error text as its result.
 */
package com.models.skygo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.linklib.data.UsrInfo;
import com.linklib.utils.HostUtil;
import com.prinolix.db.cls.VodTagDBMgr;
import com.prinolix.db.datas.VodMovie;
import com.prinolix.parsers.MovieTagParser;
import com.renbevia.R;

import java.util.HashMap;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import account.AccountClient;
import app.home.MovieDetailFragment;
import app.home.MoviesFragment;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SkygoMainActivityTest {
    /**
     * TABS, SLOTS and NAMES are in display order, and SLOTS[i] and NAMES[i] belong to the same
     * movie.
     */
    private static final int[] TABS = {R.id.skygo_type_tab1, R.id.skygo_type_tab2, R.id.skygo_type_tab3,
            R.id.skygo_type_tab4, R.id.skygo_type_tab5, R.id.skygo_type_tab6};
    private static final int[] SLOTS = {R.id.skygo_movie_root1, R.id.skygo_movie_root2,
            R.id.skygo_movie_root3, R.id.skygo_movie_root4};
    private static final int[] NAMES = {R.id.skygo_movie_name1, R.id.skygo_movie_name2,
            R.id.skygo_movie_name3, R.id.skygo_movie_name4};

    /**
     * Polls up to 2000 times, idling the main looper and sleeping 10 ms on each pass, then fails
     * with "timed out" if the condition still does not hold.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Registers a new account, or tries a wrong password for it, through the hub. */
    private static void signIn(boolean ok) throws Exception {
        AccountClient hub = AccountClient.instance();
        // The nanoTime suffix makes each user new, and the wait also checks the serial number so
        // that an earlier test's login cannot satisfy it.
        String user = "sky" + System.nanoTime();
        hub.register(RuntimeEnvironment.getApplication(), user, "1234");
        await(() -> UsrInfo.Ins().isLoginOK() && user.equals(UsrInfo.Ins().getUsrSN()));
        if (!ok) {
            // A second login with a wrong password must drive the user's state to -1 before the
            // activity starts.
            hub.login(RuntimeEnvironment.getApplication(), user, "0000", true);
            await(() -> UsrInfo.Ins().getState() == -1);
        }
    }

    /** Starts the activity and gives it the window focus, where the base reports the login state. */
    private static ActivityController<MainActivity> controller;
    /**
     * The controller is kept static so teardown can destroy whichever activity the last test
     * started.
     */
    private static MainActivity start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.windowFocusChanged(true);
        return controller.get();
    }

    /**
     * Waits until fragment_container holds any fragment; callers then cast it to the type they
     * expect, and the cast throws if another screen is on top.
     */
    private static Object top(MainActivity activity) throws InterruptedException {
        await(() -> activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) != null);
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static MainActivity startLoggedIn() throws Exception {
        signIn(true);
        MainActivity activity = start();
        // Waiting for the fourth slot's tag gives the movies time to bind before the tests read
        // the slots and their names.
        await(() -> activity.findViewById(SLOTS[3]).getTag() != null);
        return activity;
    }

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
    }

    @After
    public void destroyActivity() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void loggedInShowsServersFourMoviesAndKindTabs() throws Exception {
        MainActivity activity = startLoggedIn();
        // Fetches the same recommend list from the current vod host, so the first four parsed
        // titles must appear in the four name views in order.
        JsonArray recommended = MovieTagParser.parseItemJsonArr(AccountClient.httpGet(
                HostUtil.Ins().getCurVodHost() + "/api/recommend", new HashMap<>()));
        for (int i = 0; i < 4; i++) {
            String title = MovieTagParser.parseMovie(recommended.get(i), null).getTitle();
            assertEquals(title, ((TextView) activity.findViewById(NAMES[i])).getText().toString());
        }
        assertEquals(View.GONE, activity.findViewById(R.id.skygo_no_data_view).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.skygo_logined_layout).getVisibility());
        for (int tab : TABS) {
            View v = activity.findViewById(tab);
            assertEquals(View.VISIBLE, v.getVisibility());
            // Each tab's tag is a type id that must resolve to a kind stored in VodTagDBMgr.
            assertNotNull(VodTagDBMgr.Ins().queryKindForTypeId(String.valueOf(v.getTag())));
        }
    }

    @Test
    public void tabOpensThatKindsMovies() throws Exception {
        MainActivity activity = startLoggedIn();
        // The second tab opens MoviesFragment for type id "2" with selectedKindIndex 1, the
        // zero-based index of that tab.
        activity.findViewById(R.id.skygo_type_tab2).performClick();
        MoviesFragment movies = (MoviesFragment) top(activity);
        assertEquals("2", movies.currentKind.getTypeId());
        await(() -> movies.movieItemAdapter.size() > 0);
        assertEquals(1, movies.selectedKindIndex.get());
    }

    @Test
    public void slotOpensMovieDetail() throws Exception {
        MainActivity activity = startLoggedIn();
        View slot = activity.findViewById(SLOTS[1]);
        // The slot's tag is the VodMovie it shows, and the detail screen must open for that movie.
        slot.performClick();
        MovieDetailFragment detail = (MovieDetailFragment) top(activity);
        assertEquals(((VodMovie) slot.getTag()).getTitle(), detail.movie.getTitle());
    }

    @Test
    public void withoutLoginEndsOkWithErrorTips() throws Exception {
        signIn(false);
        MainActivity activity = start();
        // The activity finishes by itself, and the error tips set by the failed login come back as
        // the INFO_KEY extra with RESULT_OK.
        await(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(UsrInfo.Ins().getErrTips(), shadowOf(activity).getResultIntent().getStringExtra("INFO_KEY"));
        assertEquals("Wrong account or password", UsrInfo.Ins().getErrTips());
    }
}
