/*
 * The base hands its screen list to AppController on create and resume, trims it on every back
 * stack change, and pushes each fragment it shows. onStop marks the activity stopped and runs the
 * stop hook unless it has already exited. onDestroy and releaseBeforeExit both go through
 * exitActivity, whose exited flag lets exitApp run once and keeps onStop from running the stop
 * hook afterwards. Window focus changes are forwarded to onFocusChanged and, on gaining focus, to
 * onUserInfoChecked.
 */
package com.renbevia;

import android.os.Bundle;
import android.os.Handler;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.linklib.utils.AppAdapter;
import com.voiceprj.datas.MeanParser;

import java.util.ArrayList;
import java.util.List;

import controllers.AppController;

/**
 * The one base of the app's activities: it shows the screens in its fragment container and holds
 * the handler that the screens send their messages to.
 */
public abstract class BaseActivity extends FragmentActivity {
    /**
     * Null until a screen calls setMsgHandler; getHandler returns it as is.
     */
    private Handler handler;
    /** True once the activity was stopped, so a later start comes back from the background. */
    protected boolean execStoped;
    /**
     * Set once by exitActivity; it keeps exitApp from running twice and stops onStop from calling
     * the stop hook after exit.
     */
    private boolean exited;
    /**
     * Holds the fragments in the order they were shown; the same list instance is given to
     * AppController every time.
     */
    private final List<Fragment> screens = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Attached before any fragment is shown, so later pushes and trims act on a list
        // AppController already has.
        AppController.getInstance().attach(screens);
        getSupportFragmentManager().addOnBackStackChangedListener(
                () -> AppController.getInstance().trim(screens, getSupportFragmentManager().getBackStackEntryCount()));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Attached again on every resume with the same list instance.
        AppController.getInstance().attach(screens);
    }

    @Override
    protected void onStop() {
        super.onStop();
        execStoped = true;
        // Once exitActivity has run, the stop hook is skipped here.
        if (!exited) {
            unregisterActListener();
        }
    }

    @Override
    protected void onDestroy() {
        // Runs before super; if releaseBeforeExit already exited, exitActivity does nothing more.
        exitActivity();
        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        onFocusChanged(hasFocus);
        if (hasFocus) {
            // Checked on every gain of focus, not only the first.
            onUserInfoChecked(com.linklib.data.UsrInfo.Ins().getState() != -9);
        }
    }

    public void onFocusChanged(boolean focused) {
    }

    /**
     * Called when the window gains focus, with whether a login has been tried (state other than
     * -9, logged out); the activity then reads the outcome from UsrInfo.
     */
    public void onUserInfoChecked(boolean logined) {
    }

    /**
     * Shows the fragment in place of the current one and keeps the current one on the back stack.
     */
    public void changeFragment(Fragment fragment) {
        // The screen list is updated before the transaction; commitAllowingStateLoss lets the
        // switch go through even after state was saved, though such a change can be lost if the
        // activity is recreated.
        AppController.getInstance().push(screens, fragment);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment)
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }

    /**
     * Opens the screen of another app type that a voice command names; false when there is none.
     */
    public boolean handleAppLunch(MeanParser meanParser, Bundle bundle) {
        return false;
    }

    public void enableAutoStart(boolean enable) {
        // Stored as a boolean under "AutoStart" in AppAdapter.
        AppAdapter.getInstance().saveB("AutoStart", enable);
    }

    /**
     * Resolves the data host's name ahead of the first request when enabled.
     */
    public void execDNS(boolean enable) {
        if (enable) {
            // The lookup runs on AccountClient's executor, not the caller's thread; its result is
            // discarded and any failure is swallowed.
            account.AccountClient.instance().submit(() -> {
                try {
                    java.net.InetAddress.getAllByName(android.net.Uri.parse(
                            com.linklib.utils.HostUtil.Ins().getCurDataHost()).getHost());
                } catch (Exception ignore) {
                }
            });
        }
    }

    /**
     * The stop hook: stops listening to the hub. Runs in onStop.
     */
    public void unregisterActListener() {
    }

    /**
     * Runs the stop hook now.
     */
    public void releaseAll() {
        // A subclass that overrides unregisterActListener changes onStop, releaseAll and
        // stopBeforeExit together.
        unregisterActListener();
    }

    /**
     * Before leaving by Back: runs the stop hook.
     */
    public void stopBeforeExit() {
        releaseAll();
    }

    /**
     * Before leaving by Back: runs the destroy hook; the stop hook doesn't run again.
     */
    public void releaseBeforeExit() {
        // Sets exited, so a later onStop skips the stop hook and onDestroy adds nothing.
        exitActivity();
    }

    /**
     * Runs the destroy hook now, once.
     */
    public void exitActivity() {
        // The flag is set before exitApp, so a call back into exitActivity from exitApp returns at
        // once.
        if (!exited) {
            exited = true;
            exitApp();
        }
    }

    /**
     * Shows the fragment in place of the current one, animated, and keeps the current one on the
     * back stack.
     */
    public void changeFragmentAnim(Fragment fragment) {
        AppController.getInstance().push(screens, fragment);
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out,
                        android.R.anim.fade_in, android.R.anim.fade_out)
                .replace(R.id.fragment_container, fragment)
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }

    public Handler getHandler() {
        return handler;
    }

    public void setMsgHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * The destroy hook: ends the activity. Runs in onDestroy.
     */
    public void exitApp() {
        // Reached only through exitActivity, so it runs at most once per activity.
        finish();
    }
}
