/*
 * Shows each row as a horizontally scrolling grid. Every bound item is an ArrayObjectAdapter,
 * which is wrapped in a fresh ItemBridgeAdapter and set on the HorizontalGridView that the holder
 * finds as the first child of the inflated wrapper layout. The constructor reads the item spacing
 * once, and every holder this presenter creates applies it to its grid. When
 * AppMain.isCompactMode() returns true, the grid also loses focusability and nested scrolling, and
 * takes touches through a shared listener.
 */
package app.ui.leanback;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.leanback.widget.HorizontalGridView;
import androidx.leanback.widget.Presenter;

import app.ui.touch.TouchListeners;
import com.utils.AppMain;

/**
 * 横向网格行 适配器
 */
public final class GridRowPresenter extends Presenter {
    public LayoutInflater inflater;
    /**
     * The cast to int drops the fraction of getDimension's pixel value, so 12.7 becomes 12.
     */
    public final int spacing;

    public GridRowPresenter(Context context) {
        Resources resource = context.getResources();
        this.inflater = LayoutInflater.from(context);
        this.spacing = (int) resource.getDimension(R.dimen.grideview_item_spacing);
    }

    @Override
    public final void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {

    }

    @Override
    public final Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
        // The root is inflated without being attached so the RecyclerView can add it itself.
        // GridRowViewHolder requires this root to be a ViewGroup whose child 0 is a
        // HorizontalGridView.
        View view = inflater.inflate(R.layout.grid_row_wrapper, parent, false);
        return new GridRowViewHolder(view,this);
    }

    @Override
    public final void onBindViewHolder(Presenter.ViewHolder holder, Object item) {
        GridRowViewHolder rowHolder = (GridRowViewHolder)holder;
        // The item must be an ArrayObjectAdapter, and any other type throws ClassCastException
        // here.
        androidx.leanback.widget.ArrayObjectAdapter adapter = (androidx.leanback.widget.ArrayObjectAdapter)item;

        // A new ItemBridgeAdapter is built around the row's item on every bind, so a reused row never keeps the
        // previous row's contents.
        rowHolder.grid.setAdapter(new androidx.leanback.widget.ItemBridgeAdapter(adapter));
    }

    public void setOnItemViewSelectedListener(androidx.leanback.widget.OnItemViewSelectedListener listener) {}
    public void setOnItemViewClickedListener(androidx.leanback.widget.OnItemViewClickedListener listener) {}

    public static final class GridRowViewHolder extends Presenter.ViewHolder {
        public HorizontalGridView grid;

        public GridRowViewHolder(View view, GridRowPresenter presenter) {
            super(view);
            // The grid is found by position, so the wrapper layout must keep it as the first
            // child.
            this.grid = (HorizontalGridView)((ViewGroup)view).getChildAt(0);
            this.grid.setHorizontalSpacing(presenter.spacing);


            // The compact check runs only when a holder is created, so holders that already exist
            // keep the settings they were built with.
            if (AppMain.isCompactMode()) {
                this.grid.setFocusable(false);

                this.grid.setNestedScrollingEnabled(false);

                this.grid.setOnTouchListener(TouchListeners.gridTouchListener);
            }
        }
    }
}
