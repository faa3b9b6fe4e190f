/*
 * Tests the movies screens for a registered viewer in menu mode. setUp opens the first kind's
 * MoviesFragment, and the tests cover paging, filters, the detail screen with playback,
 * favourites, related movies, kind icons and taps on the video. press and tap send input through
 * the normal dispatch paths, and await runs the main looper while it polls so that posted work
 * gets done.
 */
package app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.linklib.listeners.OnSimpleActListener;
import com.linklib.utils.AppAdapter;
import com.prinolix.db.cls.VodTagDBMgr;
import com.prinolix.db.datas.VodKind;
import com.prinolix.db.datas.VodMovie;
import com.renbevia.MainActivity;
import com.renbevia.R;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import account.AccountClient;
import app.ui.leanback.VodKindPresenter2;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MoviesTest {
    private MainActivity activity;
    private ActivityController<MainActivity> controller;

    static void await(BooleanSupplier done) throws InterruptedException {
        // Polls for about 20 s, running main-looper tasks before each 10 ms sleep.
        for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    private Fragment screen() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private MoviesFragment movies() {
        return (MoviesFragment) screen();
    }

    /** A key pressed while the view has focus. */
    private boolean press(View view, int keyCode) {
        // The view takes focus and pending work runs before the activity dispatches the key, so
        // the key follows the normal focus path. The return value says whether anything handled
        // it.
        view.requestFocus();
        shadowOf(Looper.getMainLooper()).idle();
        return activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    }

    /** A logged-in viewer in menu mode starts on the menu and opens the first kind (films). */
    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        AppAdapter.getInstance().saveB("app_ui_preferences", true);
        AppAdapter.getInstance().saveInt(RuntimeEnvironment.getApplication().getString(R.string.ui_mode_key), 2);
        // Set only by onToken, which marks the end of the login that follows register.
        AtomicBoolean token = new AtomicBoolean();
        OnSimpleActListener heard = new OnSimpleActListener() {
            @Override
            public void onToken() {
                token.set(true);
            }
        };
        AccountClient.instance().addActListener(heard);
        AccountClient.instance().register(RuntimeEnvironment.getApplication(), "movies" + System.nanoTime(), "2580");
        await(token::get);
        // Removed once the token has arrived, so this listener does not outlive setup.
        AccountClient.instance().delActListener(heard);
        activity = (controller = Robolectric.buildActivity(MainActivity.class).setup()).get();
        await(() -> screen() instanceof MenuFragment);
        ((MenuFragment) screen()).kindButton0.performClick();
        // Waiting for more than two laid-out filter rows lets pickFilter reach rows 0 to 2.
        await(() -> screen() instanceof MoviesFragment && movies().movieItemAdapter.size() > 0
                && movies().filterRowsGrid.getChildCount() > 2);
    }

    /** Clicks a value in a filter row: area 0, language 1, year 2. */
    private static void pickFilter(MoviesFragment movies, int row, int column) throws InterruptedException {
        movies.filterRowsGrid.setSelectedPosition(row);
        // Waiting for the selection lets the row view lay out before it is looked up. Child 0 of
        // the row view is the RecyclerView that holds the row's values.
        await(() -> movies.filterRowsGrid.getSelectedPosition() == row);
        ViewGroup rowView = (ViewGroup) movies.filterRowsGrid.getLayoutManager().findViewByPosition(row);
        ((RecyclerView) rowView.getChildAt(0)).getLayoutManager().findViewByPosition(column).performClick();
    }

    @After
    public void destroyActivity() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void kindListShowsServerMoviesAndLoadsNextPage() throws Exception {
        MoviesFragment movies = movies();
        // The kind holds 26 movies on the server, and the first page holds 20 of them.
        assertEquals(20, movies.movieItemAdapter.size());
        assertEquals(26, movies.pager.totalCount);
        assertEquals("火夜月", ((VodMovie) movies.movieItemAdapter.get(0)).getTitle());

        // Pressing DOWN from position 15 loads the next page, giving 20 + 6 = 26 items, and item
        // 20 is the first movie of page two.
        movies.movieGrid.setSelectedPosition(15);
        await(() -> movies.movieGrid.getLayoutManager().findViewByPosition(15) != null);
        press(movies.movieGrid.getLayoutManager().findViewByPosition(15), KeyEvent.KEYCODE_DPAD_DOWN);
        await(() -> movies.movieItemAdapter.size() == 26);
        assertEquals("梦风月", ((VodMovie) movies.movieItemAdapter.get(20)).getTitle());
    }

    @Test
    public void filterNarrowsListAndEmptyResultShowsEmptyState() throws Exception {
        MoviesFragment movies = movies();
        // Column 2 of the area row narrows the list to 9 movies and shows the area's name in
        // subtitleView.
        pickFilter(movies, 0, 2);
        await(() -> movies.pager.totalCount == 9 && movies.movieItemAdapter.size() == 9);
        assertEquals("Hong Kong", movies.subtitleView.getText().toString());

        // Column 9 of the year row matches no movies, so the adapter is empty and emptyPanel
        // shows.
        pickFilter(movies, 2, 9);
        await(() -> movies.emptyPanel.getVisibility() == View.VISIBLE);
        assertEquals(0, movies.movieItemAdapter.size());
    }

    @Test
    public void detailPlaysUrlAndFavouriteShowsAndIsRemoved() throws Exception {
        MoviesFragment movies = movies();
        movies.movieGrid.getLayoutManager().findViewByPosition(0).performClick();
        // The play URLs must have arrived before playButton can start a video.
        await(() -> screen() instanceof MovieDetailFragment && !((MovieDetailFragment) screen()).playUrls.isEmpty());
        MovieDetailFragment detail = (MovieDetailFragment) screen();
        assertEquals("火夜月", detail.titleView.getText().toString());
        assertTrue(detail.infoText.getText().toString().contains("导演火"));

        detail.playButton.performClick();
        // mMediaPlayer's data source is the URL being played. Playing also puts vod 1 at the head
        // of the history.
        assertTrue(detail.videoView.mMediaPlayer.getDataSource().endsWith("/media/1/1.mp4"));
        assertEquals(1, VodTagDBMgr.Ins().queryHistoryMovies().get(0).getVodId());
        // BACK pressed while the video box has focus is handled and returns to the detail panel.
        assertTrue(press(detail.videoBox, KeyEvent.KEYCODE_BACK));
        assertEquals(View.VISIBLE, detail.detailPanel.getVisibility());
        // Marking the movie as a favourite here is what the favourites screen lists after going
        // back.
        detail.favButton.performClick();

        activity.onBackPressed();
        await(() -> screen() == movies && movies.isResumed());
        movies.favoritesButton.performClick();
        await(() -> screen() instanceof FavHistoryFragment && ((FavHistoryFragment) screen()).gridView.getChildCount() == 1);
        FavHistoryFragment fav = (FavHistoryFragment) screen();
        assertEquals("火夜月", ((VodMovie) fav.movieAdapter.get(0)).getTitle());

        // MENU on the favourite card removes it; with none left, the empty text shows
        // vod_fav_empty.
        press(fav.gridView.getLayoutManager().findViewByPosition(0), KeyEvent.KEYCODE_MENU);
        await(() -> fav.movieAdapter.size() == 0 && fav.emptyText.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.vod_fav_empty), fav.emptyText.getText().toString());
    }

    @Test
    public void detailRelatedRowOpensAnotherMovieOfTheKind() throws Exception {
        movies().movieGrid.getLayoutManager().findViewByPosition(0).performClick();
        await(() -> screen() instanceof MovieDetailFragment && ((MovieDetailFragment) screen()).relatedRow.getChildCount() > 0);
        MovieDetailFragment first = (MovieDetailFragment) screen();
        // Six related movies of the same kind, in this order; the first of them is opened below.
        assertEquals(List.of("海江城", "光江星", "路光江", "月海江", "星花龙", "江路月"),
                first.relatedPresenter.movies.stream().map(VodMovie::getTitle).collect(Collectors.toList()));

        // focusSearch DOWN from the play button must land on a card inside relatedRow.
        View card = first.playButton.focusSearch(View.FOCUS_DOWN);
        assertEquals(first.relatedRow, card.getParent());
        card.performClick();
        // A new MovieDetailFragment replaces the first. Back returns to that same first instance,
        // which still shows its own title.
        await(() -> screen() instanceof MovieDetailFragment && screen() != first);
        assertEquals("海江城", ((MovieDetailFragment) screen()).titleView.getText().toString());

        activity.onBackPressed();
        await(() -> screen() == first && first.isResumed());
        assertEquals("火夜月", first.titleView.getText().toString());
    }

    @Test
    public void iconCategoryItemShowsItsOwnTitleAndIcon() throws Exception {
        MoviesFragment movies = movies();
        // One holder from statusSource is bound twice, so the second bind must replace both the
        // title and the icon left by the first.
        VodKindPresenter2.KindViewHolder holder =
                (VodKindPresenter2.KindViewHolder) movies.statusSource.onCreateViewHolder(movies.movieGrid);
        for (String name : new String[]{"Action", "Comedy"}) {
            VodKind kind = new VodKind();
            kind.setUiName(name);
            kind.setIconResId(name.equals("Action") ? R.drawable.kind_icon_1 : R.drawable.kind_icon_2);
            movies.statusSource.onBindViewHolder(holder, kind);
            assertEquals(name, holder.title.getText().toString());
            // The Robolectric shadow reports the resource id that the drawable was created from.
            assertEquals(kind.getIconResId(), shadowOf(holder.poster.getDrawable()).getCreatedFromResId());
        }
    }

    /** Playing shows the controls; a tap on the video (its down and its up) hides them, the next shows them. */
    @Test
    public void tapOnPlayingVideoHidesControlsThenShowsThem() throws Exception {
        movies().movieGrid.getLayoutManager().findViewByPosition(0).performClick();
        await(() -> screen() instanceof MovieDetailFragment && !((MovieDetailFragment) screen()).playUrls.isEmpty());
        MovieDetailFragment detail = (MovieDetailFragment) screen();
        detail.playButton.performClick();
        // Idling lets the controls appear after play starts.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, detail.controlsView.getVisibility());

        tap(detail.videoBox);
        assertEquals(View.GONE, detail.controlsView.getVisibility());
        tap(detail.videoBox);
        assertEquals(View.VISIBLE, detail.controlsView.getVisibility());
    }

    private void tap(View view) {
        // Down and up share one timestamp and the point (10, 10), so the view sees a single quick
        // tap.
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(now, now, action, 10, 10, 0);
            view.dispatchTouchEvent(event);
            // Recycling returns each obtained event to the MotionEvent pool.
            event.recycle();
        }
        // Idling after both events lets any posted show or hide run before the caller checks the
        // controls.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
