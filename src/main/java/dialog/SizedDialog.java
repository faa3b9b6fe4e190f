/*
 * Fills the text dialog with the app's version name, version code and current data host through
 * about_format, in that order. It sets no size itself.
 */
package dialog;

import android.app.Activity;

import com.linklib.utils.HostUtil;
import com.linklib.utils.Utils;

/**
 * The hidden information dialog: app version and data host. Its caller sizes it.
 */
public class SizedDialog extends TextDialog {
    public SizedDialog(Activity activity) {
        super(activity, com.renbevia.R.string.about_title);
        textView.setText(activity.getString(com.renbevia.R.string.about_format,
                Utils.getVerName(activity), Utils.getVerCode(activity), HostUtil.Ins().getCurDataHost()));
    }
}
