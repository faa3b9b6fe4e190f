/*
 * On each focus change, runs a copy of the gain or loss animator on the view that changed.
 */
package util;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

/**
 * Scales a view when it gains or loses focus: gainAnimator runs on focus gain, lossAnimator on
 * focus loss.
 */
public class FocusScaleAnimator {
    public ObjectAnimator gainAnimator;
    public ObjectAnimator lossAnimator;

    public void onFocusChange(View view, boolean hasFocus) {
        ObjectAnimator animator = hasFocus ? gainAnimator : lossAnimator;
        if (animator == null) {
            return;
        }
        // Cloning leaves the template animators untouched, so one pair can serve many views at
        // once. A null animator for that direction means no animation runs.
        Animator anim = animator.clone();
        anim.setTarget(view);
        anim.start();
    }
}
