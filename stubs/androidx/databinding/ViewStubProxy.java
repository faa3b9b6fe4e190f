/*
 * Stand-in for the data-binding runtime (androidx.databinding, not served here): wraps a ViewStub
 * of a bound layout and binds its layout when it is inflated.
 */
package androidx.databinding;

import android.view.View;
import android.view.ViewStub;

public class ViewStubProxy {
    private final ViewStub viewStub;
    private View root;
    private ViewDataBinding binding;
    private ViewStub.OnInflateListener listener;

    public ViewStubProxy(ViewStub viewStub) {
        this.viewStub = viewStub;
        viewStub.setOnInflateListener((stub, inflated) -> {
            root = inflated;
            binding = DataBindingUtil.bind(inflated);
            if (listener != null) {
                listener.onInflate(stub, inflated);
            }
        });
    }

    public void setOnInflateListener(ViewStub.OnInflateListener listener) {
        this.listener = listener;
    }

    /**
     * Still returns the ViewStub after inflation; the library's proxy drops it then and returns
     * null.
     */
    public ViewStub getViewStub() {
        return viewStub;
    }

    public boolean isInflated() {
        return root != null;
    }

    public View getRoot() {
        return root;
    }

    public ViewDataBinding getBinding() {
        return binding;
    }
}
