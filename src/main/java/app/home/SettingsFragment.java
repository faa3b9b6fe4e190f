/*
 * Settings screen with eight option rows and user serial, password and expiry texts. Clicks open
 * dialogs, swap fragments, open system network settings or log out, and focus changes scale rows
 * with an overshoot animation. onCreate must run before onCreateView, because it creates the
 * listeners and animator that onCreateView attaches. The views are inflated once and reused when
 * the view is recreated. The static nested listeners hold a host reference that onDestroy clears,
 * after which their callbacks return early.
 */
package app.home;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.OvershootInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import util.FocusScaleAnimator;

import app.base.BaseFragment;
import event.EventBus;
import dialog.AccountDialog;
import dialog.HelpDialog;
import dialog.MemberDialog;
import dialog.RechargeDialog;
import dialog.SizedDialog;
import task.ScrollRunnable;

import com.linklib.data.UsrInfo;
import com.renbevia.BaseActivity;

public class SettingsFragment extends BaseFragment {

    /**
     * Set once in the first onCreateView; onClick identifies the clicked row by comparing
     * references against these fields.
     */
    public RelativeLayout layoutAccount;
    public RelativeLayout layoutHistory;
    public RelativeLayout layoutFav;
    public RelativeLayout layoutNetwork;
    public RelativeLayout layoutLogout;
    public RelativeLayout layoutMember;
    public RelativeLayout layoutRecharge;
    public RelativeLayout layoutHelp;
    public TextView textUserSn;
    public TextView textUserPs;
    public TextView textExpire;

    public ClickListener clickListener;
    public FocusListener focusListener;
    public FocusScaleAnimator focusAnimator;

    /**
     * The last clicked view, set in onClick; onCreateView uses it to post the refocus runnable.
     */
    public View lastFocusedView;
    /**
     * Together with lastClickTime, counts taps on the serial text for the three-tap gesture that
     * opens the sized dialog.
     */
    public int clickCount = 0;
    public long lastClickTime = 0;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A rootView kept from an earlier call is returned as is, so the listeners and user info
        // text are set only on the first call.
        if (rootView == null) {
            rootView = (ViewGroup) inflater.inflate(R.layout.fragment_settings, container, false);
            layoutAccount = rootView.findViewById(R.id.settings_account);
            layoutHistory = rootView.findViewById(R.id.settings_history);
            layoutFav = rootView.findViewById(R.id.settings_fav);
            layoutNetwork = rootView.findViewById(R.id.settings_network);
            layoutLogout = rootView.findViewById(R.id.settings_logout);
            layoutMember = rootView.findViewById(R.id.settings_member);
            layoutRecharge = rootView.findViewById(R.id.settings_recharge);
            layoutHelp = rootView.findViewById(R.id.settings_help);
            textUserSn = rootView.findViewById(R.id.settings_user_sn);
            textUserPs = rootView.findViewById(R.id.settings_user_ps);
            textExpire = rootView.findViewById(R.id.settings_expire);

            // The serial text gets the click listener but no focus listener, so it never scales on
            // focus.
            layoutAccount.setOnClickListener(clickListener);
            layoutHistory.setOnClickListener(clickListener);
            layoutFav.setOnClickListener(clickListener);
            layoutNetwork.setOnClickListener(clickListener);
            layoutLogout.setOnClickListener(clickListener);
            layoutMember.setOnClickListener(clickListener);
            layoutRecharge.setOnClickListener(clickListener);
            layoutHelp.setOnClickListener(clickListener);
            textUserSn.setOnClickListener(clickListener);

            layoutAccount.setOnFocusChangeListener(focusListener);
            layoutHistory.setOnFocusChangeListener(focusListener);
            layoutFav.setOnFocusChangeListener(focusListener);
            layoutNetwork.setOnFocusChangeListener(focusListener);
            layoutLogout.setOnFocusChangeListener(focusListener);
            layoutMember.setOnFocusChangeListener(focusListener);
            layoutRecharge.setOnFocusChangeListener(focusListener);
            layoutHelp.setOnFocusChangeListener(focusListener);

            UsrInfo usrInfo = UsrInfo.Ins();
            textUserSn.setText(usrInfo.getUsrSN());
            textUserPs.setText(usrInfo.getUsrPS());
            String expire = usrInfo.getExpire();
            // An empty expiry is shown as "0".
            if(expire.isEmpty()) expire = "0";
            textExpire.setText(expire);
        }

        // Refocus starts from layoutHistory until a click records another view. Posting the runnable
        // defers it to a later pass of the UI thread.
        if (lastFocusedView == null) lastFocusedView = layoutHistory;
        lastFocusedView.post(new ScrollRunnable(this, 24));
        return rootView;
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onStop() {
        super.onStop();
    }

    @Override
    public final void refresh() {}

    @Override
    public final void onDestroy() {
        super.onDestroy();
        EventBus.getInstance().unregister(this);

        // Clearing host makes any late click or focus callback a no-op and drops the listeners'
        // reference to the destroyed fragment.
        if (clickListener != null) {
            clickListener.host = null;
            clickListener = null;
        }

        if (focusListener != null) {
            focusListener.host = null;
            focusListener = null;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        clickListener = new ClickListener(this);
        focusListener = new FocusListener(this);

        // Both animators run for 300 ms with overshoot tension 6: gain scales to 1.2 and loss
        // returns to 1. No target is set here.
        long focusAnimDuration = 300;
        OvershootInterpolator focusAnimInterpolator = new OvershootInterpolator(6);
        ObjectAnimator in = new ObjectAnimator();
        in.setDuration(focusAnimDuration);
        in.setInterpolator(focusAnimInterpolator);
        in.setValues(PropertyValuesHolder.ofFloat("scaleX", 1.2f), PropertyValuesHolder.ofFloat("scaleY", 1.2f));
        ObjectAnimator out = new ObjectAnimator();
        out.setDuration(focusAnimDuration);
        out.setInterpolator(new OvershootInterpolator(6));
        out.setValues(PropertyValuesHolder.ofFloat("scaleX", 1f), PropertyValuesHolder.ofFloat("scaleY", 1f));
        // FocusListener passes each focus change to onFocusChange(v, hasFocus).
        focusAnimator = new FocusScaleAnimator();
        focusAnimator.gainAnimator = in;
        focusAnimator.lossAnimator = out;
    }

    /**
     * The dialog is sized only after show, using dimension resources in pixels truncated to int.
     */
    public final void showSizedDialog() {
        Resources resources = getResources();
        Dialog dialog = new SizedDialog(getActivity());
        dialog.show();
        Window dialogWindow = dialog.getWindow();
        int width = (int) resources.getDimension(R.dimen.settings_dialog_width);
        int height = (int) resources.getDimension(R.dimen.settings_dialog_height);
        dialogWindow.setLayout(width, height);
    }

    public static final class ClickListener implements View.OnClickListener {
        public SettingsFragment host;
        public ClickListener(SettingsFragment host) {
            this.host = host;
        }

        @Override
        public final void onClick(View v) {
            if (host == null) return;
            // Recorded for every clicked view, even one that matches no branch below.
            host.lastFocusedView = v;
            if (v == host.layoutAccount) {
                new AccountDialog(host.getActivity()).show();
            }
            else if (v == host.layoutHistory) {
                ((BaseActivity) host.getActivity()).changeFragmentAnim(new FavHistoryFragment(1));
            }
            else if (v == host.layoutFav) {
                ((BaseActivity) host.getActivity()).changeFragmentAnim(new FavHistoryFragment(2));
            }
            else if (v == host.layoutNetwork) {
                // First tries the TV settings network activity by explicit component. If starting
                // it throws, it falls back to the generic Wi-Fi settings action, and if that also
                // throws it shows a toast.
                try {
                    Intent intent = new Intent();
                    intent.setComponent(new ComponentName("com.android.tv.settings", "com.android.tv.settings.connectivity.NetworkActivity"));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    host.startIntent(intent);
                } catch (Exception e1) {
                    try {
                        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        host.startIntent(intent);
                    } catch (Exception e2) {
                        Toast.makeText(host.getContext(), "无法打开网络设置", Toast.LENGTH_SHORT).show();
                    }
                }
            }
            else if (v == host.layoutMember) {
                new MemberDialog(host.getActivity()).show();
            }
            else if (v == host.layoutLogout) {
                UsrInfo.Ins().setState(-9);
                ((BaseActivity) host.getActivity()).changeFragmentAnim(new LoginFragment());
            }
            else if (v == host.layoutRecharge) {
                new RechargeDialog(host.getActivity()).show();
            }
            else if (v == host.layoutHelp) {
                new HelpDialog(host.getActivity(), false).show();
            }
            else if (v == host.textUserSn) {
                // 2秒内连续点击3次打开对话框
                long now = System.currentTimeMillis();
                // The 2000 ms gap is measured from the previous tap, not the first. Taps at 0,
                // 1500 and 3000 ms reach a count of 3 and open the dialog, although they span 3 s.
                // The first tap always resets, since lastClickTime starts at 0.
                if (now - host.lastClickTime > 2000) host.clickCount = 0;
                host.lastClickTime = now;
                host.clickCount++;
                if (host.clickCount == 3) {
                    host.clickCount = 0;
                    host.showSizedDialog();
                }
            }
        }
    }

    public static final class FocusListener implements View.OnFocusChangeListener {
        public SettingsFragment host;
        public FocusListener(SettingsFragment host) {
            this.host = host;
        }

        @Override
        public final void onFocusChange(View v, boolean hasFocus) {
            // Ignores focus changes after onDestroy has cleared the host.
            if (host == null) return;
            // All rows share one FocusScaleAnimator, which plays the gain or loss animator on the
            // given view.
            host.focusAnimator.onFocusChange(v, hasFocus);
        }
    }
}
