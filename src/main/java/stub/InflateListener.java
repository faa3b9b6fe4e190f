/*
 * Passed to a ViewStub of the live screen. When the stub inflates, the binding of the new view is
 * stored in LiveAct.loginBind, where the screen reads it.
 */
package stub;

import android.view.View;
import android.view.ViewStub;

import androidx.databinding.DataBindingUtil;

import com.renbevia.live.LiveAct;

/**
 * Hands the binding of the live screen's inflated start layout to the screen.
 */
public final class InflateListener implements ViewStub.OnInflateListener {
    private final LiveAct act;

    public InflateListener(LiveAct act) {
        this.act = act;
    }

    @Override
    public void onInflate(ViewStub stub, View inflated) {
        act.loginBind = DataBindingUtil.bind(inflated);
    }
}
