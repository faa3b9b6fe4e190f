/*
 * Plays a short selection pulse on a view.
 */
package viewutil;

import android.view.View;

public class ViewUtils {
    /**
     * Marks a chosen item: a short grow and shrink back.
     */
    public static void animateSelect(View view) {
        // Cancelling first stops an earlier pulse. The view then jumps to 1.1 scale and eases back
        // to 1 over 200 ms.
        view.animate().cancel();
        view.setScaleX(1.1f);
        view.setScaleY(1.1f);
        view.animate().scaleX(1f).scaleY(1f).setDuration(200L).start();
    }
}
