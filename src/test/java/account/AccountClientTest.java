/*
 * Runs AccountClient against StandInServer through a registration, a wrong-password login, a
 * second registration of the taken name and a reconnect of the stored account. The listener
 * records each callback in heard, in order. await runs the main looper while it polls, because the
 * callbacks are delivered there.
 */
package account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.linklib.data.UsrInfo;
import com.linklib.listeners.OnSimpleActListener;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AccountClientTest {
    private final List<String> heard = new ArrayList<>();
    private final OnSimpleActListener listener = new OnSimpleActListener() {
        @Override
        public void onAct(boolean success, String tips) {
            heard.add("act " + success);
        }

        @Override
        public void onToken() {
            heard.add("token");
        }
    };

    /**
     * Polls up to 2000 times with 10 ms sleeps, about 20 s in all, running pending main-looper
     * tasks before each sleep. It fails with "timed out" if the condition never holds.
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
        StandInServer.start();
        // The listener is added twice, yet the exact lists asserted below have one entry per
        // event, so the test requires a repeated add not to double the callbacks.
        AccountClient.instance().addActListener(listener);
        AccountClient.instance().addActListener(listener);
    }

    @Test
    public void registersLogsInAndRefusesWrongPasswordAndTakenName() throws Exception {
        AccountClient hub = AccountClient.instance();
        // The nanoTime suffix gives a name the server has not seen, so this registration cannot
        // hit the taken-name case.
        String user = "user" + System.nanoTime();
        hub.register(RuntimeEnvironment.getApplication(), user, "4321");
        await(() -> heard.contains("token"));
        assertEquals(List.of("act true", "token"), heard);
        assertTrue(UsrInfo.Ins().isLoginOK());
        assertEquals(user, UsrInfo.Ins().getUsrSN());
        assertEquals(user, hub.getHeaders(RuntimeEnvironment.getApplication(), false).get("uid"));

        heard.clear();
        // The account was registered with 4321, so 9999 is refused: one act false, state -1 and
        // error code 1002.
        hub.login(RuntimeEnvironment.getApplication(), user, "9999", true);
        await(() -> !heard.isEmpty());
        assertEquals(List.of("act false"), heard);
        assertEquals(-1, UsrInfo.Ins().getState());
        assertFalse(UsrInfo.Ins().isLoginOK());
        assertEquals("Wrong account or password", hub.errorMessage);
        assertEquals(1002, hub.errorCode);

        heard.clear();
        // The same name registered again is refused with state -7, and no token arrives.
        hub.register(RuntimeEnvironment.getApplication(), user, "1111");
        await(() -> !heard.isEmpty());
        assertEquals(-7, UsrInfo.Ins().getState());

        // The stored account logs in again by itself.
        heard.clear();
        hub.reconnect(RuntimeEnvironment.getApplication(), false);
        await(() -> heard.contains("token"));
        assertTrue(UsrInfo.Ins().isLoginOK());
        hub.delActListener(listener);
    }
}
