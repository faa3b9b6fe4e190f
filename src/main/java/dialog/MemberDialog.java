/*
 * Shows a checking message at once, then hands a request for the member endpoint to
 * AccountClient.submit and replaces the text with the result. The reply's msg and data.expire fill
 * member_state_format with the account SN. Any exception while fetching or reading shows the
 * unreachable text instead.
 */
package dialog;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.linklib.data.UsrInfo;
import com.linklib.utils.HostUtil;
import com.linklib.utils.JsonHelper;

import account.AccountClient;

/**
 * Shows the account's membership as the server answers it: paid or not, and until when.
 */
public class MemberDialog extends TextDialog {
    public MemberDialog(Activity activity) {
        this(activity, com.renbevia.R.string.settings_member);
    }

    protected MemberDialog(Activity activity, int titleRes) {
        super(activity, titleRes);
        textView.setText(com.renbevia.R.string.member_checking);
        AccountClient hub = AccountClient.instance();
        hub.submit(() -> {
            String text;
            try {
                JsonObject reply = JsonHelper.getAsObject(AccountClient.httpGet(
                        HostUtil.Ins().getCurDataHost() + "/api/member", hub.getHeaders(activity, false)));
                String expire = JsonHelper.getAsString(JsonHelper.getAsObject(reply, "data"), "expire");
                // A missing or empty expire is shown as 0.
                text = activity.getString(com.renbevia.R.string.member_state_format, UsrInfo.Ins().getUsrSN(),
                        JsonHelper.getAsString(reply, "msg"), expire == null || expire.isEmpty() ? "0" : expire);
            } catch (Exception e) {
                text = activity.getString(com.renbevia.R.string.member_unreachable);
            }
            // A copy is needed because text is assigned in both branches, and the lambda can only
            // capture an effectively final variable. The text is posted to the view, so it is set
            // on the view's UI thread.
            String shown = text;
            textView.post(() -> textView.setText(shown));
        });
    }
}
