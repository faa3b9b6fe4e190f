/*
 * Builds a single-choice dialog from the resolver's fragment with the current mode checked. A pick
 * stores the mode and a preferences flag through AppAdapter, then dismisses the dialog. Every
 * dismissal goes to ModeChooserDismiss, which gets the same resolver, holder and latch.
 */
package app.ui.adapter;

import android.app.AlertDialog;

import com.linklib.utils.AppAdapter;
import com.renbevia.R;

import java.util.concurrent.CountDownLatch;

import app.home.LoginFragment;
import app.home.ModeChooserDismiss;
import app.home.ModeResolver;

/**
 * Asks once, on the main thread, which UI the app shows: the choice is stored as the UI mode
 * (1 channel list, 2 menu) and remembered, and closing the dialog hands the result on.
 */
public final class ModeDialogRunnable implements Runnable {
    private final ModeResolver resolver;
    private final LoginFragment.Holder holder;
    private final CountDownLatch latch;
    private final int checkedMode;

    public ModeDialogRunnable(ModeResolver resolver, LoginFragment.Holder holder, CountDownLatch latch,
            int checkedMode) {
        this.resolver = resolver;
        this.holder = holder;
        this.latch = latch;
        this.checkedMode = checkedMode;
    }

    @Override
    public void run() {
        String key = resolver.fragment.getString(R.string.ui_mode_key);
        AlertDialog dialog = new AlertDialog.Builder(resolver.fragment.getActivity())
                .setTitle(R.string.ui_mode_title)
                .setSingleChoiceItems(R.array.ui_modes, checkedMode - 1, (d, which) -> {
                    AppAdapter.getInstance().saveInt(key, which + 1);
                    // The flag is saved on every pick, whichever mode is chosen.
                    AppAdapter.getInstance().saveB("app_ui_preferences", true);
                    d.dismiss();
                })
                .create();
        // Set before show, so a dialog closed by back, which stores nothing, still reaches the
        // dismiss listener.
        dialog.setOnDismissListener(new ModeChooserDismiss(resolver, holder, latch));
        dialog.show();
    }
}
