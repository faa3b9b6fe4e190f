/*
 * Presents VodKind entries as rows whose root view is itself the TextView, showing the entry's UI
 * name in the active or inactive color. The color follows the item's status, but while a row has
 * focus the focus listener passes 2 instead, so a focused row is active and an unfocused one goes
 * back to its stored status. Rows are focusable only outside compact mode, as AppMain reports when
 * each holder is created. Clicks, key presses and focus gains are passed with the adapter position
 * to every registered OnAdapterItemListener.
 */
package app.ui.leanback;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.leanback.widget.Presenter;
import androidx.recyclerview.widget.RecyclerView;

import com.linklib.listeners.OnAdapterItemListener;
import com.utils.AppMain;
import com.prinolix.db.datas.VodKind;

import java.util.ArrayList;

public final class VodKindPresenter extends Presenter {
    public ArrayList listeners = new ArrayList();
    public LayoutInflater inflater;
    /**
     * activeColor is a resource ColorStateList and can follow view state; inactiveColor is one
     * fixed color wrapped by valueOf.
     */
    public ColorStateList activeColor;
    public ColorStateList inactiveColor;
    public ClickListener clickListener;
    public KeyListener keyListener;
    public FocusListener focusListener;
    
    public VodKindPresenter(Context context) {
        Resources res = context.getResources();
        this.inflater = LayoutInflater.from(context);
        this.clickListener = new ClickListener(this);
        this.keyListener = new KeyListener(this);
        this.focusListener = new FocusListener(this);
        this.inactiveColor = ColorStateList.valueOf(res.getColor(R.color.kind_text_inactive));
        this.activeColor = context.getColorStateList(R.color.text_primary);
    }
    
    public static final class ViewHolder extends Presenter.ViewHolder {
        public ViewHolder(View itemView, VodKindPresenter presenter) {
            super(itemView);
            itemView.setTag(this);
            itemView.setOnClickListener(presenter.clickListener);
            itemView.setOnKeyListener(presenter.keyListener);
            // Focusability is set only here, when the holder is created, so holders built earlier
            // and reused on recycling keep the compact-mode setting they started with.
            boolean focusable = !AppMain.isCompactMode();
            itemView.setFocusable(focusable);
            itemView.setFocusableInTouchMode(focusable);
            //添加焦点监听器
            itemView.setOnFocusChangeListener(presenter.focusListener);
        }
        
        /**
         * Any nonzero status gives activeColor and zero gives inactiveColor; the casts expect the
         * vod_kind_item root view to be a TextView. Example: status 0 gives inactive, and status 1
         * or the focus value 2 gives active.
         */
        public void updateStatus(int status, VodKindPresenter presenter) {
            if (status != 0) {
                ((TextView) this.view).setTextColor(presenter.activeColor);
            } else {
                ((TextView) this.view).setTextColor(presenter.inactiveColor);
            }
        }
    }
    
    @Override
    public Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
        View cardView = this.inflater.inflate(R.layout.vod_kind_item, parent, false);
        return new ViewHolder(cardView, this);
    }
    
    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder holder) {
    }
    
    @Override
    public void onBindViewHolder(Presenter.ViewHolder holder, Object item) {
        ViewHolder rowHolder = (ViewHolder) holder;
        VodKind listEntry = (VodKind) item;
        // Keeping the entry under tag_extra lets FocusListener bring back its status color when
        // focus is lost.
        rowHolder.view.setTag(R.id.tag_extra, listEntry);
        ((TextView) rowHolder.view).setText(listEntry.getUiName());
        // Binding uses only the stored status, so a focused row that is rebound shows its status
        // color until its focus next changes.
        rowHolder.updateStatus(listEntry.getStatus(), this);
    }
    
    public void addListener(OnAdapterItemListener listener) {
        // Null is ignored, and a listener already present by equals is not added again.
        if (listener == null) return;
        if (!listeners.contains(listener)) listeners.add(listener);
    }
    
    public void delListener(OnAdapterItemListener listener) {
        if (listener == null) return;
        listeners.remove(listener);
    }
    
    public static final class ClickListener implements View.OnClickListener {
        public VodKindPresenter owner;
        
        public ClickListener(VodKindPresenter presenter) {
            this.owner = presenter;
        }
        
        @Override
        public void onClick(View v) {
            if (this.owner == null) return;
            try {
                ViewGroup parent = (ViewGroup) v.getParent();
                RecyclerView rv = (RecyclerView) parent;
                // The position may be RecyclerView.NO_POSITION (-1) if the view has no current
                // adapter position.
                int position = rv.getChildAdapterPosition(v);
                int i = 0, n = this.owner.listeners.size();
                for (; i < n; i++) {
                    ((OnAdapterItemListener) owner.listeners.get(i)).onItemClick(v, position);
                }
            } catch (Exception e) {
            }
        }
    }
    
    public static final class KeyListener implements View.OnKeyListener {
        public VodKindPresenter owner;
        
        public KeyListener(VodKindPresenter presenter) {
            this.owner = presenter;
        }
        
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (this.owner == null) return false;
            // Only key-down events go to listeners, so each press is reported once.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                try {
                    ViewGroup parent = (ViewGroup) v.getParent();
                    RecyclerView rv = (RecyclerView) parent;
                    int position = rv.getChildAdapterPosition(v);
                    int i = 0, n = this.owner.listeners.size();
                    for (; i < n; i++) {
                        ((OnAdapterItemListener) owner.listeners.get(i)).onItemKeyCode(v, keyCode, event, position);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Returns false on every path, so default key handling still runs.
            return false;
        }
    }
    
    public static final class FocusListener implements View.OnFocusChangeListener {
        public VodKindPresenter owner;
        
        public FocusListener(VodKindPresenter presenter) {owner = presenter;}
        
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (this.owner == null) return;
            try {
                ViewGroup parent = (ViewGroup) v.getParent();
                RecyclerView rv = (RecyclerView) parent;
                int position = rv.getChildAdapterPosition(v);
                // Selection is reported only when focus is gained.
                if (hasFocus) {
                    int i = 0, n = owner.listeners.size();
                    for (; i < n; i++) {
                        ((OnAdapterItemListener) owner.listeners.get(i)).onItemSelected(v, position);
                    }
                }
                ViewHolder holder = (ViewHolder) v.getTag();
                VodKind item = (VodKind) v.getTag(R.id.tag_extra);
                // Both tags are checked, so a view that has not been bound skips recoloring.
                if (holder != null && item != null) {
                    // Example: a status-0 row gaining focus gets 2, which is nonzero, so active;
                    // losing focus it gets 0, so inactive.
                    holder.updateStatus(hasFocus ? 2 : item.getStatus(), this.owner);
                }
            } catch (Exception e) {}
        }
    }
}
