/*
 * Forwards a list item view's focus gain to every listener in the owner list with the item's
 * adapter position.
 */
package presenter;

import android.view.View;

import com.linklib.listeners.OnAdapterItemListener;

import java.util.List;

/**
 * Passes the focus gain of a list item to the item listeners in owner. A null owner drops it.
 */
public final class ItemSelectHandler implements View.OnFocusChangeListener {
    /** The callback of the compact search adapters (CallbackHolder). */
    public interface Callback {
    }

    public List<OnAdapterItemListener> owner;

    public ItemSelectHandler(List<OnAdapterItemListener> owner) {
        this.owner = owner;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        List<OnAdapterItemListener> listeners = owner;
        // Focus loss is ignored.
        if (listeners != null && hasFocus) {
            for (OnAdapterItemListener l : listeners) {
                // The position is -1 when the view is not a RecyclerView child or has no adapter
                // position.
                l.onItemSelected(v, ItemClickHandler.positionOf(v));
            }
        }
    }
}
