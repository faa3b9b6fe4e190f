/*
 * Runs the app for a person at the console instead of asserting anything: start prepares the
 * environment and launches the first activity, then calls press and show for each key. launch and
 * finishTop keep stack and requestCodes in step, one request code per controller, with the top
 * controller always the foreground activity. show first calls settle, which pumps the main looper
 * and follows whatever the app started or finished, so what it prints and draws is the screen
 * after the app has gone quiet. Keys go to the topmost window that takes them: a focusable popup,
 * else a shown dialog, else the activity.
 */
package com.renbevia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/**
 * The start command, not a test: starts the app under Robolectric from the LAUNCHER activity
 * (or -Dstart.activity=class), presses -Dstart.keys (comma separated: UP, DOWN, LEFT, RIGHT, OK,
 * ENTER, BACK, MENU, digits, any KEYCODE_ name, hold:KEY for a long press, or text:words typed into
 * the focused field), and after each step prints the focused view and the text on screen (also of
 * shown popup windows and a new toast) and writes target/start/step-N.png.
 * The stand-in server runs for it. A shown dialog takes the keys. -Dstart.voice=words answers the
 * speech recognizer, as the TV's recognizer would. -Dstart.extras=key=value,... puts extras into
 * the starting intent (whole numbers as int). -Dstart.account=name:password signs that account in
 * first (registering it on the stand-in server), as for a returning user.
 * Run: mvn -q test -Dtest=AppStart -Dstart.keys=DOWN,OK
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    /**
     * Controllers of the running activities, the foreground one on top.
     */
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    /**
     * Runs parallel to stack: the code each activity was started with, -1 for the first, which
     * finishTop uses to decide whether the activity below gets a result.
     */
    private final Deque<Integer> requestCodes = new ArrayDeque<>();
    /**
     * How many toasts have already been reported, so show prints only a toast that came after its
     * previous call.
     */
    private int toasts;

    @Test
    public void start() throws Exception {
        System.out.println("stand-in server: " + StandInServer.start());
        // as on a TV, every window (also a popup window) starts out of touch mode
        java.lang.reflect.Method touchMode = org.robolectric.shadows.ShadowWindowManagerGlobal.class
                .getDeclaredMethod("setInTouchMode", boolean.class);
        // The shadow's setter is private and reached by reflection; it has to run before the first
        // activity is built.
        touchMode.setAccessible(true);
        touchMode.invoke(null, false);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        Context ctx = RuntimeEnvironment.getApplication();
        if (!System.getProperty("start.voice", "").isEmpty()) {
            // a speech recognizer is installed, so TipManager.isVoiceEnabled() holds
            android.content.pm.ResolveInfo recognizer = new android.content.pm.ResolveInfo();
            recognizer.activityInfo = new android.content.pm.ActivityInfo();
            recognizer.activityInfo.packageName = "recognizer";
            recognizer.activityInfo.name = "recognizer.Recognizer";
            // The resolve result for the speech intent makes the package manager report a
            // recognizer, and it is added only when start.voice was given.
            shadowOf(ctx.getPackageManager()).addResolveInfoForIntent(
                    new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), recognizer);
        }
        // The limit of 2 lets the password hold colons; a value without a colon, or no value at
        // all, gives one part and skips the sign-in.
        String[] signIn = System.getProperty("start.account", "").split(":", 2);
        if (signIn.length == 2) {
            // a returning user: the account exists on the server and is stored, and logged in
            account.AccountClient hub = account.AccountClient.instance();
            hub.register(ctx, signIn[0], signIn[1]);
            // Up to 400 rounds of idling and 25 ms sleep, about 10 s, for the registration to end
            // logged in.
            for (int i = 0; i < 400 && !com.linklib.data.UsrInfo.Ins().isLoginOK(); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(25);
            }
            // When registration did not end logged in, an explicit login is tried and waited for
            // until the state becomes 1 or -1, with the same 10 s limit.
            if (!com.linklib.data.UsrInfo.Ins().isLoginOK()) {
                hub.login(ctx, signIn[0], signIn[1], true);
                for (int i = 0; i < 400 && com.linklib.data.UsrInfo.Ins().getState() != 1
                        && com.linklib.data.UsrInfo.Ins().getState() != -1; i++) {
                    shadowOf(Looper.getMainLooper()).idle();
                    Thread.sleep(25);
                }
            }
            System.out.println("account " + signIn[0] + ": " + (com.linklib.data.UsrInfo.Ins().isLoginOK()
                    ? "logged in" : "refused: " + hub.errorMessage));
            // and the kinds its login stored (the login screen loads them after login)
            data.DataRepo.instance().loadKinds(ctx);
        }
        // the server's answer to a pay/login code, as the hub tells its listeners
        account.AccountClient.instance().addActListener(new com.linklib.listeners.OnSimpleActListener() {
            @Override
            public void onPay(boolean success, String tips) {
                System.out.println("account pay answer: " + (success ? "paid" : "unpaid") + ", " + tips);
            }
        });
        String name = System.getProperty("start.activity", "");
        // Without start.activity the launcher intent of the app's own package is used, so its
        // component names the LAUNCHER activity.
        Intent intent = name.isEmpty()
                ? ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName())
                : new Intent().setClassName(ctx, name);
        // An empty property splits into one empty entry, which has no '=' and is skipped; the key
        // is trimmed but the value kept as it is, so "fragment_Flag=0" puts the int 0 and "name=x"
        // the string "x".
        for (String extra : System.getProperty("start.extras", "").split(",")) {
            String[] kv = extra.split("=", 2);
            if (kv.length == 2) {
                if (kv[1].matches("-?\\d+")) {
                    intent.putExtra(kv[0].trim(), Integer.parseInt(kv[1]));
                } else {
                    intent.putExtra(kv[0].trim(), kv[1]);
                }
            }
        }
        launch(intent, -1);
        show(0, "start " + intent.getComponent().getClassName());
        String keys = System.getProperty("start.keys", "");
        int step = 0;
        // An empty start.keys splits into one empty entry, so only step 0 is shown; once the app
        // has closed, the remaining keys are skipped.
        for (String key : keys.split(",")) {
            if (key.trim().isEmpty() || stack.isEmpty()) {
                continue;
            }
            // KEY*3: the key pressed three times in quick succession
            java.util.regex.Matcher times = java.util.regex.Pattern.compile("(.+)\\*(\\d+)").matcher(key.trim());
            // For "DOWN*3" DOWN is pressed three times, followed by one show for the whole entry;
            // without a count the key is pressed once.
            for (int n = times.matches() ? Integer.parseInt(times.group(2)) : 1; n > 0; n--) {
                press(times.matches() ? times.group(1) : key.trim());
            }
            // step counts only entries that were pressed, so skipped blanks leave no gap in the
            // png numbers.
            show(++step, key.trim());
        }
    }

    @SuppressWarnings("unchecked")
    private void launch(Intent intent, int requestCode) throws Exception {
        // The current foreground activity is paused and stopped first, as it would be when the new
        // one covers it.
        if (!stack.isEmpty()) {
            stack.peek().pause().stop();
        }
        Class<? extends Activity> cls =
                (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup() runs create, start and resume and makes the activity visible; its window then
        // gets the focus, and the request code is pushed right after the controller so both stacks
        // keep the same height.
        stack.push(Robolectric.buildActivity(cls, intent).setup());
        focusWindow(stack.peek().get().getWindow().getDecorView());
        requestCodes.push(requestCode);
    }

    /** Gives the window the focus and leaves touch mode, as on a TV: its views can take the focus. */
    private static void focusWindow(View decor) throws Exception {
        // ensureTouchMode is not public, so it is reached by reflection; the idle afterwards runs
        // the work that the focus change posts.
        android.view.ViewRootImpl root = decor.getViewRootImpl();
        java.lang.reflect.Method touchMode =
                android.view.ViewRootImpl.class.getDeclaredMethod("ensureTouchMode", boolean.class);
        touchMode.setAccessible(true);
        touchMode.invoke(root, false);
        android.view.ViewRootImpl.class.getMethod("windowFocusChanged", boolean.class).invoke(root, true);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Dialog shownDialog() {
        // getLatestDialog knows only the dialog created last, so an earlier dialog still shown
        // behind it is not seen; a dismissed one counts as none.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private void press(String key) throws Exception {
        Activity top = stack.peek().get();
        Dialog dialog = shownDialog();
        // A dialog opened since the last key is given the window focus before the key reaches it.
        if (dialog != null && !dialog.getWindow().getDecorView().hasWindowFocus()) {
            focusWindow(dialog.getWindow().getDecorView());
        }
        // The text is appended to the focused field of the dialog, or else of the activity,
        // without any key events, and the step ends there.
        if (key.startsWith("text:")) {
            View focus = dialog != null ? dialog.getCurrentFocus() : top.getWindow().getCurrentFocus();
            if (focus instanceof EditText) {
                ((EditText) focus).append(key.substring(5));
            } else {
                System.out.println("no text field has the focus");
            }
            return;
        }
        boolean hold = key.startsWith("hold:");
        // For "hold:OK" the prefix is cut off and the rest is mapped like any other key.
        int code = keyCode(hold ? key.substring(5) : key);
        // A shown focusable popup window takes the keys, as a dialog does.
        View popup = focusablePopup(top, dialog);
        // Through the window's view root, as a remote's key arrives: it also moves the focus.
        android.view.ViewRootImpl root = popup != null ? popup.getViewRootImpl()
                : (dialog != null ? dialog.getWindow() : top.getWindow()).getDecorView().getViewRootImpl();
        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, code);
        // Idling after the down lets the handlers it posts run before a long press or the release
        // follows.
        root.dispatchInputEvent(down);
        shadowOf(Looper.getMainLooper()).idle();
        if (hold) {
            // held down past the long-press time: the key repeats with the long-press flag
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(
                    android.view.ViewConfiguration.getLongPressTimeout() + 100));
            // The repeat carries repeat count 1 and FLAG_LONG_PRESS, like the event sent once a
            // held key passes the long-press timeout.
            root.dispatchInputEvent(KeyEvent.changeTimeRepeat(down, android.os.SystemClock.uptimeMillis(), 1,
                    KeyEvent.FLAG_LONG_PRESS));
            shadowOf(Looper.getMainLooper()).idle();
        }
        KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, code);
        // Comparing the shown dialog and the focusable popup before and after the down tells
        // whether the key opened a window; calling focusablePopup here also gives a new popup the
        // window focus.
        if (shownDialog() != dialog || focusablePopup(top, shownDialog()) != popup) {
            // a window that the key opened took the focus: the old one gets the release canceled
            up = KeyEvent.changeFlags(up, KeyEvent.FLAG_CANCELED);
        }
        // The up goes to the same root as the down, so the window that saw the press also sees its
        // release.
        root.dispatchInputEvent(up);
    }

    private static int keyCode(String key) {
        // Uppercasing makes "ok" and "OK" the same; the default branch adds the KEYCODE_ prefix,
        // so "back" gives KEYCODE_BACK and "5" gives KEYCODE_5, while a name already starting with
        // "KEYCODE_" is looked up as written.
        switch (key.toUpperCase()) {
            case "UP": return KeyEvent.KEYCODE_DPAD_UP;
            case "DOWN": return KeyEvent.KEYCODE_DPAD_DOWN;
            case "LEFT": return KeyEvent.KEYCODE_DPAD_LEFT;
            case "RIGHT": return KeyEvent.KEYCODE_DPAD_RIGHT;
            case "OK": return KeyEvent.KEYCODE_DPAD_CENTER;
            default:
                int code = KeyEvent.keyCodeFromString(
                        key.startsWith("KEYCODE_") ? key : "KEYCODE_" + key.toUpperCase());
                if (code == KeyEvent.KEYCODE_UNKNOWN) {
                    throw new IllegalArgumentException("unknown key " + key);
                }
                return code;
        }
    }

    /** Lets the main looper and background work settle, follows started and finished activities. */
    private void settle() throws Exception {
        // Each of up to 40 rounds advances the looper clock 50 ms and sleeps 50 ms for background
        // threads; every followed event sets i back to 0, so settle returns only after about 2 s
        // in which nothing was started or finished.
        for (int i = 0; i < 40; i++) {
            // the clock runs as the wall clock does, so posted delayed work (focus moves) runs
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Thread.sleep(50);
            ActivityController<? extends Activity> top = stack.peek();
            // Only one started activity is taken per round; any others stay queued for the
            // following rounds.
            ShadowActivity.IntentForResult next = shadowOf(top.get()).getNextStartedActivityForResult();
            // An intent for another package is consumed and only named, and it does not restart
            // the wait.
            if (next != null && next.intent.getComponent() != null
                    && !next.intent.getComponent().getPackageName().equals(top.get().getPackageName())) {
                // another app's screen (the system settings): it doesn't run here, it is named
                System.out.println("opens another app: " + next.intent.getComponent().flattenToShortString());
            } else if (next != null && next.intent.getComponent() != null) {
                // The started activity keeps its request code, -1 for a plain start, so finishTop
                // knows whether to hand back a result.
                launch(next.intent, next.requestCode);
                i = 0;
            } else if (next != null && RecognizerIntent.ACTION_RECOGNIZE_SPEECH.equals(next.intent.getAction())) {
                String words = System.getProperty("start.voice", "");
                System.out.println("speech recognizer asked; answers: " + words);
                // Arrays.asList with one string gives a single result; an empty start.voice
                // answers RESULT_CANCELED.
                Intent result = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
                        new ArrayList<>(Arrays.asList(words)));
                shadowOf(top.get()).receiveResult(next.intent,
                        words.isEmpty() ? Activity.RESULT_CANCELED : Activity.RESULT_OK, result);
                i = 0;
            } else if (top.get().isFinishing()) {
                // A finishing top is popped and destroyed; when it was the last activity the loop
                // stops, as there is nothing left to settle.
                finishTop();
                if (stack.isEmpty()) {
                    return;
                }
                i = 0;
            }
        }
    }

    private void finishTop() {
        // Both stacks are popped together so every request code stays with its own activity.
        ActivityController<? extends Activity> done = stack.pop();
        int requestCode = requestCodes.pop();
        ShadowActivity shadow = shadowOf(done.get());
        done.pause().stop().destroy();
        if (stack.isEmpty()) {
            // The last activity's result is what the app hands back to its caller, so it is
            // printed with its extras.
            System.out.println("activity result: " + shadow.getResultCode() + " "
                    + (shadow.getResultIntent() == null ? "" : shadow.getResultIntent().getExtras()));
            return;
        }
        ActivityController<? extends Activity> back = stack.peek();
        // Only an activity started for a result, with a code of 0 or more, hands its result to the
        // one below.
        if (requestCode >= 0) {
            shadowOf(back.get()).receiveResult(done.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
        }
        // The activity below comes back through restart, start and resume and gets the window
        // focus again, as when a covering activity closes.
        back.restart().start().resume().windowFocusChanged(true);
    }

    private void show(int step, String what) throws Exception {
        // settle runs first, so the printed screen shows the key's effects, including activities
        // it started or finished.
        settle();
        System.out.println("== step " + step + ": " + what);
        if (stack.isEmpty()) {
            System.out.println("the app has closed");
            return;
        }
        Activity top = stack.peek().get();
        System.out.println("activity: " + top.getClass().getName());
        System.out.println("focus: " + describe(top.getWindow().getCurrentFocus()));
        View root = top.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        System.out.println("text: " + String.join(" | ", texts));
        Dialog dialog = shownDialog();
        if (dialog != null) {
            List<String> dialogTexts = new ArrayList<>();
            collectTexts(dialog.getWindow().getDecorView(), dialogTexts);
            System.out.println("dialog: " + describe(dialog.getCurrentFocus()) + " | "
                    + String.join(" | ", dialogTexts));
        }
        // Called for its side effect: a focusable popup gets the window focus, so findFocus below
        // reports the view inside it.
        focusablePopup(top, dialog);
        List<View> popups = popups(top, dialog);
        for (View p : popups) {
            List<String> popupTexts = new ArrayList<>();
            collectTexts(p, popupTexts);
            if (p.findFocus() != null) {
                System.out.println("focus in popup: " + describe(p.findFocus()));
            }
            System.out.println("text in popup: " + String.join(" | ", popupTexts));
        }
        // Only a toast shown since the previous step is printed; one with a custom view gives that
        // view's texts, otherwise its plain text.
        if (org.robolectric.shadows.ShadowToast.shownToastCount() > toasts) {
            toasts = org.robolectric.shadows.ShadowToast.shownToastCount();
            android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
            List<String> toastTexts = new ArrayList<>();
            if (toast.getView() != null) {
                collectTexts(toast.getView(), toastTexts);
            } else {
                toastTexts.add(org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
            }
            System.out.println("text in toast: " + String.join(" | ", toastTexts));
        }
        int w = root.getResources().getDisplayMetrics().widthPixels;
        int h = root.getResources().getDisplayMetrics().heightPixels;
        // The decor is measured and laid out exactly to the display size before drawing, so the
        // png covers the whole screen.
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        for (View p : popups) {
            // where the window manager places the popup: its size and gravity in the screen
            android.view.WindowManager.LayoutParams lp = (android.view.WindowManager.LayoutParams) p.getLayoutParams();
            p.measure(windowSpec(lp.width, w), windowSpec(lp.height, h));
            android.graphics.Rect at = new android.graphics.Rect();
            // Gravity.apply places the measured popup in the screen rectangle from lp.gravity,
            // lp.x and lp.y; the canvas is shifted to that corner and restored after each popup,
            // so later popups paint over earlier ones.
            android.view.Gravity.apply(lp.gravity, p.getMeasuredWidth(), p.getMeasuredHeight(),
                    new android.graphics.Rect(0, 0, w, h), lp.x, lp.y, at);
            p.layout(0, 0, p.getMeasuredWidth(), p.getMeasuredHeight());
            canvas.save();
            canvas.translate(at.left, at.top);
            p.draw(canvas);
            canvas.restore();
        }
        // The name depends only on the step, so a new run overwrites the pngs of an earlier run
        // with the same step numbers.
        File png = new File("target/start/step-" + step + ".png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("png: " + png.getPath());
    }

    /**
     * MATCH_PARENT becomes exactly the screen size, WRAP_CONTENT at most the screen size, and any
     * other value is a pixel size taken exactly; a width of 400 gives EXACTLY 400.
     */
    private static int windowSpec(int size, int screen) {
        return size == ViewGroup.LayoutParams.MATCH_PARENT ? View.MeasureSpec.makeMeasureSpec(screen, View.MeasureSpec.EXACTLY)
                : size == ViewGroup.LayoutParams.WRAP_CONTENT ? View.MeasureSpec.makeMeasureSpec(screen, View.MeasureSpec.AT_MOST)
                : View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY);
    }

    /** The top shown popup window that takes the keys (it gets the window focus), or null. */
    private static View focusablePopup(Activity top, Dialog dialog) throws Exception {
        View popup = null;
        // The list runs lowest first, so the last focusable popup found is the topmost one.
        for (View p : popups(top, dialog)) {
            if ((((android.view.WindowManager.LayoutParams) p.getLayoutParams()).flags
                    & android.view.WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0) {
                popup = p;
            }
        }
        // Giving the popup the window focus here lets the next key and findFocus reach its views.
        if (popup != null && !popup.hasWindowFocus()) {
            focusWindow(popup);
        }
        return popup;
    }

    /** The shown popup windows over the activity or its dialog, lowest first. */
    private static List<View> popups(Activity top, Dialog dialog) {
        List<View> found = new ArrayList<>();
        for (View v : android.view.WindowManagerGlobal.getInstance().getWindowViews()) {
            android.os.IBinder token = ((android.view.WindowManager.LayoutParams) v.getLayoutParams()).token;
            // Only PopupWindow decor views that are shown, still showing and attached to the
            // activity's or the dialog's window token count; all other windows are left out.
            if (v.getClass().getName().endsWith("PopupDecorView") && v.isShown() && popupShowing(v)
                    && (token == top.getWindow().getDecorView().getWindowToken()
                    || dialog != null && token == dialog.getWindow().getDecorView().getWindowToken())) {
                found.add(v);
            }
        }
        return found;
    }

    /** False while a dismissed popup plays its exit transition (the clock stands still here). */
    private static boolean popupShowing(View decor) {
        try {
            // this$0 holds the PopupWindow that encloses the inner decor class; when reflection
            // cannot read it, the popup counts as showing.
            java.lang.reflect.Field owner = decor.getClass().getDeclaredField("this$0");
            owner.setAccessible(true);
            return ((android.widget.PopupWindow) owner.get(decor)).isShowing();
        } catch (ReflectiveOperationException e) {
            return true;
        }
    }

    private static String describe(View v) {
        if (v == null) {
            return "none";
        }
        // Builds the simple class name, the id's entry name, the text of a TextView, and for an
        // AdapterView the texts of its selected row.
        StringBuilder sb = new StringBuilder(v.getClass().getSimpleName());
        if (v.getId() != View.NO_ID) {
            try {
                sb.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
            } catch (Exception e) {
                // An id without a resource entry prints in hex instead.
                sb.append(" #").append(Integer.toHexString(v.getId()));
            }
        }
        if (v instanceof TextView) {
            sb.append(" \"").append(((TextView) v).getText()).append('"');
        }
        if (v instanceof android.widget.AdapterView && ((android.widget.AdapterView<?>) v).getSelectedView() != null) {
            List<String> row = new ArrayList<>();
            collectTexts(((android.widget.AdapterView<?>) v).getSelectedView(), row);
            sb.append(" at \"").append(String.join(" | ", row)).append('"');
        } else if (v instanceof ViewGroup) {
            // a card or row: the texts inside it tell which one has the focus
            List<String> texts = new ArrayList<>();
            collectTexts(v, texts);
            if (!texts.isEmpty()) {
                sb.append(" \"").append(String.join(" / ", texts)).append('"');
            }
        }
        return sb.toString();
    }

    private static void collectTexts(View v, List<String> texts) {
        // INVISIBLE and GONE views are skipped along with their whole subtree, so hidden texts
        // never reach the output.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            // Newlines become spaces so each text stays on its printed line; empty texts are left
            // out, and children are visited in order.
            texts.add(((TextView) v).getText().toString().replace('\n', ' '));
        }
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
