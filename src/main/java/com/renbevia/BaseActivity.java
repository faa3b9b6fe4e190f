package com.renbevia;

import android.os.Handler;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/**
 * The one base of the app's activities: it shows the screens in its fragment container and holds
 * the handler that the screens send their messages to.
 */
public abstract class BaseActivity extends FragmentActivity {
    private Handler handler;

    /**
     * Shows the fragment in place of the current one, animated, and keeps the current one on the
     * back stack.
     */
    public void changeFragmentAnim(Fragment fragment) {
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
     * The destroy hook: ends the activity.
     */
    public void exitApp() {
        finish();
    }
}
