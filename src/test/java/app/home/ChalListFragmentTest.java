/*
 * Tests ChalListFragment end to end. open() builds MainActivity against StandInServer, registers a
 * new user through the login form, picks the first entry in the mode dialog and waits for the kind
 * column. Each test then selects a kind in rowsGrid and inspects the cards laid out in chalGrid,
 * which the helpers find by walking nested RecyclerViews down to their view holders. Only laid-out
 * positions can be seen, which is why the configured screen is very large.
 */
package app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.leanback.widget.ListRow;
import androidx.recyclerview.widget.RecyclerView;

import com.linklib.data.UsrInfo;
import com.linklib.utils.AppAdapter;
import com.models.live.datas.Chal;
import com.models.live.datas.Kind;
import com.prinolix.db.datas.VodKind;
import com.prinolix.db.datas.VodMovie;
import com.renbevia.MainActivity;
import com.renbevia.R;
import com.renbevia.live.LiveAct;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import app.live.data.LiveState;
import standin.StandInServer;

/**
 * The 2560 by 4000 dp screen lets the grids lay out many rows and cards at once.
 * findViewHolderForAdapterPosition returns null for positions that are not laid out, and the
 * helpers skip those.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w2560dp-h4000dp")
public class ChalListFragmentTest {
    private MainActivity activity;
    private ActivityController<MainActivity> controller;
    private ChalListFragment screen;

    /** Up to some 20 s, for the slower runners. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // Each pass runs pending main-looper tasks and then sleeps 10 ms.
        for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** A new user logs in, picks the channel list mode and waits for the kinds. */
    private void open() throws Exception {
        StandInServer.start();
        // With this set to false no UI mode is stored, so login is followed by the mode dialog;
        // item 0 in that dialog leads to this screen.
        AppAdapter.getInstance().saveB("app_ui_preferences", false);
        // setup() takes the activity through create, start and resume, and controller is kept so
        // destroyActivity can tear it down.
        activity = (controller = Robolectric.buildActivity(MainActivity.class).setup()).get();
        LoginFragment login = (LoginFragment) screen();
        // The form must be showing, with state -3, before any text is typed into it.
        await(() -> login.formLayout.getVisibility() == View.VISIBLE && UsrInfo.Ins().getState() == -3);
        login.accountInput.setText("chal" + System.nanoTime());
        login.passwordInput.setText("2580");
        login.primaryButton.performClick();
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        await(() -> screen() instanceof ChalListFragment);
        screen = (ChalListFragment) screen();
        // Both rowsReady and a hidden loading view are needed before kinds() reads rowAdapter.
        await(() -> screen.rowsReady && screen.loadingView.getVisibility() == View.GONE);
    }

    private Object screen() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /**
     * Selects the kind by its index in kinds(), then waits until chalGrid's first row is a
     * different object and some card passes ready. The != comparison means the new kind must bring
     * new row objects.
     */
    private void selectKind(String name, Predicate<Object> ready) throws Exception {
        Object before = firstRow();
        screen.rowsGrid.setSelectedPosition(kinds().indexOf(name));
        // The rows shown change to the new kind's.
        await(() -> firstRow() != before && card(ready) != null);
    }

    private List<String> kinds() {
        // Every rowAdapter item is cast to VodKind, so an item of another type throws
        // ClassCastException.
        return screen.rowAdapter.unmodifiableList().stream().map(k -> ((VodKind) k).getName()).collect(Collectors.toList());
    }

    private Object firstRow() {
        RecyclerView.ViewHolder vh = screen.chalGrid.findViewHolderForAdapterPosition(0);
        // Returns null while position 0 is not laid out.
        return vh == null ? null : ((ItemBridgeAdapter.ViewHolder) vh).getItem();
    }

    /** The laid-out cards of the content rows, row by row. */
    private static List<ItemBridgeAdapter.ViewHolder> cards(View view, List<ItemBridgeAdapter.ViewHolder> into) {
        // For a RecyclerView, each laid-out position is visited. A holder for a ListRow is
        // searched further, because its cards sit in the row's own grid inside itemView; any other
        // holder counts as a card.
        RecyclerView grid = view instanceof RecyclerView ? (RecyclerView) view : null;
        for (int p = 0; grid != null && p < grid.getAdapter().getItemCount(); p++) {
            ItemBridgeAdapter.ViewHolder vh = (ItemBridgeAdapter.ViewHolder) grid.findViewHolderForAdapterPosition(p);
            if (vh != null && vh.getItem() instanceof ListRow) {
                cards(vh.itemView, into);
            } else if (vh != null) {
                into.add(vh);
            }
        }
        // Runs only for a view that is not a RecyclerView: each child of a ViewGroup is searched,
        // which reaches the grid nested inside a row view. Other views add nothing.
        for (int i = 0; grid == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            cards(((ViewGroup) view).getChildAt(i), into);
        }
        return into;
    }

    private List<Object> items() {
        return cards(screen.chalGrid, new ArrayList<>()).stream().map(vh -> vh.getItem()).collect(Collectors.toList());
    }

    private View card(Predicate<Object> match) {
        // Returns the presenter's view of the first matching card, not the holder's itemView, or
        // null when no laid-out card matches.
        return cards(screen.chalGrid, new ArrayList<>()).stream().filter(vh -> match.test(vh.getItem()))
                .findFirst().map(vh -> vh.getViewHolder().view).orElse(null);
    }

    private static String nameOf(Object item) {
        // Kinds and channels give their names; anything else gives its String.valueOf form, so
        // null becomes the text null.
        return item instanceof Kind ? ((Kind) item).getName() : item instanceof Chal ? ((Chal) item).getName() : String.valueOf(item);
    }

    @After
    public void destroyActivity() {
        // controller stays null when open() failed before the activity was built.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void showsServerKindsAndChannelRows() throws Exception {
        open();
        // The first two kinds come from string resources and the next two come from the server.
        assertEquals(List.of(activity.getString(R.string.all_kinds_kind), activity.getString(R.string.live_kind), "电影", "电视剧"), kinds().subList(0, 4));
        selectKind(activity.getString(R.string.live_kind), o -> o instanceof Kind);
        // Only the first 11 laid-out cards are checked. One name can recur across groups, as 卫视
        // does at positions 0, 4 and 8.
        List<String> names = items().stream().map(ChalListFragmentTest::nameOf).collect(Collectors.toList());
        // Picked kinds, hot kinds, then the search shortcut and every channel kind.
        assertEquals(List.of("卫视", "体育", "新闻", "央视", "卫视", activity.getString(R.string.shortcut_search),
                "全部", "央视", "卫视", "体育", "新闻"), names.subList(0, 11));
    }

    @Test
    public void choosingChannelStoresItAndOpensLive() throws Exception {
        open();
        selectKind(activity.getString(R.string.live_kind), o -> o instanceof Kind);
        // A single click both saves the choice in AppAdapter and starts LiveAct. The saved channel
        // is CCTV-5 even though only the kind card was clicked.
        card(o -> "体育".equals(nameOf(o))).performClick();
        assertEquals("体育", AppAdapter.getInstance().getStr("CUR-KIND"));
        assertEquals("CCTV-5", AppAdapter.getInstance().getStr("CUR-CHAL"));
        assertEquals(LiveAct.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void removingFavouriteUpdatesList() throws Exception {
        // Favourites are saved before the activity exists, so the screen reads both of them when
        // it loads.
        AppAdapter.getInstance().saveObj("FAV-LIST", new ArrayList<>(List.of("CCTV-2", "湖南卫视")));
        // LiveState.kinds is static; it is emptied so the screen does not start from kinds already
        // held there.
        LiveState.kinds.clear();
        open();
        // Waiting for a Chal card rather than a Kind card ensures the favourite row is laid out.
        selectKind(activity.getString(R.string.live_kind), o -> o instanceof Chal);
        assertEquals(2, screen.favItem.getAdapter().size());
        View fav = card(o -> o instanceof Chal && "CCTV-2".equals(nameOf(o)));
        // A DPAD_CENTER down event with repeat count 1 and FLAG_LONG_PRESS acts as a long press on
        // the focused card, which opens the dialog holding the remove button.
        KeyEvent down = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER, 1);
        assertTrue(fav.requestFocus());
        assertTrue(fav.dispatchKeyEvent(KeyEvent.changeFlags(down, KeyEvent.FLAG_LONG_PRESS)));
        ShadowDialog.getLatestDialog().findViewById(R.id.remove).performClick();
        // Removal updates the favourite row and the saved FAV-LIST and closes the dialog. The row
        // is awaited because it may change only after the click returns.
        await(() -> screen.favItem.getAdapter().size() == 1);
        assertEquals("湖南卫视", nameOf(screen.favItem.getAdapter().get(0)));
        assertEquals(List.of("湖南卫视"), AppAdapter.getInstance().getObj("FAV-LIST"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void vodKindShowsItsMovies() throws Exception {
        open();
        selectKind("电影", o -> o instanceof VodMovie);
        List<String> titles = items().stream().filter(o -> o instanceof VodMovie).map(o -> ((VodMovie) o).getTitle()).collect(Collectors.toList());
        // If the check fails, the message shows the titles that were found. The kind 电影 must
        // include two known titles and leave out 山星风.
        assertTrue(titles.toString(), titles.contains("火夜月") && titles.contains("光江星") && !titles.contains("山星风"));
    }

    /** The titles of the shown row under this header; null while there is none. */
    private List<String> rowTitles(String header) {
        // Scans the laid-out rows of chalGrid for a ListRow whose header name matches, then reads
        // its ArrayObjectAdapter, whose items must all be VodMovie.
        for (int p = 0; p < screen.chalGrid.getAdapter().getItemCount(); p++) {
            RecyclerView.ViewHolder vh = screen.chalGrid.findViewHolderForAdapterPosition(p);
            Object row = vh == null ? null : ((ItemBridgeAdapter.ViewHolder) vh).getItem();
            if (row instanceof ListRow && ((ListRow) row).getHeaderItem() != null && header.equals(((ListRow) row).getHeaderItem().getName())) {
                return ((ArrayObjectAdapter) ((ListRow) row).getAdapter()).unmodifiableList().stream().map(m -> ((VodMovie) m).getTitle()).collect(Collectors.toList());
            }
        }
        return null;
    }

    @Test
    public void vodKindShowsHotRowByScoreAndNewRowByYear() throws Exception {
        open();
        selectKind("电影", o -> o instanceof VodMovie);
        // The new row can appear after the hot row, so it is awaited before either row is read.
        await(() -> rowTitles(activity.getString(R.string.rows_new)) != null);
        // Only the first three and first four titles are compared, so more movies may follow in
        // each row.
        assertEquals(List.of("夜云梦", "江路月", "山龙雪"), rowTitles(activity.getString(R.string.rows_hot)).subList(0, 3));
        assertEquals(List.of("火夜月", "城云风", "梦风月", "海江城"), rowTitles(activity.getString(R.string.rows_new)).subList(0, 4));
    }
}
