/*
 * Stand-in for the data-binding runtime (androidx.databinding, not served here). A layout names
 * its binding class in the root view's android:tag; that class is made with its (View)
 * constructor. A layout without one gets a plain binding of its root.
 */
package androidx.databinding;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class DataBindingUtil {
    private DataBindingUtil() {
    }

    public static <T extends ViewDataBinding> T setContentView(Activity activity, int layoutId) {
        activity.setContentView(layoutId);
        ViewGroup content = activity.findViewById(android.R.id.content);
        return bind(content.getChildAt(0));
    }

    public static <T extends ViewDataBinding> T inflate(LayoutInflater inflater, int layoutId, ViewGroup parent,
            boolean attachToParent) {
        View view = inflater.inflate(layoutId, parent, attachToParent);
        return bind(attachToParent && parent != null ? parent.getChildAt(parent.getChildCount() - 1) : view);
    }

    @SuppressWarnings("unchecked")
    public static <T extends ViewDataBinding> T bind(View root) {
        Object tag = root.getTag();
        if (tag instanceof String && !((String) tag).isEmpty()) {
            try {
                return (T) Class.forName((String) tag).getConstructor(View.class).newInstance(root);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("no binding " + tag, e);
            }
        }
        // A root without a string tag gets a plain binding of itself here; the library's bind
        // throws IllegalArgumentException for a view that is not a binding layout.
        return (T) new ViewDataBinding(root) {
        };
    }
}
