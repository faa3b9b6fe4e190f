/*
 * Static helpers for toasts, directory creation and view focus.
 */
package helpers;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

/**
 * The app's toasts and focus requests.
 */
public class UiHelper {
    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * A short toast at the gravity and offsets, its text sized in pixels.
     */
    public static void showToast(Context context, String text, int gravity, int xOffset, int yOffset, int textSizePx) {
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        TextView view = new TextView(context);
        view.setText(text);
        // Pixel units are not scaled by the user's font size setting.
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);
        toast.setView(view);
        // Gravity and offsets apply to the custom view set just above.
        toast.setGravity(gravity, xOffset, yOffset);
        toast.show();
    }

    /**
     * Makes sure the directory exists; false when it can't be made.
     */
    public static boolean createOrExistsDir(File dir) {
        // An existing directory returns true without mkdirs; a plain file at that path makes
        // mkdirs fail, giving false.
        return dir != null && (dir.isDirectory() || dir.mkdirs());
    }

    public static void requestFocus(View view, boolean focusable, boolean focusableInTouchMode) {
        view.setFocusable(focusable);
        view.setFocusableInTouchMode(focusableInTouchMode);
        // The focus flags are set first, because a view that cannot take focus ignores
        // requestFocus.
        view.requestFocus();
    }
}
