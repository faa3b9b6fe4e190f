/*
 * Tests PasswordFragment and ExitFragment inside a started MainActivity whose message handler only
 * records each message's what value, so a test can tell whether a screen reported to the activity
 * and with which code. The password stored through AppAdapter chooses the password screen's mode
 * before the screen is shown.
 */
package app.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.linklib.utils.AppAdapter;
import com.models.crvod.R;
import com.renbevia.MainActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.StandInServer;

/** The password and exit screens, shown in the running activity that set the handler. */
@RunWith(RobolectricTestRunner.class)
public class LockScreensTest {
    /**
     * The handler fills this list on the main looper, so a test checks it only after idling.
     */
    private final List<Integer> messages = new ArrayList<>();
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        activity.setMsgHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                messages.add(msg.what);
            }
        });
    }

    /**
     * Swaps the screen in through the activity, then idles the main looper so the fragment
     * transaction commits; the assertion fails if the screen did not reach resumed.
     */
    private <T extends Fragment> T show(T screen) {
        activity.changeFragmentAnim(screen);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isResumed());
        return screen;
    }

    @After
    public void destroyActivity() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void setupWithTwoDifferentEntriesShowsMismatch() {
        // An empty stored password puts the screen in setup mode with new and confirm fields.
        // "1234" and "4321" differ, so the mismatch hint shows and nothing is sent.
        AppAdapter.getInstance().saveStr(activity.getString(R.string.app_live_password_text), "");
        PasswordFragment lock = show(new PasswordFragment());
        lock.newPasswordEdit.setText("1234");
        lock.confirmEdit.setText("4321");
        lock.confirmButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.password_confirm_error_hint), lock.messageView.getText().toString());
        assertTrue(messages.isEmpty());
    }

    @Test
    public void setPasswordVerifiedWronglyShowsErrorRightlySends48() {
        // With "2468" stored, the screen asks the user to verify. "1111" gives the verify error
        // and sends no message; the stored value then sends exactly one message, 48.
        AppAdapter.getInstance().saveStr(activity.getString(R.string.app_live_password_text), "2468");
        PasswordFragment lock = show(new PasswordFragment());
        lock.verifyEdit.setText("1111");
        lock.confirmButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.password_verify_error_hint), lock.messageView.getText().toString());
        assertTrue(messages.isEmpty());

        lock.verifyEdit.setText("2468");
        lock.confirmButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(48), messages);
    }

    @Test
    public void exitShowsButtonsAfterCountdownEvenPausedAtZeroAndYesSends47() {
        ExitFragment exit = show(new ExitFragment());
        assertEquals(View.GONE, exit.yesButton.getVisibility());
        // Ten simulated seconds run the countdown down to "0". Pausing and resuming at that point
        // must not stop the buttons from appearing within the next 13 seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("0", exit.countdownText.getText().toString());

        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(13));
        assertEquals(View.VISIBLE, exit.yesButton.getVisibility());
        assertEquals(View.VISIBLE, exit.noButton.getVisibility());

        // Clicking yes stores true under exit_key and sends 47 exactly once.
        exit.yesButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppAdapter.getInstance().getB(activity.getString(R.string.exit_key), false));
        assertEquals(List.of(47), messages);
    }
}
