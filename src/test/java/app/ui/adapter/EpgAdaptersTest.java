/*
 * Tests two programme-list adapters inside a plain Activity whose only content is a 600 by 100
 * RecyclerView. Each test sets a layout manager and an adapter, feeds in EpgObj rows built from
 * JSON, and lays the list out by hand before reading its view holders. The width test checks sizes
 * derived from programme durations. The day-list test checks that a day header still opens when
 * clicked through a view holder that was recycled to show another day.
 */
package app.ui.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.models.live.datas.EpgObj;
import com.models.live.datas.SamedayEpgBean;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The live screen's programme lists, each in a RecyclerView of a running activity. */
@RunWith(RobolectricTestRunner.class)
public class EpgAdaptersTest {
    private ActivityController<Activity> controller;
    private RecyclerView list;

    @Before
    public void setUp() {
        controller = Robolectric.buildActivity(Activity.class).setup();
        list = new RecyclerView(controller.get());
        controller.get().setContentView(list, new ViewGroup.LayoutParams(600, 100));
    }

    @After
    public void destroyActivity() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /**
     * Builds an EpgObj from JSON with Gson; the title goes in unescaped, so it must not contain
     * quotes or backslashes.
     */
    private static EpgObj epg(String title, long play, long end) {
        return new Gson().fromJson("{\"title\":\"" + title + "\",\"playTimestamp\":" + play + ",\"endTimestamp\":" + end + "}", EpgObj.class);
    }

    /**
     * Idles first so the adapter's posted changes apply, then measures and lays out at exactly 600
     * by 100 so the RecyclerView binds its visible holders, then idles again for work posted
     * during layout.
     */
    private void layout() {
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 600, 100);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void everyProgrammeRowIsAsWideAsItsDurationOverEight() {
        EpgWidthAdapter adapter = new EpgWidthAdapter();
        list.setLayoutManager(new LinearLayoutManager(controller.get(), RecyclerView.HORIZONTAL, false));
        list.setAdapter(adapter);
        // Durations of 1200, 800 and 800 divided by 8 give widths of 150, 100 and 100. Their sum
        // of 350 fits in 600, so all three holders are laid out.
        adapter.setList(List.of(epg("News", 0, 1200), epg("Film", 1200, 2000), epg("Sport", 2000, 2800)));
        layout();

        assertEquals(3, list.getChildCount());
        assertEquals(150, list.findViewHolderForAdapterPosition(0).itemView.getLayoutParams().width);
        assertEquals(100, list.findViewHolderForAdapterPosition(1).itemView.getLayoutParams().width);
        assertEquals(100, list.findViewHolderForAdapterPosition(2).itemView.getLayoutParams().width);
    }

    @Test
    public void clickedHeaderOpensEvenInTheHolderOfAnOpenHeaderThatScrolledAway() {
        SamedayEpgAdapter adapter = new SamedayEpgAdapter(list);
        list.setLayoutManager(new LinearLayoutManager(controller.get()));
        list.setAdapter(adapter);
        List<SamedayEpgBean> days = new ArrayList<>();
        for (int i = 0; i < 30; i++) {
            SamedayEpgBean day = new SamedayEpgBean();
            day.setSameDay("Day " + i);
            day.setEpgList(List.of(epg("News " + i, 0, 3600), epg("Film " + i, 3600, 7200)));
            days.add(day);
        }
        adapter.setList(days);
        layout();

        // Clicking Day 0's header inserts its two programmes below it, so position 1 becomes a
        // type 1 row titled "News 0".
        View opened = list.findViewHolderForAdapterPosition(0).itemView;
        opened.performClick();
        layout();
        assertEquals(1, adapter.getData().get(1).getItemType());
        assertEquals("News 0", adapter.getData().get(1).getSameDay());

        // The open header scrolls away and its holder comes back showing another day.
        for (int i = 0; i < 200 && list.getChildAdapterPosition(opened) <= 2; i++) {
            list.scrollBy(0, 10);
            layout();
        }
        int shown = list.getChildAdapterPosition(opened);
        assertTrue("holder reused", shown > 2);
        String day = adapter.getData().get(shown).getSameDay();
        assertNotEquals("Day 0", day);

        // Clicking the reused view must open the day it now shows and close Day 0. That leaves 30
        // headers plus 2 programmes, 32 rows, with Day 1 back at position 1.
        opened.performClick();
        layout();
        assertEquals(32, adapter.getItemCount());
        assertEquals("Day 1", adapter.getData().get(1).getSameDay());
        // Day 0's two programme rows are gone from above, so the header that was at position shown
        // moves up by 2. day.substring(4) drops the "Day " prefix, so "Day 7" expects "News 7"
        // directly below it.
        int header = shown - 2;
        assertEquals(day, adapter.getData().get(header).getSameDay());
        assertEquals(1, adapter.getData().get(header + 1).getItemType());
        assertEquals("News " + day.substring(4), adapter.getData().get(header + 1).getSameDay());
        assertEquals(R.mipmap.list_arrow_down,
                shadowOf(((ImageView) opened.findViewById(R.id.statusIV)).getDrawable()).getCreatedFromResId());
    }
}
