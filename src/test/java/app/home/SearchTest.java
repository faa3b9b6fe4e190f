/*
 * Drives the search screens of MainActivity under Robolectric for a user who registers a fresh
 * account and reaches MenuFragment before every test. Each test opens a screen with a click or a
 * recognizer result. It then polls with await until the fragment's disposables settle, and reads
 * the fragment's fields directly to check keywords, result ids, page counts and empty-state
 * visibility. Setup and teardown share the AppAdapter preferences, so teardown clears the flag
 * that setup saved before it destroys the activity.
 */
package app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.view.KeyEvent;
import android.view.View;

import com.linklib.data.UsrInfo;
import com.linklib.utils.AppAdapter;
import com.prinolix.db.datas.VodMovie;
import com.renbevia.MainActivity;
import com.renbevia.R;

import java.time.Duration;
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

import account.AccountClient;
import androidx.leanback.widget.ObjectAdapter;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    private MainActivity activity;
    private ActivityController<MainActivity> controller;

    /**
     * Polls up to 2000 times, idling the main looper so posted work runs and sleeping 10 ms
     * between checks, which gives background work about 20 seconds. If the condition is still
     * false after that, the test fails with "timed out".
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /**
     * Returns the fragment now in fragment_container, or null before the first one is added;
     * callers test it with instanceof, which is false on null.
     */
    private Object screen() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /**
     * Collects each row's vod id in adapter order; every row must be a VodMovie or the cast
     * throws.
     */
    private static List<Integer> ids(ObjectAdapter rows) {
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < rows.size(); i++) {
            ids.add(((VodMovie) rows.get(i)).getVodId());
        }
        return ids;
    }

    /** A logged-in user on the menu screen (mode 2 stored), as the app starts for them. */
    @Before
    public void toMenu() throws Exception {
        StandInServer.start();
        AppAdapter.getInstance().saveB("app_ui_preferences", true);
        AppAdapter.getInstance().saveInt(RuntimeEnvironment.getApplication().getString(R.string.ui_mode_key), 2);
        UsrInfo.Ins().setState(-9); // logged out until the new account's login is done
        // The System.nanoTime() suffix makes every run register a new account, and login must
        // finish before the activity is built so that it starts for a logged-in user.
        AccountClient.instance().register(RuntimeEnvironment.getApplication(), "finder" + System.nanoTime(), "2580");
        await(() -> UsrInfo.Ins().isLoginOK());
        // setup() runs create through resume and the window focus change follows; the controller
        // is kept so teardown can destroy the activity.
        activity = (controller = Robolectric.buildActivity(MainActivity.class).setup()).windowFocusChanged(true).get();
        await(() -> screen() instanceof MenuFragment);
    }

    @After
    public void forgetMode() {
        AppAdapter.getInstance().saveB("app_ui_preferences", false); // the next login asks again
        controller.pause().stop().destroy();
    }

    /**
     * Clicks the menu's search entry, then waits in two stages. It first waits for SearchFragment
     * with loadDisposable set, because the second wait dereferences it, and then for that load to
     * end with no search running and keyword keys in wideGrid.
     */
    private SearchFragment openSearch() throws Exception {
        activity.findViewById(R.id.search_layout).performClick();
        await(() -> screen() instanceof SearchFragment && ((SearchFragment) screen()).loadDisposable != null);
        SearchFragment search = (SearchFragment) screen();
        // the keyword tabs are in and the tab's clearing of the field has run
        await(() -> search.loadDisposable.isDisposed() && search.searchDisposable == null
                && search.wideGrid.getChildCount() > 0);
        return search;
    }

    /** Presses the keyword's key on the on-screen pad, or else types it into the field. */
    private void search(SearchFragment search, String keyword) throws Exception {
        View key = search.wideGrid.findViewWithTag(keyword);
        if (key != null) {
            key.performClick();
        } else {
            search.searchInput.append(keyword);
        }
        // A search counts as over once searchDisposable has been cleared and the loading view is
        // no longer shown.
        await(() -> search.searchDisposable == null && search.loadingView.getVisibility() != View.VISIBLE);
    }

    @Test
    public void typedKeywordFindsMoviesAndNextPageLoads() throws Exception {
        SearchFragment search = openSearch();
        // "L" is stored as the keyword "l". The first page holds 16 of the 20 matches, so one more
        // page of 4 remains.
        search(search, "L");
        assertEquals("l", search.searchParams.keyword);
        assertEquals(16, search.movieRows.size());
        assertEquals(20, search.searchParams.totalCount);
        assertEquals(View.GONE, search.rootView.findViewById(R.id.search_no_result).getVisibility());

        // D-pad down through the rows: on the page's last row the next page loads below it
        await(() -> search.narrowGrid.getChildCount() > 0);
        search.narrowGrid.getChildAt(0).requestFocus();
        // Presses at most four keys and stops as soon as the second page begins to arrive; each
        // press idles one simulated second so the scroll, and any load it starts, can run.
        for (int row = 0; row < 4 && search.movieRows.size() == 16; row++) {
            // through the window's view root, as a remote's key arrives: it also moves the focus
            activity.getWindow().getDecorView().getViewRootImpl()
                    .dispatchInputEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the grid scrolls
            await(() -> search.searchDisposable == null);
        }
        await(() -> search.movieRows.size() == 20 && search.searchDisposable == null); // page 2 after page 1
        // Indexes 15 and 16 are the last row of page one and the first row of page two, so ids 48
        // then 50 show that page two was appended after page one rather than replacing it.
        assertEquals(List.of(48, 50), ids(search.movieRows).subList(15, 17));
    }

    @Test
    public void keywordWithoutMatchShowsEmptyState() throws Exception {
        SearchFragment search = openSearch();
        search(search, "K");
        assertEquals(0, search.movieRows.size());
        assertEquals(View.VISIBLE, search.rootView.findViewById(R.id.search_no_result).getVisibility());
    }

    @Test
    public void traditionalKeywordFindsSimplifiedTitle() throws Exception {
        SearchFragment search = openSearch();
        // The traditional-script keyword is stored in its simplified form and matches exactly one
        // movie, id 8.
        search(search, "龍海風");
        assertEquals("龙海风", search.searchParams.keyword);
        assertEquals(List.of(8), ids(search.movieRows));
    }

    @Test
    public void recognizerResultOpensVoiceResults() throws Exception {
        // The shadow activity catches the recognizer launch instead of running it. The test checks
        // its action and request code, then hands back one spoken result, which must open
        // VoiceSearchResultFragment titled with that text.
        activity.startVoiceRecognition();
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.intent.getAction());
        assertEquals(65534, asked.requestCode);
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(List.of("海江"))));
        await(() -> screen() instanceof VoiceSearchResultFragment);
        VoiceSearchResultFragment voice = (VoiceSearchResultFragment) screen();
        await(() -> voice.leanbackAdapter.size() > 0 && voice.searchDisposable == null);
        assertEquals("海江", voice.titleView.getText().toString());
        assertEquals(List.of(2, 5), ids(voice.leanbackAdapter));
    }
}
