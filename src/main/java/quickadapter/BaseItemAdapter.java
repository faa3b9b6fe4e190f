/*
 * Base BRVAH adapter that wires a click listener onto every created item view and reports
 * data-list positions with the header rows left out.
 */
package quickadapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import clicks.OnItemClickListener;

/**
 * A BRVAH adapter whose getItem gives null out of range and whose item click reports the position.
 */
public abstract class BaseItemAdapter<T, VH extends BaseViewHolder> extends BaseQuickAdapter<T, VH> {
    private OnItemClickListener itemClickListener;

    public BaseItemAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    public T getItem(int position) {
        // Out-of-range positions give null instead of an exception.
        return getItemOrNull(position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    @Override
    protected void onItemViewHolderCreated(VH holder, int viewType) {
        holder.itemView.setOnClickListener(v -> {
            // Header rows are subtracted so the position indexes the data; for example, one header
            // and adapter position 3 give item 2.
            int position = holder.getAdapterPosition() - getHeaderLayoutCount();
            // A header click or a view with no position (negative) is ignored.
            if (itemClickListener != null && position >= 0) {
                itemClickListener.onItemClick(position);
            }
        });
    }
}
