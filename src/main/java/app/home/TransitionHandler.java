package app.home;

import androidx.fragment.app.Fragment;

import app.base.BaseFragment;
import app.functions.Action;
import app.functions.Consumer;
import com.models.vod.base.BaseActivity;

/**
 * accept switches to the given fragment with an animation; run marks the owner busy.
 */
public final class TransitionHandler implements Consumer, Action {

    public final LoginFragment owner;

    public TransitionHandler(LoginFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void accept(Object fragment) {
        Fragment owner = this.owner;
        BaseFragment target = (BaseFragment) fragment;
        // Skipped unless owner.d() is a BaseActivity.
        if (owner.d() instanceof BaseActivity) {
            ((BaseActivity) owner.d()).changeFragmentAnim(target);
        }
    }

    @Override
    public final void run() {
        owner.busy.set(true);
    }
}
