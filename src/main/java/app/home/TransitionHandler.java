/*
 * Serves RxJava callbacks for a LoginFragment: each accepted fragment is shown through the hosting
 * BaseActivity's animated fragment change, and run, as an Action, sets the owner's busy flag to
 * true.
 */
package app.home;

import app.base.BaseFragment;
import com.renbevia.BaseActivity;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

public final class TransitionHandler implements Consumer, Action {

    public final LoginFragment owner;

    public TransitionHandler(LoginFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void accept(Object fragment) {
        BaseFragment target = (BaseFragment) fragment;
        // Skipped unless owner.getActivity() is a BaseActivity.
        if (owner.getActivity() instanceof BaseActivity) {
            ((BaseActivity) owner.getActivity()).changeFragmentAnim(target);
        }
    }

    @Override
    public final void run() {
        owner.busy.set(true);
    }
}
