/*
 * Reuses the button dialog with the account SN inserted into skygo_reg_test and one OK button.
 * With no listener set, OK just closes the dialog.
 */
package dialogs;

import android.app.Activity;

import com.linklib.data.UsrInfo;
import com.renbevia.R;

/**
 * Shows the test registration of the account, with an OK button that closes it.
 */
public class RegTestDialog extends LoginFailedDialog {
    public RegTestDialog(Activity activity) {
        super(activity, activity.getString(R.string.skygo_reg_test, UsrInfo.Ins().getUsrSN()), android.R.string.ok);
    }
}
