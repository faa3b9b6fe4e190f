/*
 * Presents VodKind entries as text rows whose color depends only on the entry's status, never on
 * focus. Both colors are resource ColorStateLists, so the color they resolve to can still follow
 * the view's state. Rows are focusable only outside compact mode, and in compact mode the focus
 * listener also stops reporting selection. Clicks, key presses and focus gains outside compact
 * mode are passed with the adapter position to every registered OnAdapterItemListener.
 */
package app.ui.leanback;

import android.content.Context;
import android.content.res.ColorStateList;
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

public final class VodKindTextPresenter extends Presenter {
    public ArrayList listeners = new ArrayList();
    public LayoutInflater inflater;
    /**
     * Both colors come from resource ColorStateLists, so the color shown can change with the
     * view's state as well as with the item's status.
     */
    public ColorStateList inactiveColor;
    public ColorStateList activeColor;
    public ClickListener clickListener;
    public KeyListener keyListener;
    public FocusListener focusListener;
    
    public VodKindTextPresenter(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.clickListener = new ClickListener(this);
        this.keyListener = new KeyListener(this);
        this.focusListener = new FocusListener(this);
        this.inactiveColor = context.getColorStateList(R.color.text_primary_half);
        this.activeColor = context.getColorStateList(R.color.text_primary);
    }
    
    public static final class ViewHolder extends Presenter.ViewHolder {
        public TextView textView;
        
        public ViewHolder(View itemView, VodKindTextPresenter presenter) {
            super(itemView);
            itemView.setTag(this);
            itemView.setOnClickListener(presenter.clickListener);
            itemView.setOnKeyListener(presenter.keyListener);
            // Focusability is set only when the holder is created, so a recycled holder keeps the
            // compact-mode setting it was built with.
            boolean focusable = !AppMain.isCompactMode();
            itemView.setFocusable(focusable);
            itemView.setFocusableInTouchMode(focusable);
            //添加焦点监听器
            itemView.setOnFocusChangeListener(presenter.focusListener);
            
            ViewGroup group = (ViewGroup) itemView;
            // Depends on the vod_kind_text_item root being a ViewGroup whose first child is the
            // TextView.
            this.textView = (TextView) group.getChildAt(0);
        }
    }
    
    @Override
    public Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
        View cardView = this.inflater.inflate(R.layout.vod_kind_text_item, parent, false);
        return new ViewHolder(cardView, this);
    }
    
    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder holder) {
    }
    
    @Override
    public void onBindViewHolder(Presenter.ViewHolder holder, Object item) {
        ViewHolder rowHolder = (ViewHolder) holder;
        VodKind listEntry = (VodKind) item;
        rowHolder.textView.setText(listEntry.getUiName());
        // Keeping the entry under tag_extra lets FocusListener read the status again on each focus
        // change.
        rowHolder.view.setTag(R.id.tag_extra, listEntry);
        // Example: status 2 gives activeColor and status 0 gives inactiveColor; FocusListener
        // applies the same rule again.
        if (listEntry.getStatus() != 0) {
            rowHolder.textView.setTextColor(this.activeColor);
        } else {
            rowHolder.textView.setTextColor(this.inactiveColor);
        }
    }
    
    public void addListener(OnAdapterItemListener listener) {
        // Null is ignored, and a listener already present by equals is not added twice.
        if (listener == null) return;
        if (!listeners.contains(listener)) listeners.add(listener);
    }
    
    public void delListener(OnAdapterItemListener listener) {
        if (listener == null) return;
        // Removes the first equal entry; a listener that was never added is ignored.
        listeners.remove(listener);
    }
    
    public static final class ClickListener implements View.OnClickListener {
        public VodKindTextPresenter owner;
        
        public ClickListener(VodKindTextPresenter presenter) {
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
        public VodKindTextPresenter owner;
        
        public KeyListener(VodKindTextPresenter presenter) {
            this.owner = presenter;
        }
        
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (this.owner == null) return false;
            // Only key-down events reach the listeners, once per press.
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
            // Returning false on every path leaves the event to default handling such as moving
            // focus.
            return false;
        }
    }
    
    public static final class FocusListener implements View.OnFocusChangeListener {
        public VodKindTextPresenter owner;
        
        public FocusListener(VodKindTextPresenter presenter) {
            owner = presenter;
        }
        
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (this.owner == null) return;
            try {
                ViewGroup parent = (ViewGroup) v.getParent();
                RecyclerView rv = (RecyclerView) parent;
                int position = rv.getChildAdapterPosition(v);
                // Compact mode is read again on every focus change, unlike focusability, which was
                // fixed when the holder was created; while compact mode is on, no selection is
                // reported.
                boolean compactMode = AppMain.isCompactMode();
                if (hasFocus && !compactMode) {
                    int i = 0, n = owner.listeners.size();
                    for (; i < n; i++) {
                        ((OnAdapterItemListener) owner.listeners.get(i)).onItemSelected(v, position);
                    }
                }
                // Recoloring runs on both gain and loss but uses only the status, so it just
                // restores the bound color; a view with no tag_extra yet is skipped.
                ViewHolder holder = (ViewHolder) v.getTag();
                VodKind item = (VodKind) v.getTag(R.id.tag_extra);
                if (holder != null && item != null) {
                    if (item.getStatus() != 0) {
                        holder.textView.setTextColor(this.owner.activeColor);
                    } else {
                        holder.textView.setTextColor(this.owner.inactiveColor);
                    }
                }
            } catch (Exception e) {}
        }
    }
}
