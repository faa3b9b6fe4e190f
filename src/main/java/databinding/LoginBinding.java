/*
 * Wraps the login layout's root view only; it looks up no child views.
 */
package databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

/**
 * The binding of layout live_login.
 */
public class LoginBinding extends ViewDataBinding {
    public LoginBinding(View root) {
        super(root);
    }
}
