/*
 * Stand-in for the data-binding runtime (androidx.databinding, not served here): a binding holds
 * the root view of its layout; the project's binding classes find their views by id.
 */
package androidx.databinding;

import android.view.View;

/**
 * Holds only the root, unlike the library's full binding class.
 */
public abstract class ViewDataBinding {
    private final View root;

    protected ViewDataBinding(View root) {
        this.root = root;
    }

    public View getRoot() {
        return root;
    }
}
