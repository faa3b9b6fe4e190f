/*
 * Presents VOD categories (VodKind) as grid tiles, each showing an icon, a name and a background
 * that belongs to its kind. Every key-down on a tile is sent to all registered
 * OnAdapterItemListener objects together with the tile's adapter position. One KindGridKeyListener
 * is shared by all holders and reads the listener list when an event arrives, so listeners added
 * or removed later also apply to tiles that already exist. Key events are never consumed, so focus
 * movement and clicks proceed as usual.
 */
package app.ui.leanback;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.leanback.widget.Presenter;
import androidx.recyclerview.widget.RecyclerView;

import com.linklib.listeners.OnAdapterItemListener;
import com.prinolix.db.datas.VodKind;

import java.util.ArrayList;

import app.R;

public final class KindGridPresenter extends Presenter {

    /**
     * Raw list of OnAdapterItemListener entries; addListener keeps out null and duplicates, and
     * the key listener casts each entry back.
     */
    public ArrayList listeners;
    


    /**
     * Created once from the constructor's context and reused to inflate every tile.
     */
    public LayoutInflater inflater;
    public KindGridKeyListener keyListener;

    public KindGridPresenter(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.listeners = new ArrayList<>();
        // Created before any holder exists, so each KindGridViewHolder can attach this same
        // instance.
        this.keyListener = new KindGridKeyListener(this);
    }

    @Override
    public final Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
        View v = this.inflater.inflate(R.layout.ka_grid_item, parent, false);
        return new KindGridViewHolder(v, this);
    }


    public void addListener(OnAdapterItemListener listener) {
        // Duplicates, judged by equals, are ignored, so a listener hears each key press at most
        // once.
        if (listener != null && this.listeners != null && !this.listeners.contains(listener)) {
            this.listeners.add(listener);
        }
    }

    public void delListener(OnAdapterItemListener listener) {
        if (listener != null && this.listeners != null) {
            // Removing a listener that was never added changes nothing.
            this.listeners.remove(listener);
        }
    }

    @Override
    public final void onUnbindViewHolder(Presenter.ViewHolder vh) {
    }

    @Override
    public final void onBindViewHolder(Presenter.ViewHolder vh, Object item) {
        KindGridViewHolder holder = (KindGridViewHolder) vh;
        VodKind kind = (VodKind) item;
        // Text, background and icon are all set on every bind, so a recycled tile keeps nothing
        // from its previous kind.
        holder.title.setText(kind.getUiName());
        holder.view.setBackgroundResource(kind.getBgResId());
        holder.icon.setImageResource(kind.getIconResId());
    }

    

    public static final class KindGridViewHolder extends Presenter.ViewHolder {
        public ImageView icon;
        public TextView title;

        public KindGridViewHolder(View v, KindGridPresenter presenter) {
            super(v);
            ViewGroup group = (ViewGroup) v;
            // The layout must place the icon at child 0 and the title at child 1, or these casts
            // throw.
            this.icon = (ImageView) group.getChildAt(0);
            this.title = (TextView) group.getChildAt(1);
            // Focusability lets D-pad focus land on the tile, which is what delivers key events to
            // the shared listener.
            v.setOnKeyListener(presenter.keyListener);
            v.setFocusable(true);
            v.setFocusableInTouchMode(true);
        }
    }


    public static final class KindGridKeyListener implements View.OnKeyListener {
        public KindGridPresenter presenter;

        public KindGridKeyListener(KindGridPresenter presenter) {
            this.presenter = presenter;
        }

        @Override
        public final boolean onKey(View v, int keyCode, KeyEvent event) {
            // Only ACTION_DOWN passes, so each press reaches listeners once.
            if (this.presenter == null || event.getAction() != KeyEvent.ACTION_DOWN) {
                // A detached listener, or a key-up, returns at once without notifying anyone.
                return false;
            }
            try {
                // the item view may be wrapped in a container inside the RecyclerView
                ViewParent parent = v.getParent();
                int position;
                if (parent instanceof RecyclerView) {
                    position = ((RecyclerView) parent).getChildAdapterPosition(v);
                } else {
                    // For a wrapped tile, the wrapper's position in the grandparent RecyclerView
                    // is used. For example, a tile inside a frame at adapter slot 4 reports 4.
                    RecyclerView rv = (RecyclerView) parent.getParent();
                    position = rv.getChildAdapterPosition((View) parent);
                }
                // Listeners are called in registration order, and all of them receive the same
                // position.
                for (int i = 0, len = this.presenter.listeners.size(); i < len; i++) {
                    OnAdapterItemListener listener = (OnAdapterItemListener) this.presenter.listeners.get(i);
                    listener.onItemKeyCode(v, keyCode, event, position);
                }
            
            } catch (Exception ignore) {
            }
            // An exception from the position lookup or from a listener ends the dispatch silently.
            // Returning false leaves the event to default handling such as focus search.
            return false;
        }
    }


}
