package app.home;

import android.content.DialogInterface;

import com.linklib.utils.AppAdapter;

import java.util.concurrent.CountDownLatch;

import app.base.BaseFragment;

/**
 * Picks MenuFragment when the stored mode is 2 and ChalListFragment otherwise, then releases the
 * thread waiting in ModeResolver.
 */
public final class ModeChooserDismiss implements DialogInterface.OnDismissListener {
    public final ModeResolver resolver;
    public final LoginFragment.Holder holder;
    public final CountDownLatch latch;

    public ModeChooserDismiss(ModeResolver resolver, LoginFragment.Holder holder, CountDownLatch latch) {
        this.resolver = resolver;
        this.holder = holder;
        this.latch = latch;
    }

    /**
     * This method will be invoked when the dialog is dismissed.
     *
     * @param dialog The dialog that was dismissed will be passed into the method.
     */
    @Override
    public final void onDismiss(DialogInterface dialog) {
        BaseFragment fragment;
        if (AppAdapter.getInstance().getInt(
                this.resolver.fragment.getContext().getString(R.string.ui_mode_key)) == 2) {
            fragment = new MenuFragment();
        } else {
            fragment = new ChalListFragment();
        }

        // Must be set before countDown, because the waiting thread reads the holder as soon as
        // await returns.
        this.holder.value = fragment;
        this.latch.countDown();
    }
}
