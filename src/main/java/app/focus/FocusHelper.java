/*
 * Plays a 300 ms nudge: the view moves offset pixels one way, then offset the other way, then back
 * to 0, along X for horizontal edges and along Y for the bottom or the end of a list.
 */
package app.focus;

import android.animation.ObjectAnimator;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Shakes a view a few pixels when the D-pad reaches the edge of a grid.
 */
public final class FocusHelper {
    public final int offset;

    public FocusHelper(int offset) {
        this.offset = offset;
    }

    public void onHorizontalEdge(View view) {
        shake(view, "translationX");
    }

    public void onBottomEdge(View view) {
        shake(view, "translationY");
    }

    public void onReachEnd(RecyclerView view) {
        shake(view, "translationY");
    }

    private void shake(View view, String property) {
        // Each call starts a new animator. It begins and ends at 0, so the view comes to rest
        // where it was, provided it had no earlier translation.
        ObjectAnimator.ofFloat(view, property, 0, offset, -offset, 0).setDuration(300).start();
    }
}
