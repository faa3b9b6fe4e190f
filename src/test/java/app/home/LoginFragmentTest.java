/*
 * Drives LoginFragment inside MainActivity against StandInServer. A new user registers and picks
 * the menu mode, while a wrong or incomplete login stays on the form and shows the server's error.
 * startOnForm waits until the form is showing with state -3, and tearDown destroys the activity
 * that each test built.
 */
package app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;

import com.linklib.data.UsrInfo;
import com.linklib.utils.AppAdapter;
import com.renbevia.MainActivity;
import com.renbevia.R;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LoginFragmentTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    /**
     * Polls for about 20 s, running the main looper between 10 ms sleeps.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    private Object screen() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private LoginFragment startOnForm() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        LoginFragment login = (LoginFragment) screen();
        await(() -> login.formLayout.getVisibility() == View.VISIBLE && UsrInfo.Ins().getState() == -3);
        return login;
    }

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
    }

    @After
    public void tearDown() {
        // Every test calls startOnForm first, and that sets controller.
        controller.pause().stop().destroy();
    }

    @Test
    public void newUserRegistersChoosesMenuMode() throws Exception {
        LoginFragment login = startOnForm();
        login.accountInput.setText("viewer" + System.nanoTime());
        login.passwordInput.setText("2580");
        login.primaryButton.performClick();
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Item 1 of the mode dialog chooses the menu mode, which is stored as UI mode 2 together
        // with app_ui_preferences set to true.
        shadowOf((AlertDialog) dialog).clickOnItem(1);
        await(() -> screen() instanceof MenuFragment);
        assertEquals(2, AppAdapter.getInstance().getInt(activity.getString(R.string.ui_mode_key)));
        assertTrue(AppAdapter.getInstance().getB("app_ui_preferences", false));
        // Back on the first screen after login leaves the app instead of showing the login screen.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void wrongPasswordShowsServerErrorAndEmptyFieldSendsNothing() throws Exception {
        LoginFragment login = startOnForm();
        // The secondary button alone moves the state to -9, the same state that logout leaves in
        // MenuSettingsTest.
        login.secondaryButton.performClick();
        assertEquals(-9, UsrInfo.Ins().getState());

        login.accountInput.setText("nobody");
        login.primaryButton.performClick();
        // Idling runs anything the click posted, so the test can see that an empty password sends
        // nothing: the form is still shown and the state is still -9.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, login.formLayout.getVisibility());
        assertEquals(-9, UsrInfo.Ins().getState());

        login.passwordInput.setText("0000");
        login.primaryButton.performClick();
        // A real attempt with a wrong password ends in state -1, and the status text joins the
        // server message with its code 1002 in brackets.
        await(() -> login.formLayout.getVisibility() == View.VISIBLE && UsrInfo.Ins().getState() == -1);
        assertEquals("Wrong account or password (1002)", login.statusText.getText().toString());
        assertEquals(View.VISIBLE, login.accountInput.getVisibility());
    }
}
