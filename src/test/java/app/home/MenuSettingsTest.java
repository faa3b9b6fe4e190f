/*
 * Starts MainActivity with a user already logged in through AccountClient and UI mode 2 stored, so
 * the activity opens on MenuFragment. The tests then check the menu's kind buttons and the
 * settings screen, including a logout made after coming back from history.
 */
package app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import account.AccountClient;
import com.linklib.data.UsrInfo;
import com.linklib.utils.AppAdapter;
import com.prinolix.helpers.KindHelper;
import com.renbevia.MainActivity;
import com.renbevia.R;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/** From a login in UI mode 2: the menu's kind buttons, Settings and Logout. */
@RunWith(RobolectricTestRunner.class)
public class MenuSettingsTest {
    private MainActivity activity;
    private ActivityController<MainActivity> controller;
    private String user;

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

    @Before
    public void loginToMenu() throws Exception {
        StandInServer.start();
        // Both values must be stored before the activity starts; as LoginFragmentTest shows, a
        // login with no stored mode leads to the mode dialog.
        AppAdapter.getInstance().saveB("app_ui_preferences", true);
        AppAdapter.getInstance().saveInt(RuntimeEnvironment.getApplication().getString(R.string.ui_mode_key), 2);
        user = "menu" + System.nanoTime();
        AccountClient.instance().register(RuntimeEnvironment.getApplication(), user, "2580");
        // Waiting for the SN as well as isLoginOK waits for this user, not for a login left over
        // in UsrInfo from an earlier test.
        await(() -> UsrInfo.Ins().isLoginOK() && user.equals(UsrInfo.Ins().getUsrSN()));
        activity = (controller = Robolectric.buildActivity(MainActivity.class).setup()).get();
        // getView must be non-null before the tests use the menu's buttons.
        await(() -> screen() instanceof MenuFragment && ((MenuFragment) screen()).getView() != null);
    }

    @After
    public void destroyActivity() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void kindButtonOpensThatKindsMovies() throws Exception {
        MenuFragment menu = (MenuFragment) screen();
        menu.kindButton1.performClick();
        await(() -> screen() instanceof MoviesFragment);
        // kindButton1 opens the kind at index 1 of KindHelper's PKinds list.
        assertEquals(KindHelper.Ins().getPKinds().get(1), ((MoviesFragment) screen()).currentKind);
    }

    @Test
    public void settingsShowsSnAndLogoutStillWorksAfterComingBack() throws Exception {
        ((MenuFragment) screen()).settingsLayout.performClick();
        await(() -> screen() instanceof SettingsFragment && ((SettingsFragment) screen()).getView() != null);
        SettingsFragment settings = (SettingsFragment) screen();
        assertEquals(user, settings.textUserSn.getText().toString());

        settings.layoutHistory.performClick();
        await(() -> screen() instanceof FavHistoryFragment);
        // popBackStack returns to the same SettingsFragment instance, and the logout that follows
        // checks that its click handlers still work.
        activity.getSupportFragmentManager().popBackStack();
        await(() -> screen() == settings && settings.getView() != null);

        settings.layoutLogout.performClick();
        await(() -> screen() instanceof LoginFragment && ((LoginFragment) screen()).getView() != null);
        // Logout leaves state -9 and shows the login form.
        assertEquals(-9, UsrInfo.Ins().getState());
        assertEquals(View.VISIBLE, ((LoginFragment) screen()).formLayout.getVisibility());
    }
}
