/*
 * Presents VOD categories (VodKind) as tiles from the ka_item layout, each with an icon, a name
 * and a per-kind background. Each key-down on a tile is forwarded, with the tile's adapter
 * position, to every registered OnAdapterItemListener. A single KindKeyListener is shared by all
 * holders and reads the presenter's listener list at event time, so later additions and removals
 * apply to tiles that already exist. The listener never consumes an event, so focus movement and
 * clicks continue normally.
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

public final class KindPresenter2 extends Presenter {
    
    /**
     * Holds OnAdapterItemListener entries without a type parameter; the key listener casts each
     * one back before calling it.
     */
    public ArrayList listeners;
    
    /**
     * Built once from the context given to the constructor and used for every inflated tile.
     */
    public LayoutInflater inflater;
    public KindKeyListener keyListener;

    public KindPresenter2(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.listeners = new ArrayList<>();
        // Made before any holder, so each KindViewHolder can attach this one shared instance.
        this.keyListener = new KindKeyListener(this);
    }

    @Override
    public final Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
        View v = this.inflater.inflate(R.layout.ka_item, parent, false);
        return new KindViewHolder(v, this);
    }


   
    public void addListener(OnAdapterItemListener listener) {
        // A listener already present, judged by equals, is not added again, so it is notified once
        // per press.
        if (listener != null && this.listeners != null && !this.listeners.contains(listener)) {
            this.listeners.add(listener);
        }
    }

    public void delListener(OnAdapterItemListener listener) {
        if (listener != null && this.listeners != null) {
            // Removing an absent listener has no effect.
            this.listeners.remove(listener);
        }
    }

    @Override
    public final void onUnbindViewHolder(Presenter.ViewHolder vh) {
    }

    @Override
    public final void onBindViewHolder(Presenter.ViewHolder vh, Object item) {
        KindViewHolder holder = (KindViewHolder) vh;
        VodKind kind = (VodKind) item;
        // Every bind sets the text, background and icon again, so recycled tiles show only the new
        // kind.
        holder.title.setText(kind.getUiName());
        holder.view.setBackgroundResource(kind.getBgResId());
        holder.icon.setImageResource(kind.getIconResId());
    }

    

    public static final class KindViewHolder extends Presenter.ViewHolder {
        public ImageView icon;
        public TextView title;

        public KindViewHolder(View v, KindPresenter2 presenter) {
            super(v);
            ViewGroup group = (ViewGroup) v;
            // Child 0 must be the icon and child 1 the title, otherwise these casts fail when the
            // holder is created.
            this.icon = (ImageView) group.getChildAt(0);
            this.title = (TextView) group.getChildAt(1);
            v.setOnKeyListener(presenter.keyListener);
            // The tile must be focusable for D-pad focus, and so key events, to reach it.
            v.setFocusable(true);
            v.setFocusableInTouchMode(true);
        }
    }

    public static final class KindKeyListener implements View.OnKeyListener {
        public KindPresenter2 presenter;

        public KindKeyListener(KindPresenter2 presenter) {
            this.presenter = presenter;
        }

        @Override
        public final boolean onKey(View v, int keyCode, KeyEvent event) {
            // Only ACTION_DOWN is forwarded, so each press reaches listeners once.
            if (this.presenter == null || event.getAction() != KeyEvent.ACTION_DOWN) {
                // Nothing is forwarded once the presenter reference is null, or for any action
                // other than key-down.
                return false;
            }
            try {
                // the item view may be wrapped in a container inside the RecyclerView
                ViewParent parent = v.getParent();
                int position;
                if (parent instanceof RecyclerView) {
                    position = ((RecyclerView) parent).getChildAdapterPosition(v);
                } else {
                    // When the tile sits in a wrapper, the wrapper's adapter position in the
                    // RecyclerView above it is reported instead. For example, a wrapper at slot 2
                    // gives position 2.
                    RecyclerView rv = (RecyclerView) parent.getParent();
                    position = rv.getChildAdapterPosition((View) parent);
                }
                // Each listener receives the same view, key code, event and position, in the order
                // the listeners were added.
                for (int i = 0, len = this.presenter.listeners.size(); i < len; i++) {
                    OnAdapterItemListener listener = (OnAdapterItemListener) this.presenter.listeners.get(i);
                    listener.onItemKeyCode(v, keyCode, event, position);
                }
            
            } catch (Exception ignore) {
            }
            // Any exception during lookup or dispatch is swallowed. Returning false lets default
            // key handling still run.
            return false;
        }
    }


}
