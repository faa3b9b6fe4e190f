/*
 * Binds programme entries to rows showing start time, end time and title, and forwards key-down
 * events on each row to one external key listener along with the row's position. markCurDate moves
 * focus to a given row, scrolling first when that row isn't laid out. The current and selected
 * programme fields are only stored and returned here, so callers can share them.
 */
package com.vallarex.playback;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.models.live.datas.EpgObj;

import itemlistener.OnItemKeyListener;
import quickadapter.BaseItemAdapter;

public class EpgAdapter extends BaseItemAdapter<EpgObj, BaseViewHolder> {
    //节目单
    private EpgObj curEpg;
    private int curEpgIndex;
    private int selEpgIndex;
    private RecyclerView rv;
    private OnItemKeyListener onItemKeyListener;
    /**
     * One builder is reused for every bind instead of creating one per row; convert resets it
     * before each use.
     */
    private StringBuilder stringBuilder = new StringBuilder();
    public EpgAdapter(RecyclerView rv) {
        super(R.layout.epg_item_view);
        this.rv = rv;
    }
    public void markCurDate(final int position) {
        if (rv == null || position < 0) {
            return;
        }
        RecyclerView.ViewHolder holderView = rv.findViewHolderForAdapterPosition(position);
            // A row that isn't laid out has no holder, so the code scrolls to it and posts the
            // second lookup, which then runs after the next layout pass when the row should exist.
            if (holderView == null) {
                rv.scrollToPosition(position);
                rv.post(new Runnable() {
                    public void run() {
                        RecyclerView.ViewHolder vh = rv.findViewHolderForAdapterPosition(position);
                        if (vh != null) {
                            vh.itemView.requestFocus();
                        }
                    }
                });
            } else {
                holderView.itemView.requestFocus();
            }
    }

    @Override
    public void convert(BaseViewHolder helper, final EpgObj item) {
        final TextView name = helper.getView(R.id.play_list_item_name);
        ImageView imgStatus = helper.getView(R.id.play_list_status);
        {
            // Clears text left from the previous bind; e.g. start 20:00, end 21:00 and title News
            // give "20:00-21:00 News".
            stringBuilder.setLength(0);
            stringBuilder.append(item.getShowPlayTime())
                    .append("-")
                    .append(item.getShowEndTime())
                    .append(" ")
                    .append(item.getTitle());
            name.setText(stringBuilder.toString());
        }

        helper.getView(R.id.play_list_item).setOnKeyListener(
                new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        // Key-up events are ignored, so the listener sees each press once.
                        if (event.getAction() == KeyEvent.ACTION_UP) {
                            return false;
                        }
                        if (onItemKeyListener != null) {
                            onItemKeyListener.onItemKey(getItemPosition(item), keyCode);
                        }
                        // DPAD_UP is consumed only on the first row, so the default focus search
                        // cannot move focus up out of the list; all other keys fall through after
                        // the listener has seen them.
                        return keyCode == KeyEvent.KEYCODE_DPAD_UP
                                && getItemPosition(item) == 0;
                    }
                });
    }
    public EpgObj getCurEpg() {
        return curEpg;
    }
    public int getCurEpgIndex() {
        return curEpgIndex;
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so an id names a slot rather than a particular programme.
        return position;
    }

    public int getSelEpgIndex() {
        return selEpgIndex;
    }

    public void setCurEpg(EpgObj curEpg) {
        this.curEpg = curEpg;
    }

    public void setCurEpgIndex(int curEpgIndex) {
        this.curEpgIndex = curEpgIndex;
    }
    public void setOnItemKeyListener(
            OnItemKeyListener onItemKeyListener) {
        this.onItemKeyListener = onItemKeyListener;
    }
    public void setSelEpgIndex(int selEpgIndex) {
        this.selEpgIndex = selEpgIndex;
    }
}
