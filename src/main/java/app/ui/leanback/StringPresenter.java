/*
 * Presents plain String items as single-text rows and reports clicks, key presses and focus gains
 * on them to the registered OnAdapterItemListener objects. Each presenter builds one listener of
 * each kind, and every row view shares them. Each listener works out the position from the view's
 * RecyclerView parent and calls the listeners in the order they were registered. Unlike the other
 * row presenters here, focus changes alter no colors.
 */
package app.ui.leanback;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.leanback.widget.Presenter;
import androidx.recyclerview.widget.RecyclerView;

import com.linklib.listeners.OnAdapterItemListener;

import java.util.ArrayList;

public final class StringPresenter extends Presenter {
    public ArrayList listeners = new ArrayList();
    public LayoutInflater inflater;
    public ClickListener clickListener;
    public KeyListener keyListener;
    public FocusListener focusListener;
    
    public StringPresenter(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.clickListener = new ClickListener(this);
        this.keyListener = new KeyListener(this);
        this.focusListener = new FocusListener(this);
    }
    
    public static final class ViewHolder extends Presenter.ViewHolder {
        public TextView textView;
        
        /**
         * Making the row focusable, also in touch mode, lets a focused row receive key events and
         * lets FocusListener report it as selected.
         */
        public ViewHolder(View itemView, StringPresenter presenter) {
            super(itemView);
            itemView.setTag(this);
            itemView.setOnClickListener(presenter.clickListener);
            itemView.setOnKeyListener(presenter.keyListener);
            itemView.setFocusable(true);
            itemView.setFocusableInTouchMode(true);
            itemView.setOnFocusChangeListener(presenter.focusListener);
            
            ViewGroup group = (ViewGroup) itemView;
            // Depends on the string_item layout having a ViewGroup root whose first child is the
            // TextView.
            this.textView = (TextView) group.getChildAt(0);
        }
    }
    
    @Override
    public Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
        View cardView = this.inflater.inflate(R.layout.string_item, parent, false);
        return new ViewHolder(cardView, this);
    }
    
    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder holder) {
    }
    
    @Override
    public void onBindViewHolder(Presenter.ViewHolder holder, Object item) {
        ViewHolder rowHolder = (ViewHolder) holder;
        // Each item must be a String; any other type throws ClassCastException during bind.
        String listEntry = (String) item;
        rowHolder.textView.setText(listEntry);
    }
    
    /**
     * Scrolls in the same two steps as DetailsPresenter but with mode 0, so ScrollRunnable casts
     * the found holder to this presenter's ViewHolder.
     */
    public void scrollToItem(RecyclerView rv, int position) {
        rv.scrollToPosition(position);
        rv.post(new ScrollRunnable(rv, position, 0));
    }
    
    public void addListener(OnAdapterItemListener listener) {
        // Null is ignored, and a listener already present by equals is not added a second time.
        if (listener == null) return;
        if (!listeners.contains(listener)) listeners.add(listener);
    }
    
    public void delListener(OnAdapterItemListener listener) {
        if (listener == null) return;
        listeners.remove(listener);
    }
    
    public static final class ClickListener implements View.OnClickListener {
        public StringPresenter owner;
        
        public ClickListener(StringPresenter presenter) {
            this.owner = presenter;
        }
        
        @Override
        public void onClick(View v) {
            if (this.owner == null) return;
            // A parent that is not a RecyclerView, or a listener that throws, ends dispatch for
            // this click with no logging.
            try {
                ViewGroup parent = (ViewGroup) v.getParent();
                RecyclerView rv = (RecyclerView) parent;
                // The position is RecyclerView.NO_POSITION (-1) when the view has no current
                // adapter position, and it is passed on as is.
                int position = rv.getChildAdapterPosition(v);
                int i = 0;
                for (int n = this.owner.listeners.size(); i < n; i++) {
                    ((OnAdapterItemListener) owner.listeners.get(i)).onItemClick(v, position);
                }
            } catch (Exception e) {
            }
        }
    }
    
    public static final class KeyListener implements View.OnKeyListener {
        public StringPresenter owner;
        
        public KeyListener(StringPresenter presenter) {
            this.owner = presenter;
        }
        
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (this.owner == null) return false;
            // Only key-down events are sent on, so each press reaches the listeners once.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                try {
                    ViewGroup parent = (ViewGroup) v.getParent();
                    RecyclerView rv = (RecyclerView) parent;
                    int position = rv.getChildAdapterPosition(v);
                    int i = 0;
                    for (int n = this.owner.listeners.size(); i < n; i++) {
                        ((OnAdapterItemListener) owner.listeners.get(i)).onItemKeyCode(v, keyCode, event, position);
                    }
                } catch (Exception e) {
                    // A failed lookup or a throwing listener is printed and ends dispatch for this
                    // key event; the method still returns false.
                    e.printStackTrace();
                }
            }
            // Returning false leaves the event to default handling, such as moving focus.
            return false;
        }
    }
    
    public static final class FocusListener implements View.OnFocusChangeListener {
        public StringPresenter owner;
        
        public FocusListener(StringPresenter presenter) {owner = presenter;}
        
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (this.owner == null) return;
            try {
                ViewGroup parent = (ViewGroup) v.getParent();
                RecyclerView rv = (RecyclerView) parent;
                int position = rv.getChildAdapterPosition(v);
                // Only focus gained is reported; focus loss does nothing here.
                if (hasFocus) {
                    int i = 0, n = owner.listeners.size();
                    for (; i < n; i++) {
                        ((OnAdapterItemListener) owner.listeners.get(i)).onItemSelected(v, position);
                    }
                }
            } catch (Exception e) {}
        }
    }
}
