/*
 * Reuses the text dialog with the help title and the fixed help text. The flag decides whether a
 * touch outside the window cancels the dialog.
 */
package dialog;

import android.app.Activity;

/**
 * Shows the help text; closes on a touch outside when asked to.
 */
public class HelpDialog extends TextDialog {
    public HelpDialog(Activity activity, boolean cancelOnTouchOutside) {
        super(activity, com.renbevia.R.string.settings_help);
        setCanceledOnTouchOutside(cancelOnTouchOutside);
        textView.setText(com.renbevia.R.string.help_text);
    }
}
