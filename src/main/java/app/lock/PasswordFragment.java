/*
 * Shows a password screen that either creates a password or checks input against the stored one.
 * onCreateView reads the stored value, picks the setup or verify layout by whether that value is
 * empty, and wires both buttons to one listener. The listener tells which mode it is in from
 * whether the verify layout is shown. A successful verify or a matching new pair sends message
 * code 48 to the activity's Handler, and the exit button calls exitApp. onDestroyView detaches the
 * listener from the fragment.
 */
package app.lock;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import event.EventBus;
import com.linklib.utils.AppAdapter;
import com.linklib.utils.Utils;
import com.models.crvod.R;
import com.renbevia.BaseActivity;
import app.base.BaseFragment;

public final class PasswordFragment extends BaseFragment {
    public static final class PasswordClickListener implements View.OnClickListener {
        public PasswordFragment owner;

        public PasswordClickListener(PasswordFragment owner) {
            this.owner = owner;
        }

        @Override
        public final void onClick(View v) {
            if (owner == null)
                return;

            switch (v.getId()) {
                case R.id.password_confirm:
                    // The mode is read from the view state set in onCreateView, not from
                    // savedPassword, so layout visibility is what chooses between verify and
                    // setup.
                    if (owner.verifyLayout.isShown()) {
                        // verify password
                        String verifyPassword = owner.verifyEdit.getText().toString();
                        if (TextUtils.isEmpty(verifyPassword)) {
                            owner.messageView.setText(owner.getString(R.string.password_empty_hint));
                        } else if (verifyPassword.equals(owner.savedPassword)) {
                            Handler handler = ((BaseActivity) owner.getActivity()).getHandler();
                            if (handler != null)
                                Utils.sendMsg(handler, 48, 0L);
                        } else {
                            owner.messageView.setText(owner.getString(R.string.password_verify_error_hint));
                        }
                    } else {
                        // set password
                        String password = owner.newPasswordEdit.getText().toString();
                        String confirmPassword = owner.confirmEdit.getText().toString();
                        boolean existPassword = !TextUtils.isEmpty(password);
                        boolean existConfirm = !TextUtils.isEmpty(confirmPassword);
                        // Checks run in order: missing new password, then missing confirmation,
                        // then mismatch. Each failure only sets a hint and leaves the fields as
                        // typed. For example, "1234" and "1243" give the mismatch hint, while
                        // "1234" entered twice is stored.
                        if (!existPassword) {
                            owner.messageView.setText(owner.getString(R.string.password_empty_hint));
                        } else if (!existConfirm) {
                            owner.messageView.setText(owner.getString(R.string.password_confirm_empty_hint));
                        } else if (password.equals(confirmPassword)) {
                            // Stores the new password under the app_live_password_text key, the
                            // same key onCreateView reads, before sending message code 48.
                            AppAdapter.getInstance().saveStr(owner.getString(R.string.app_live_password_text), password);
                            Handler handler = ((BaseActivity) owner.getActivity()).getHandler();
                            if (handler != null)
                                Utils.sendMsg(handler, 48, 0L);
                        } else
                            owner.messageView.setText(owner.getString(R.string.password_confirm_error_hint));
                    }
                    break;
                // The exit button leaves the app in either mode without checking any input.
                case R.id.password_exit:
                    ((BaseActivity) owner.getActivity()).exitApp();
                    break;
            }
        }
    }

    public View contentView;
    public TextView titleView;
    public TextView messageView;
    public EditText newPasswordEdit;
    public EditText confirmEdit;
    public EditText verifyEdit;
    public LinearLayout setupLayout;
    public LinearLayout confirmLayout;
    public LinearLayout verifyLayout;
    public Button confirmButton;
    public Button exitButton;
    public String savedPassword;
    public PasswordClickListener clickListener;

    public PasswordFragment() {
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This is reloaded on every onCreateView, so a password saved in setup mode switches the
        // next created view to verify mode.
        savedPassword = AppAdapter.getInstance().getStr(getString(R.string.app_live_password_text));
        boolean passwordExist = !TextUtils.isEmpty(savedPassword);
        // Views are looked up once and cached in fields. Later onCreateView calls reuse them and
        // only reset the title, visibility and focus.
        if (contentView == null)
            contentView = inflater.inflate(R.layout.password, container, false);
        if (titleView == null)
            titleView = contentView.findViewById(R.id.password_title);
        if (messageView == null)
            messageView = contentView.findViewById(R.id.password_message);
        if (newPasswordEdit == null)
            newPasswordEdit = contentView.findViewById(R.id.password_new);
        if (confirmEdit == null)
            confirmEdit = contentView.findViewById(R.id.password_new_confirm);
        if (verifyEdit == null)
            verifyEdit = contentView.findViewById(R.id.password_verify);
        if (confirmButton == null)
            confirmButton = contentView.findViewById(R.id.password_confirm);
        if (exitButton == null)
            exitButton = contentView.findViewById(R.id.password_exit);
        if (setupLayout == null)
            setupLayout = contentView.findViewById(R.id.password_create_layout);
        if (confirmLayout == null)
            confirmLayout = contentView.findViewById(R.id.password_confirm_layout);
        if (verifyLayout == null)
            verifyLayout = contentView.findViewById(R.id.password_verify_layout);

        // A non-empty stored value shows only the verify field. Otherwise both setup rows are
        // shown so the password is entered twice.
        if (passwordExist) {
            titleView.setText(getString(R.string.password_verify_title));
            setupLayout.setVisibility(View.GONE);
            confirmLayout.setVisibility(View.GONE);
            verifyLayout.setVisibility(View.VISIBLE);
            verifyEdit.requestFocus();
        } else {
            titleView.setText(getString(R.string.password_setup_title));
            setupLayout.setVisibility(View.VISIBLE);
            confirmLayout.setVisibility(View.VISIBLE);
            verifyLayout.setVisibility(View.GONE);
            newPasswordEdit.requestFocus();
        }

        // Unlike the view lookups, the listener is set on both buttons on every call, so the
        // buttons always hold the current listener even when views are reused.
        if (clickListener == null)
            clickListener = new PasswordClickListener(this);
        confirmButton.setOnClickListener(clickListener);
        exitButton.setOnClickListener(clickListener);

        return contentView;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        EventBus.getInstance().unregister(this);
        // Clearing owner makes later clicks on the retained buttons return without touching the
        // fragment.
        if (clickListener != null) {
            clickListener.owner = null;
            clickListener = null;
        }
    }
}
