/*
 * Reuses the button dialog with the SN inserted into the reset tips. Its one OK button reports 0
 * to a listener, or closes the dialog when there is none.
 */
package dialogs;

import android.app.Activity;

import com.linklib.data.UsrInfo;
import com.renbevia.R;

/**
 * Tells how the account's password is reset, with an OK button (0).
 */
public class ResetPwdDialog extends LoginFailedDialog {
    public ResetPwdDialog(Activity activity) {
        super(activity, activity.getString(R.string.skygo_reset_pwd_tips, UsrInfo.Ins().getUsrSN()),
                android.R.string.ok);
    }
}
