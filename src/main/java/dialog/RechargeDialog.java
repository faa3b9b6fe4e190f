/*
 * Runs the same membership check as MemberDialog, only with the settings_recharge title; nothing
 * here starts a payment.
 */
package dialog;

import android.app.Activity;

/**
 * The recharge entry: shows the account's payment state as the server answers it.
 */
public class RechargeDialog extends MemberDialog {
    public RechargeDialog(Activity activity) {
        super(activity, com.renbevia.R.string.settings_recharge);
    }
}
