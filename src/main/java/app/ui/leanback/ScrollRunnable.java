/*
 * Runs after a RecyclerView layout pass: it finds the leanback holder at the stored adapter
 * position and posts a task.ScrollRunnable for that row's presenter ViewHolder. The mode decides
 * which presenter ViewHolder type the row is cast to and whether 14 or 15 goes with it. A position
 * that is not laid out yields no holder, and nothing is posted.
 */
package app.ui.leanback;

import androidx.recyclerview.widget.RecyclerView;

public final class ScrollRunnable implements Runnable {
    public final int mode;
    public final RecyclerView recyclerView;
    public final int position;
    
    public ScrollRunnable(RecyclerView rv, int position, int mode) {
        this.mode = mode;
        this.recyclerView = rv;
        this.position = position;
    }
    
    @Override
    public void run() {
        // mode 0 targets StringPresenter items, any other mode DetailsPresenter items
        switch (mode) {
            case 0: {
                androidx.leanback.widget.ItemBridgeAdapter.ViewHolder vh = (androidx.leanback.widget.ItemBridgeAdapter.ViewHolder) recyclerView.findViewHolderForAdapterPosition(position);
                if (vh != null) {
                    // This cast only works if the row was created by StringPresenter; a different
                    // presenter's holder throws ClassCastException here.
                    StringPresenter.ViewHolder itemHolder = (StringPresenter.ViewHolder) vh.getViewHolder();
                    recyclerView.post(new task.ScrollRunnable(itemHolder, 14));
                }
                return;
            }
            default: {
                androidx.leanback.widget.ItemBridgeAdapter.ViewHolder vh = (androidx.leanback.widget.ItemBridgeAdapter.ViewHolder) recyclerView.findViewHolderForAdapterPosition(position);
                if (vh != null) {
                    DetailsPresenter.ViewHolder itemHolder = (DetailsPresenter.ViewHolder) vh.getViewHolder();
                    recyclerView.post(new task.ScrollRunnable(itemHolder, 15));
                }
                return;
            }
        }
    }
}
