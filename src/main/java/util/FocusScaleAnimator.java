package util;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

/**
 * Scales a view when it gains or loses focus: c runs on focus gain, d on focus loss.
 */
public class FocusScaleAnimator {
    public ObjectAnimator c;
    public ObjectAnimator d;

    public void a(View view, boolean hasFocus) {
        ObjectAnimator animator = hasFocus ? c : d;
        if (animator == null) {
            return;
        }
        Animator anim = animator.clone();
        anim.setTarget(view);
        anim.start();
    }
}
