/*
 * Robolectric tests for PlaybackAct, the catch-up screen with a channel list, a list of seven days
 * and a programme guide. Each test except the last registers a new account against the server
 * started in logIn, builds the activity and waits until the week list and the guide have rows;
 * tearDown ends the activity. The tests then click list rows or call the player listener. They
 * check the adapters, the texts on screen and the ExoPlayer media item, duration and state.
 */
package com.renbevia.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.BehindLiveWindowException;
import com.google.android.exoplayer2.ui.PlayerView;
import com.linklib.data.UsrInfo;
import com.linklib.utils.HostUtil;
import com.models.live.datas.EpgObj;
import com.renbevia.R;
import com.vallarex.playback.EpgAdapter;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import account.AccountClient;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PlaybackActTest {
    private ActivityController<PlaybackAct> controller;
    private PlaybackAct act;

    /**
     * Each round advances the looper clock by 20 ms, so delayed tasks also run; 2000 rounds give
     * up to 40 seconds of looper time.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    private void logIn() throws Exception {
        // Only the tests that log in start the server, and they do it here.
        StandInServer.start();
        String user = "viewer" + System.nanoTime();
        AccountClient.instance().register(RuntimeEnvironment.getApplication(), user, "1357");
        await(() -> UsrInfo.Ins().isLoginOK() && user.equals(UsrInfo.Ins().getUsrSN()));
    }

    private RecyclerView list(int id) {
        return act.findViewById(id);
    }

    private String text(RecyclerView rv, int position, int id) {
        RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(position);
        // Empty when the row has no view holder yet, so an await can poll before the row is laid
        // out.
        return holder == null ? "" : ((TextView) holder.itemView.findViewById(id)).getText().toString();
    }

    private void openLoggedIn() throws Exception {
        logIn();
        controller = Robolectric.buildActivity(PlaybackAct.class).setup();
        act = controller.get();
        // Seven rows in the week list, one per day, and at least one guide row mean that both
        // loads have arrived.
        await(() -> list(R.id.weekRootV).getChildCount() == 7 && list(R.id.epg_list).getChildCount() > 0);
    }

    /**
     * A fixed locale, so the format does not follow the default locale.
     */
    private static final SimpleDateFormat DAY = new SimpleDateFormat("yyyy.MM.dd", Locale.ENGLISH);

    private static String day(int back) {
        Calendar c = Calendar.getInstance();
        // For example, back = 2 gives the date two days before today, written as yyyy.MM.dd.
        c.add(Calendar.DAY_OF_MONTH, -back);
        return DAY.format(c.getTime());
    }

    @Test
    public void listsServersChannelsAndTheWeeksDates() throws Exception {
        openLoggedIn();
        RecyclerView chals = list(R.id.chal_list);
        assertEquals(View.GONE, act.findViewById(R.id.failedV).getVisibility());
        // The ten channels that have a guide; the one without a channelId is left out.
        assertEquals(10, chals.getAdapter().getItemCount());
        assertEquals("CCTV-1", text(chals, 0, R.id.tv_chal_name));
        RecyclerView week = list(R.id.weekRootV);
        // Row 0 ends with today's date and row 6 with the date six days back, so the week runs
        // from today backwards.
        assertTrue(text(week, 0, R.id.item_week_name).endsWith(day(0)));
        assertTrue(text(week, 6, R.id.item_week_name).endsWith(day(6)));
    }

    @Test
    public void choosingChannelAndDateShowsThatDaysProgrammes() throws Exception {
        openLoggedIn();
        EpgAdapter epgs = PlaybackAct.getEpgAdapter(act);
        // Clicking channel 1 should load its four programmes, the first being the one named here.
        list(R.id.chal_list).findViewHolderForAdapterPosition(1).itemView.performClick();
        await(() -> epgs.getItemCount() == 4 && "经济半小时 Economy".equals(epgs.getItem(0).getTitle()));
        list(R.id.weekRootV).findViewHolderForAdapterPosition(2).itemView.performClick();
        // The start of that day in local time, in seconds; the first programme of the chosen day
        // must start at it.
        long start = DAY.parse(day(2)).getTime() / 1000;
        await(() -> epgs.getItemCount() == 4 && epgs.getItem(0).getPlayTimestamp() == start);
        assertEquals("对话 Dialogue", epgs.getItem(3).getTitle());
        // The row's text only has to end with the title, so anything shown before the title is
        // allowed.
        await(() -> text(list(R.id.epg_list), 3, R.id.play_list_item_name).endsWith("对话 Dialogue"));
        assertEquals(View.GONE, act.findViewById(R.id.tv_loading).getVisibility());
    }

    @Test
    public void choosingProgrammePlaysItsCatchUpWindowWithTheToken() throws Exception {
        openLoggedIn();
        EpgObj epg = PlaybackAct.getEpgAdapter(act).getItem(1);
        list(R.id.epg_list).findViewHolderForAdapterPosition(1).itemView.performClick();
        Player player = ((PlayerView) act.findViewById(R.id.video_view)).getPlayer();
        Uri uri = player.getCurrentMediaItem().localConfiguration.uri;
        // The catch-up URL is the channel's stream plus the programme's start and end seconds; for
        // example, start 1000 and end 2800 give ?start=1000&end=2800.
        assertEquals(HostUtil.Ins().getCurDataHost() + "/live/stream/1.m3u8?start=" + epg.getPlayTimestamp()
                + "&end=" + epg.getEndTimestamp(), uri.toString());
        // The stand-in serves the window's playlist only to the signed-in uid and token headers.
        await(() -> player.getDuration() > 0);
        // Seconds become milliseconds: a window of 1800 seconds must give a duration of 1800000
        // ms.
        assertEquals((epg.getEndTimestamp() - epg.getPlayTimestamp()) * 1000, player.getDuration());
        assertEquals("朝闻天下 Morning News", ((TextView) act.findViewById(R.id.tv_back_current_tv)).getText().toString());
        // Back leaves full screen for the small window and stays on the screen.
        act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(act.isFinishing());
        View video = act.findViewById(R.id.video_view);
        // back_video_w is the small window's width, converted from the dimension to whole pixels.
        assertEquals((int) act.getResources().getDimension(R.dimen.back_video_w), video.getLayoutParams().width);
    }

    @Test
    public void fallingBehindTheLiveWindowPlaysTheProgrammeAgain() throws Exception {
        openLoggedIn();
        list(R.id.epg_list).findViewHolderForAdapterPosition(1).itemView.performClick();
        Player player = ((PlayerView) act.findViewById(R.id.video_view)).getPlayer();
        await(() -> player.getDuration() > 0);
        // The player stops at the error, as it does when its source falls behind the live window.
        player.stop();
        // A new PlayerListener of this screen gets a source error that wraps
        // BehindLiveWindowException, the error the player reports in this case.
        act.new PlayerListener().onPlayerError(ExoPlaybackException.createForSource(
                new BehindLiveWindowException(), PlaybackException.ERROR_CODE_BEHIND_LIVE_WINDOW));
        // Prepared again: it buffers instead of staying idle.
        assertEquals(Player.STATE_BUFFERING, player.getPlaybackState());
        // Position 0 shows the programme was started again from its beginning.
        assertEquals(0, player.getCurrentPosition());
    }

    @Test
    public void withoutLoginShowsFailedPanelAndNoLists() throws Exception {
        // Sets UsrInfo's state to -9 without any login, then builds the screen.
        UsrInfo.Ins().setState(-9);
        controller = Robolectric.buildActivity(PlaybackAct.class).setup();
        act = controller.get();
        // Half a second of looper time lets the screen's posted work run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.VISIBLE, act.findViewById(R.id.failedV).getVisibility());
        assertEquals(View.GONE, act.findViewById(R.id.successV).getVisibility());
        // All three adapters stay empty when no login is present.
        assertEquals(0, list(R.id.chal_list).getAdapter().getItemCount());
        assertEquals(0, list(R.id.weekRootV).getAdapter().getItemCount());
        assertEquals(0, list(R.id.epg_list).getAdapter().getItemCount());
    }
}
