/*
 * Binds channel rows to a RecyclerView and tracks one selected channel as both an index and an
 * item. Each row's logo view reports focus changes and key-down events to listeners set from
 * outside, passing the row's current adapter position. The selected row is marked through the
 * view's activated state. setCurChalIndex, activeViewHolder and resumeViewHolder turn that state
 * on and off for whichever holder is laid out at selIndex.
 */
package com.vallarex.playback;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.models.live.datas.Chal;

import itemlistener.OnItemFocusChangeListener;
import itemlistener.OnItemKeyListener;
import quickadapter.BaseItemAdapter;

public class ChalAdapter extends BaseItemAdapter<Chal, BaseViewHolder> {
    private static final String TAG = "ChalAdapter";
    //频道
    private Chal selChal;
    /**
     * Kept in step with selChal by setCurChalIndex; starting at 0 matches getCurChal's fallback to
     * the first item.
     */
    private int selIndex = 0;
    private OnItemFocusChangeListener onItemFocusChangeListener;
    private OnItemKeyListener onItemKeyListener;

    private RecyclerView rv;

    public ChalAdapter(RecyclerView rv) {
        super(R.layout.chal_item_view);
        this.rv = rv;
    }

    public void activeViewHolder() {
        // Only a holder that is currently laid out is found, so a selection scrolled off screen is
        // left unmarked.
        RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(selIndex);
        if (holder != null)
            holder.itemView.setActivated(true);
    }

    public Chal getCurChal() {
        // With nothing chosen yet, the first item becomes the current channel and is cached.
        if (selChal == null)
            selChal = getItem(0);
        return selChal;
    }

    public void resumeViewHolder() {
        RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(selIndex);
        if (holder != null) {
            holder.itemView.setActivated(false);
        }
    }

    public void setCurChalIndex(int index) {
        // Clears the activated state at the old index first, because once selIndex changes that
        // row can no longer be reached.
        resumeViewHolder();
        selIndex = index;
        selChal = getItem(index);
    }

    @Override
    public void convert(BaseViewHolder helper, final Chal chal) {
        final TextView tvId = helper.findView(R.id.tv_chal_id);
        final TextView tvName = helper.findView(R.id.tv_chal_name);
        tvId.setText(chal.getId());
        tvName.setText(chal.getName());
        helper.getView(R.id.iv_chal_logo).setOnFocusChangeListener(
                new View.OnFocusChangeListener() {

                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        // The position is looked up when the event fires rather than at bind time,
                        // so it stays right after rows move.
                        if (onItemFocusChangeListener != null)
                            onItemFocusChangeListener.onItemFocusChange(getItemPosition(chal), hasFocus);
                    }
                }
        );
        helper.getView(R.id.iv_chal_logo).setOnKeyListener((v, keyCode, event) -> {
            // Only key-down events are reported, so each press reaches the listener once;
            // DPAD_RIGHT is consumed so the default focus search does not also move focus.
            if (event.getAction() == KeyEvent.ACTION_UP)
                return false;
            if (onItemKeyListener != null)
                onItemKeyListener.onItemKey(getItemPosition(chal), keyCode);
            return keyCode == KeyEvent.KEYCODE_DPAD_RIGHT;
        });
    }

    public void setOnItemKeyListener(OnItemKeyListener onItemKeyListener) {
        this.onItemKeyListener = onItemKeyListener;
    }

    public void setOnItemFocusChangeListener(OnItemFocusChangeListener onItemFocusChangeListener) {
        this.onItemFocusChangeListener = onItemFocusChangeListener;
    }

}
