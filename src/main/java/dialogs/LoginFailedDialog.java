/*
 * Builds its content in code: a vertical layout with the message above one row of buttons, one
 * button per string resource passed in. Each click reports the button's index to the result
 * listener, or dismisses the dialog when no listener is set; with a listener, closing is the
 * listener's job. RegTestDialog and ResetPwdDialog reuse the protected constructor with one OK
 * button.
 */
package dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.linklib.data.UsrInfo;
import com.renbevia.R;

/**
 * A message with buttons; the result listener hears the button pressed (0 the first one), and
 * without a listener a button closes the dialog. As itself: the failed login's tips, with Close
 * (0) and Try again (1).
 */
public class LoginFailedDialog extends Dialog {
    public interface OnResultListener {
        void onResult(DialogInterface dialog, int which);
    }

    private OnResultListener onResultListener;

    public LoginFailedDialog(Activity activity) {
        this(activity, activity.getString(R.string.skygo_login_failed, UsrInfo.Ins().getErrTips()),
                R.string.skygo_close, R.string.skygo_retry);
    }

    protected LoginFailedDialog(Activity activity, String message, int... buttons) {
        super(activity);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        // Padding is given in pixels, so it does not scale with screen density.
        root.setPadding(32, 32, 32, 32);
        TextView text = new TextView(activity);
        text.setText(message);
        root.addView(text);
        LinearLayout row = new LinearLayout(activity);
        for (int i = 0; i < buttons.length; i++) {
            Button button = new Button(activity);
            button.setText(buttons[i]);
            // A copy of i for each loop pass, since the click lambda can only capture an
            // effectively final value. The first button reports 0.
            int which = i;
            button.setOnClickListener(v -> {
                if (onResultListener != null) {
                    onResultListener.onResult(this, which);
                } else {
                    dismiss();
                }
            });
            row.addView(button);
        }
        root.addView(row);
        setContentView(root);
    }

    public void setOnResultListener(OnResultListener listener) {
        onResultListener = listener;
    }
}
