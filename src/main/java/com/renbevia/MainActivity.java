/*
 * Sets the layout and registers a receiver that finishes the activity on the exit action. On a
 * fresh start it adds the login screen and reconnects Storage; after a recreation the fragment
 * manager restores the screens instead. Voice search goes out through TipManager, and its result
 * comes back in onActivityResult, which opens the voice results screen through changeFragmentAnim.
 */
package com.renbevia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.speech.RecognizerIntent;

import java.util.List;

import com.linklib.data.UsrInfo;

import app.home.LoginFragment;
import app.home.VoiceSearchResultFragment;
import tips.TipManager;
import store.Storage;

/**
 * The launcher activity: it hosts the app's screens, starting with the login screen, and logs in
 * with the stored account. The action "action.op.exit" ends the app.
 */
public class MainActivity extends BaseActivity {
    /**
     * Finishes on any intent it gets; it is registered only for the exit action.
     */
    private final BroadcastReceiver exitReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        registerReceiver(exitReceiver, new IntentFilter("action.op.exit"));
        // Only on a fresh start: after recreation the fragments come back from saved state and
        // reconnect is not called again.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, new LoginFragment()).commit();
            Storage.instance().reconnect(this, false);
        }
    }

    /**
     * The login screen stays behind the first screen after login: Back there leaves the app.
     */
    @Override
    public void onBackPressed() {
        // One entry means only the first screen above login is left; popping it would show login
        // again. When not logged in, Back pops as usual.
        if (getSupportFragmentManager().getBackStackEntryCount() == 1 && UsrInfo.Ins().isLoginOK()) {
            finish();
            return;
        }
        super.onBackPressed();
    }

    /**
     * Asks Android's speech recognizer for words; its first result opens the voice results.
     */
    public void startVoiceRecognition() {
        TipManager.getInstance().startListening(this, null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only TipManager's request code, a successful result and non-null data are handled.
        if (requestCode == TipManager.REQUEST_CODE && resultCode == RESULT_OK && data != null) {
            List<String> words = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            // A blank first result is ignored; "  news " opens the results for "news".
            if (words != null && !words.isEmpty() && words.get(0) != null && !words.get(0).trim().isEmpty()) {
                changeFragmentAnim(new VoiceSearchResultFragment(words.get(0).trim(), false));
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy, which then runs BaseActivity's exitActivity.
        unregisterReceiver(exitReceiver);
        super.onDestroy();
    }

    /**
     * Hands the text that the QR page scanned to the hub, which sends it to the server as a
     * pay/login code. Blocks: the QR page calls it off the main thread.
     */
    public static void outQRText(Context context, String qrText) {
        Storage.instance().pay(context, qrText);
    }
}
