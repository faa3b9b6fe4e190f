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

/**
 * Grid version of the VodKind presenter, built from ka_grid_item. Only key-downs are forwarded; no
 * click listener is attached.
 */
public final class KindGridPresenter extends Presenter {

    public ArrayList listeners;
    


    public LayoutInflater inflater;
    public KindGridKeyListener keyListener;

    public KindGridPresenter(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.listeners = new ArrayList<>();
        this.keyListener = new KindGridKeyListener(this);
    }

    @Override
    public final Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
        View v = this.inflater.inflate(R.layout.ka_grid_item, parent, false);
        return new KindGridViewHolder(v, this);
    }


    public void addListener(OnAdapterItemListener lis) {
        // Null listeners, duplicates and a null list are ignored, so each listener is called once
        // per event.
        if (lis != null && this.listeners != null && !this.listeners.contains(lis)) {
            this.listeners.add(lis);
        }
    }

    public void delListener(OnAdapterItemListener lis) {
        if (lis != null && this.listeners != null) {
            this.listeners.remove(lis);
        }
    }

    @Override
    public final void onUnbindViewHolder(Presenter.ViewHolder vh) {
    }

    @Override
    public final void onBindViewHolder(Presenter.ViewHolder vh, Object item) {
        KindGridViewHolder mh = (KindGridViewHolder) vh;
        VodKind mi = (VodKind) item;
        mh.title.setText(mi.getUiName());
        // Background and icon are reset from the item on every bind, so a recycled cell never
        // shows an earlier kind.
        mh.view.setBackgroundResource(mi.getBgResId());
        mh.icon.setImageResource(mi.getIconResId());
    }

    

    public static final class KindGridViewHolder extends Presenter.ViewHolder {
        public ImageView icon;
        public TextView title;

        public KindGridViewHolder(View v, KindGridPresenter gp) {
            super(v);
            ViewGroup l1 = (ViewGroup) v;
            // The layout root must be a ViewGroup holding the ImageView first and the title
            // TextView second.
            this.icon = (ImageView) l1.getChildAt(0);
            this.title = (TextView) l1.getChildAt(1);
            v.setOnKeyListener(gp.keyListener);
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
                return false;
            }
            try {
                // the item view may be wrapped in a container inside the RecyclerView
                ViewParent p = v.getParent();
                int idx;
                if (p instanceof RecyclerView) {
                    idx = ((RecyclerView) p).getChildAdapterPosition(v);
                } else {
                    RecyclerView rv = (RecyclerView) p.getParent();
                    // Takes the position of the wrapper, because the cell itself is not the
                    // adapter child. Any other nesting throws on the cast, and the catch drops the
                    // event for all listeners.
                    idx = rv.getChildAdapterPosition((View) p);
                }
                for (int i = 0, len = this.presenter.listeners.size(); i < len; i++) {
                    OnAdapterItemListener obj = (OnAdapterItemListener) this.presenter.listeners.get(i);
                    obj.onItemKeyCode(v, keyCode, event, idx);
                }
            
            } catch (Exception ignore) {
            }
            // Always false, so listeners only observe keys and default focus navigation still
            // runs.
            return false;
        }
    }


}
