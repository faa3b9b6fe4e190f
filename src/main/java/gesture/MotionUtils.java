/*
 * Maps a swipe's down and up points to one of eight compass sectors.
 */
package gesture;

import android.view.MotionEvent;

public final class MotionUtils {
    private MotionUtils() {
    }

    /**
     * The compass direction from down to up: 1 up, 2 up-right, 3 right, 4 down-right, 5 down,
     * 6 down-left, 7 left, 8 up-left.
     */
    public static int getDirection(MotionEvent down, MotionEvent up) {
        double angle = Math.toDegrees(Math.atan2(up.getX() - down.getX(), down.getY() - up.getY()));
        // Each sector spans 45 degrees; a rightward swipe gives 90/45=2, so 3, and angles near 360
        // round to 8, which %8 wraps back to 1.
        return (int) Math.round((angle + 360) % 360 / 45) % 8 + 1;
    }
}
