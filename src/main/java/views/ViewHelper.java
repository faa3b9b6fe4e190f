/*
 * Moves focus to a view and ignores a null view.
 */
package views;

import android.view.View;

public class ViewHelper {
    /**
     * Moves focus to the view, making it focusable first.
     */
    public static void requestFocus(View view) {
        if (view == null) {
            return;
        }
        // requestFocus fails on a view that is not focusable, so the view is made focusable first.
        view.setFocusable(true);
        view.requestFocus();
    }
}
