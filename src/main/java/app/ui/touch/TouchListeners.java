/*
 * Holds a shared touch listener that returns false, so it never consumes a touch.
 */
package app.ui.touch;

import android.view.View;

public final class TouchListeners {
    /**
     * Lets a touch pass on to the grid's items.
     */
    public static final View.OnTouchListener gridTouchListener = (v, event) -> false;
}
