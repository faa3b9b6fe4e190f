/*
 * One shared handler forwards a list item view's clicks and key-downs to every listener in the
 * owner list. It works out the item's position from the parent RecyclerView at event time, and
 * ItemSelectHandler reuses the same lookup.
 */
package presenter;

import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.linklib.listeners.OnAdapterItemListener;

import java.util.List;

/**
 * Passes the clicks and key-downs of a list item to the item listeners in owner, with the item's
 * adapter position. A null owner drops them.
 */
public final class ItemClickHandler implements View.OnClickListener, View.OnKeyListener {
    /** The callback of the compact search adapters (CallbackHolder). */
    public interface Callback {
    }

    /**
     * Public and read once per event, so the list can be replaced at any time, or set to null to
     * mute the handler.
     */
    public List<OnAdapterItemListener> owner;

    public ItemClickHandler(List<OnAdapterItemListener> owner) {
        this.owner = owner;
    }

    static int positionOf(View v) {
        // Gives -1 when the view is not a RecyclerView child, and RecyclerView also gives -1 for a
        // view with no adapter position.
        return v.getParent() instanceof RecyclerView ? ((RecyclerView) v.getParent()).getChildAdapterPosition(v) : -1;
    }

    @Override
    public void onClick(View v) {
        List<OnAdapterItemListener> listeners = owner;
        if (listeners != null) {
            for (OnAdapterItemListener l : listeners) {
                l.onItemClick(v, positionOf(v));
            }
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        List<OnAdapterItemListener> listeners = owner;
        // Only ACTION_DOWN is passed on, so one press reaches the listeners once rather than again
        // on release.
        if (listeners != null && event.getAction() == KeyEvent.ACTION_DOWN) {
            for (OnAdapterItemListener l : listeners) {
                l.onItemKeyCode(v, keyCode, event, positionOf(v));
            }
        }
        // Never consumes the key, so the view's own handling and focus movement still run.
        return false;
    }
}
