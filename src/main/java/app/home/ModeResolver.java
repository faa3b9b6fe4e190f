package app.home;

import android.os.Handler;
import android.os.Looper;

import com.linklib.utils.AppAdapter;

import java.util.concurrent.CountDownLatch;

import app.ui.adapter.ModeDialogRunnable;
import app.base.BaseFragment;
import io.reactivex.functions.Function;

/**
 * Ignores the upstream item and returns the fragment to show next.
 */
public final class ModeResolver implements Function {
    public final LoginFragment fragment;

    public ModeResolver(LoginFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Process the item emitted by input and return the value to be emitted to output.
     *
     * @param input The item emitted by input.
     * @return The resulting item to be emitted to output.
     */
    @Override
    public final Object apply(Object input) {
        BaseFragment next;

        // When "app_ui_preferences" is set, the stored mode decides directly and no dialog is
        // shown.
        if (AppAdapter.getInstance().getB("app_ui_preferences", false)) {
            if (AppAdapter.getInstance().getInt(this.fragment.getContext().
                    getString(R.string.ui_mode_key)) == 2) {
                next = new MenuFragment();
            } else {
                next = new ChalListFragment();
            }
        } else {
            LoginFragment.Holder holder = new LoginFragment.Holder<>();
            CountDownLatch latch = new CountDownLatch(1);
            // Let the main thread ask for the mode and wait for its answer
            new Handler(Looper.getMainLooper()).post(new ModeDialogRunnable(this, holder, latch, 1));

            try {
                // Blocks until the dialog's dismiss counts down. Called on the main thread, this
                // would wait forever, because the dialog is posted there.
                latch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            next = (BaseFragment) holder.value;
            if (next == null) {
                if (AppAdapter.getInstance().getInt(this.fragment.getContext().
                        getString(R.string.ui_mode_key)) == 2) {
                    next = new MenuFragment();
                } else {
                    next = new ChalListFragment();
                }
            }
        }

        return next;
    }
}
