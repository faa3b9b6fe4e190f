/*
 * Fills the shared text dialog with the account's SN, PS and expiry from UsrInfo, formatted by
 * account_info_format in that order.
 */
package dialog;

import android.app.Activity;

import com.linklib.data.UsrInfo;

/**
 * Shows the signed-in account: SN, PS and paid time.
 */
public class AccountDialog extends TextDialog {
    public AccountDialog(Activity activity) {
        super(activity, com.renbevia.R.string.settings_account);
        UsrInfo usr = UsrInfo.Ins();
        // An empty expiry is shown as 0.
        String expire = usr.getExpire().isEmpty() ? "0" : usr.getExpire();
        textView.setText(activity.getString(com.renbevia.R.string.account_info_format,
                usr.getUsrSN(), usr.getUsrPS(), expire));
    }
}
