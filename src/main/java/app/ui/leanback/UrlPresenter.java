/*
 * Presents VODPlayUrl entries as titled items and gives the one whose URL index equals
 * selectedIndex its own background. Shared ClickListener and KeyListener objects forward clicks
 * and key-downs, each with the item's adapter position, to every registered OnAdapterItemListener.
 * Each bound view carries its VODPlayUrl under the row_data tag, so listeners can read the item
 * back from the view they receive. scrollToPosition defers a scroll of a VerticalGridView by
 * posting it to the grid's queue.
 */
package app.ui.leanback;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.VerticalGridView;
import androidx.recyclerview.widget.RecyclerView;

import com.linklib.listeners.OnAdapterItemListener;
import com.prinolix.db.datas.VODPlayUrl;

import java.util.ArrayList;

import app.R;

public final class UrlPresenter extends Presenter {

    /**
     * Raw list of OnAdapterItemListener entries, cast back when events are dispatched.
     */
    public ArrayList listeners;
    public boolean hasSelection;
    public ClickListener clickListener;
    public int columns;
    public boolean showAll;
    /**
     * Compared with each item's getUrlIndex(), not with its adapter position. At -1 no item is
     * highlighted until a real URL index is set. A change affects only items bound afterwards, so
     * visible items must be rebound to update.
     */
    public int selectedIndex = -1;
    public LayoutInflater inflater;
    public KeyListener keyListener;

    public UrlPresenter(Context context) {
        this.listeners = new ArrayList<>();
        this.inflater = LayoutInflater.from(context);
        this.columns = 1;
        this.showAll = false;
        this.clickListener = new ClickListener(this);
        // Both listeners are created once here and shared by every holder.
        this.keyListener = new KeyListener(this);
    }

    @Override
    public final Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
        View v = this.inflater.inflate(R.layout.url_item_detail, parent, false);
        return new UrlViewHolder(v, this);
    }


    public void addListener(OnAdapterItemListener listener) {
        // Null and duplicates are ignored; listeners are notified in registration order.
        if (listener != null && !this.listeners.contains(listener)) {
            this.listeners.add(listener);
        }
    }

    public void delListener(OnAdapterItemListener listener) {
        if (listener != null) {
            this.listeners.remove(listener);
        }
    }

    @Override
    public final void onUnbindViewHolder(Presenter.ViewHolder vh) {
    }

    @Override
    public final void onBindViewHolder(Presenter.ViewHolder vh, Object item) {
        UrlViewHolder holder = (UrlViewHolder) vh;
        VODPlayUrl playUrl = (VODPlayUrl) item;
        // A keyed tag, separate from the plain tag cleared in the holder constructor, so listeners
        // can get the VODPlayUrl from the clicked view.
        holder.view.setTag(R.id.row_data, playUrl);
        holder.title.setText(playUrl.getTitle());
        // 根据URL真正播放的索引绘制焦点框
        int index = playUrl.getUrlIndex();
        // With selectedIndex 2, the item whose URL index is 2 gets chal_selector and every other
        // item gets item_focus_drawable. Both branches set a background, so a recycled view never
        // keeps an old highlight.
        if (index == this.selectedIndex) {
            holder.view.setBackgroundResource(R.drawable.chal_selector);
        } else {
            holder.view.setBackgroundResource(R.drawable.item_focus_drawable);
        }
    }


    public static final class UrlViewHolder extends Presenter.ViewHolder {
        public TextView title;

        public UrlViewHolder(View v, UrlPresenter presenter) {
            super(v);
            // The plain tag is left empty; the bound item is stored under the row_data key
            // instead.
            v.setTag(null);
            v.setOnClickListener(presenter.clickListener);
            v.setOnKeyListener(presenter.keyListener);
            v.setFocusable(true);
            v.setFocusableInTouchMode(true);
            ViewGroup group = (ViewGroup) v;
            // The title must be child 0 of the inflated layout.
            this.title = (TextView) group.getChildAt(0);
        }
    }

    public static final class ClickListener implements View.OnClickListener {
        public UrlPresenter presenter;

        public ClickListener(UrlPresenter presenter) {
            this.presenter = presenter;
        }

        @Override
        public final void onClick(View v) {
            // A null presenter reference turns clicks into no-ops.
            if (this.presenter == null) {
                return;
            }
            try {
                // The item must be a direct child of the RecyclerView; otherwise the cast throws,
                // the exception is swallowed and no listener is called.
                RecyclerView rv = (RecyclerView) v.getParent();
                int position = rv.getChildAdapterPosition(v);
                for (int i = 0, len = this.presenter.listeners.size(); i < len; i++) {
                    ((OnAdapterItemListener) this.presenter.listeners.get(i)).onItemClick(v, position);
                }
            } catch (Exception ignore) {
            }
        }
    }

    public static final class KeyListener implements View.OnKeyListener {
        public UrlPresenter presenter;

        public KeyListener(UrlPresenter presenter) {
            this.presenter = presenter;
        }

        @Override
        public final boolean onKey(View v, int keyCode, KeyEvent event) {
            // Only ACTION_DOWN is forwarded, so each press reaches listeners once.
            if (this.presenter == null || event.getAction() != KeyEvent.ACTION_DOWN) {
                // Returns without notifying anyone for a null presenter or for any action other
                // than key-down.
                return false;
            }
            try {
                RecyclerView rv = (RecyclerView) v.getParent();
                int position = rv.getChildAdapterPosition(v);
                // Each listener gets the same view, key code, event and position; a view not bound
                // to an item gives NO_POSITION (-1).
                for (int i = 0, len = this.presenter.listeners.size(); i < len; i++) {
                    OnAdapterItemListener listener = (OnAdapterItemListener) this.presenter.listeners.get(i);
                    listener.onItemKeyCode(v, keyCode, event, position);
                }
            
            } catch (Exception ignore) {
            }
            // Failures are swallowed. Returning false leaves the event to default handling such as
            // focus search and clicks.
            return false;
        }
    }


    public final void scrollToPosition(final VerticalGridView gv, final int pos) {
        // The scroll is queued on gv's message queue rather than run now, so it happens after work
        // already queued on the UI thread, such as a pending layout after an adapter change.
        gv.post(new GridScrollRunnable(gv, pos, 0));
    }
}
