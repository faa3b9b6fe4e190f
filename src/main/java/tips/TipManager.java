/*
 * A singleton that starts the system speech recognizer for an activity, keeps a weak reference to
 * that activity while recognition is open, passes the recognized text to MeanParser and shows
 * toasts. startListening sets listening only after the recognizer has launched, and both
 * stopListening and parseResults clear it, so a later stop does not close an activity that has
 * already returned. getInstance and ins, isReady, reset, startListen and handleResults only
 * forward to the longer-named methods.
 */
package tips;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.text.TextUtils;
import android.widget.Toast;

import com.renbevia.R;
import com.utils.AppMain;
import com.voiceprj.datas.MeanParser;

import java.lang.ref.WeakReference;
import java.util.List;

import voice.AppType;

/**
 * The one voice helper: starts Android's speech recognizer for an activity (its result comes back
 * to that activity's onActivityResult under REQUEST_CODE), hands the recognized words to
 * MeanParser, and shows short tips.
 */
public final class TipManager {
    /**
     * The caller's onActivityResult must match this value to send the recognizer's results on to
     * parseResults.
     */
    public static final int REQUEST_CODE = 65534;
    private static final TipManager INSTANCE = new TipManager();
    /**
     * A weak reference, so a remembered activity can still be garbage collected; it is null
     * whenever nothing is listening.
     */
    private WeakReference<Activity> listening;

    public static TipManager getInstance() {
        return INSTANCE;
    }

    public static TipManager ins() {
        return INSTANCE;
    }

    public boolean isReady() {
        return isVoiceEnabled();
    }

    public void reset() {
        stopListening();
    }

    public void startListen(Activity activity, String prompt) {
        startListening(activity, prompt);
    }

    public void handleResults(Activity activity, AppType appType, Handler handler, List<String> results) {
        parseResults(activity, appType, handler, results);
    }

    public void showTip(final String text) {
        // An empty text or a missing context shows nothing.
        if (TextUtils.isEmpty(text) || AppMain.ctx() == null) {
            return;
        }
        // Posting to the main looper lets this be called from any thread, because a toast must be
        // shown from a thread that has a looper.
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(AppMain.ctx(), text, Toast.LENGTH_SHORT).show());
    }

    /**
     * Whether a speech recognizer is installed.
     */
    public boolean isVoiceEnabled() {
        return AppMain.ctx() != null && new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                .resolveActivity(AppMain.ctx().getPackageManager()) != null;
    }

    public void startListening(Activity activity, String prompt) {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        if (!TextUtils.isEmpty(prompt)) {
            intent.putExtra(RecognizerIntent.EXTRA_PROMPT, prompt);
        }
        try {
            activity.startActivityForResult(intent, REQUEST_CODE);
            // Set only after the launch succeeded, so a failed launch leaves no activity for
            // stopListening to finish later.
            listening = new WeakReference<>(activity);
        } catch (ActivityNotFoundException e) {
            // With no recognizer installed, a hint toast is shown in place of the recognizer
            // screen.
            showTip(activity.getString(R.string.hint_speech_mode));
        }
    }

    /**
     * Closes a recognizer that is still open.
     */
    public void stopListening() {
        Activity activity = listening == null ? null : listening.get();
        if (activity != null) {
            activity.finishActivity(REQUEST_CODE);
        }
        // Cleared even when the activity was already collected or nothing was open, so a second
        // call does nothing.
        listening = null;
    }

    /**
     * Hands the recognizer's results to MeanParser, which posts the meaning to handler.
     */
    public void parseResults(Activity activity, AppType appType, Handler handler, List<String> results) {
        // Results mean the recognizer has closed, so nothing is left for stopListening to finish.
        listening = null;
        MeanParser.parse(activity, appType, handler, results);
    }
}
