/*
 * Presents DetailsRvItem entries as rows that show the entry's key as a title plus an icon,
 * colored by the entry's status and by focus. Each presenter builds one click, key and focus
 * listener, and every row view shares them. Each listener finds the RecyclerView through the
 * view's parent, gets the adapter position and calls every registered OnAdapterItemListener in the
 * order they were registered. A row view carries two tags: its ViewHolder as the default tag, and
 * the bound item under tag_extra, which the focus listener reads back to recolor the row. After
 * release() the shared listeners return without acting.
 */
package app.ui.leanback;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.leanback.widget.Presenter;
import androidx.recyclerview.widget.RecyclerView;

import com.vallarex.DetailsRvItem;
import com.linklib.listeners.OnAdapterItemListener;

import java.util.ArrayList;

public final class DetailsPresenter extends Presenter {
    /**
     * addListener keeps this list free of null and duplicate listeners, and dispatch walks it by
     * index in the order listeners were added.
     */
    public ArrayList listeners = new ArrayList();
    public LayoutInflater inflater;
    public ClickListener clickListener;
    public KeyListener keyListener;
    public FocusListener focusListener;
    /**
     * activeColor is a resource ColorStateList, so its color can vary with the view's state;
     * inactiveColor is one fixed color wrapped by valueOf.
     */
    public ColorStateList activeColor;
    public ColorStateList inactiveColor;
    
    public DetailsPresenter(Context context) {
        Resources res = context.getResources();
        this.inflater = LayoutInflater.from(context);
        this.clickListener = new ClickListener(this);
        this.keyListener = new KeyListener(this);
        this.focusListener = new FocusListener(this);
        this.activeColor = context.getColorStateList(R.color.details_text_active);
        this.inactiveColor = ColorStateList.valueOf(res.getColor(R.color.details_text_inactive));
    }
    
    /**
     * Cutting each listener's owner link makes later events hit the owner null check and do
     * nothing. After this call listeners is null, so addListener and delListener must not be
     * called again.
     */
    public void release() {
        listeners.clear();
        listeners = null;
        clickListener.owner = null;
        clickListener = null;
        keyListener.owner = null;
        keyListener = null;
        focusListener.owner = null;
        focusListener = null;
    }
    
    public static final class ViewHolder extends Presenter.ViewHolder {
        public ViewGroup container;
        public TextView titleView;
        public ImageView iconView;
        
        public ViewHolder(View itemView, DetailsPresenter presenter) {
            super(itemView);
            // Stores the holder as the view's default tag; FocusListener gets it back through
            // v.getTag() to call updateStatus.
            itemView.setTag(this);
            itemView.setOnClickListener(presenter.clickListener);
            itemView.setOnKeyListener(presenter.keyListener);
            itemView.setOnFocusChangeListener(presenter.focusListener);
            itemView.setFocusable(true);
            itemView.setFocusableInTouchMode(true);
            
            this.container = (ViewGroup) itemView;
            // Depends on the details_item layout: child 0 must be the title TextView and child 1
            // the icon ImageView, or these casts throw.
            this.titleView = (TextView) this.container.getChildAt(0);
            this.iconView = (ImageView) this.container.getChildAt(1);
        }
        
        /**
         * Only status 0 without focus gets the inactive color and icon; any other status, or any
         * focused row, gets the active pair. Example: status 0 with hasFocus true gives active,
         * and status 3 with hasFocus false also gives active.
         */
        public void updateStatus(int status, boolean hasFocus, DetailsPresenter presenter) {
            if (status == 0 && !hasFocus) {
                this.titleView.setTextColor(presenter.inactiveColor);
                this.iconView.setImageResource(R.drawable.details_icon_inactive);
            } else {
                this.titleView.setTextColor(presenter.activeColor);
                this.iconView.setImageResource(R.drawable.details_icon_active);
            }
        }
    }
    
    @Override
    public Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
        View cardView = this.inflater.inflate(R.layout.details_item, parent, false);
        return new ViewHolder(cardView, this);
    }
    
    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder holder) {
    }
    
    @Override
    public void onBindViewHolder(Presenter.ViewHolder holder, Object item) {
        ViewHolder rowHolder = (ViewHolder) holder;
        DetailsRvItem listEntry = (DetailsRvItem) item;
        // Keeping the entry under tag_extra lets FocusListener read its status again without going
        // through the adapter.
        rowHolder.view.setTag(R.id.tag_extra, listEntry);
        rowHolder.titleView.setText(listEntry.getKey());
        // The icon is shown only for status 0.
        rowHolder.iconView.setVisibility((listEntry.getStatus() == 0) ? View.VISIBLE : View.GONE);
        // Passing the real focus state means a rebound view that already has focus keeps the
        // active look.
        rowHolder.updateStatus(listEntry.getStatus(), rowHolder.view.isFocused(), this);
    }
    
    /**
     * scrollToPosition lays out the target row first, and the posted ScrollRunnable with mode 1
     * runs after that layout pass, when the row's holder can be found by its position.
     */
    public void scrollToItem(RecyclerView rv, int position) {
        rv.scrollToPosition(position);
        rv.post(new ScrollRunnable(rv, position, 1));
    }
    
    public void addListener(OnAdapterItemListener listener) {
        // Null is ignored, and a listener already present by equals is not added again, so each
        // listener gets each event once.
        if (listener == null) return;
        if (!listeners.contains(listener)) listeners.add(listener);
    }
    
    public void delListener(OnAdapterItemListener listener) {
        if (listener == null) return;
        // Removes the first equal entry; a listener that was never added is ignored.
        listeners.remove(listener);
    }
    
    public static final class ClickListener implements View.OnClickListener {
        public DetailsPresenter owner;
        
        public ClickListener(DetailsPresenter presenter) {
            this.owner = presenter;
        }
        
        @Override
        public void onClick(View v) {
            if (this.owner == null) return;
            // Everything below runs in one try, so a parent that is not a RecyclerView, or a
            // listener that throws, ends this click's dispatch silently, and later listeners are
            // not called.
            try {
                //Item_View的父容器View即是RecyclerView
                ViewGroup parent = (ViewGroup) v.getParent();
                RecyclerView rv = (RecyclerView) parent;
                // getChildAdapterPosition returns RecyclerView.NO_POSITION (-1) when the view has
                // no current adapter position; listeners receive that value unchanged.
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
        public DetailsPresenter owner;
        
        public KeyListener(DetailsPresenter presenter) {
            this.owner = presenter;
        }
        
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (this.owner == null) {
                return false;
            } else if (event.getAction() == KeyEvent.ACTION_DOWN) {
                try {
                    ViewGroup parent = (ViewGroup) v.getParent();
                    RecyclerView rv = (RecyclerView) parent;
                    //得到焦点Item的索引位置
                    int position = rv.getChildAdapterPosition(v);
                    int i = 0, n = this.owner.listeners.size();
                    for (; i < n; i++) {
                        ((OnAdapterItemListener) owner.listeners.get(i)).onItemKeyCode(v, keyCode, event, position);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Returns false on every path, so the event stays unconsumed and default handling such
            // as focus movement still runs.
            return false;
        }
    }
    
    public static final class FocusListener implements View.OnFocusChangeListener {
        public DetailsPresenter owner;
        
        public FocusListener(DetailsPresenter presenter) {owner = presenter;}
        
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (this.owner == null) return;
            try {
                ViewGroup parent = (ViewGroup) v.getParent();
                RecyclerView rv = (RecyclerView) parent;
                int position = rv.getChildAdapterPosition(v);
                // Listeners hear only about focus gained; a focus loss skips dispatch but still
                // recolors the row below.
                if (hasFocus) {
                    int i = 0, n = owner.listeners.size();
                    for (; i < n; i++) {
                        ((OnAdapterItemListener) owner.listeners.get(i)).onItemSelected(v, position);
                    }
                }
                // The item comes from the tag_extra set in onBindViewHolder. If the view gains
                // focus before any bind, item is null, the next call throws into the empty catch,
                // and the colors stay as they are.
                DetailsRvItem item = (DetailsRvItem) v.getTag(R.id.tag_extra);
                ((ViewHolder) v.getTag()).updateStatus(item.getStatus(), hasFocus, this.owner);
            } catch (Exception e) {}
        }
    }
}
