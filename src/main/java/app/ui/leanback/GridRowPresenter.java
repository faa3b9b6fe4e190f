package app.ui.leanback;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.leanback.widget.HorizontalGridView;
import androidx.leanback.widget.f0_2;

import app.ui.touch.TouchListeners;
import com.utils.AppMain;

/**
 * 横向网格行 适配器
 */
public final class GridRowPresenter extends f0_2 {
    public LayoutInflater inflater;
    public final int spacing;

    public GridRowPresenter(Context context) {
        Resources resource = context.getResources();
        this.inflater = LayoutInflater.from(context);
        // getDimension returns float pixels and the cast truncates them, for example 12.6 becomes
        // 12.
        this.spacing = (int) resource.getDimension(R.dimen.grideview_item_spacing);
    }

    @Override
    public final void e(f0_2.a_2 VH) {

    }

    @Override
    public final f0_2.a_2 d(ViewGroup parent) {
        View view = inflater.inflate(R.layout.grid_row_wrapper, parent, false);
        GridRowViewHolder holder = new GridRowViewHolder(view,this);
        return holder;
    }

    @Override
    public final void c(f0_2.a_2 holder,  Object item) {
        GridRowViewHolder ui = (GridRowViewHolder)holder;
        androidx.leanback.widget.a_2 adapter = (androidx.leanback.widget.a_2)item;

        // A new r_2 is built around the row's item on every bind, so a reused row never keeps the
        // previous row's contents.
        ui.grid.setAdapter(new androidx.leanback.widget.r_2(adapter));
    }

    public void setOnItemViewSelectedListener(androidx.leanback.widget.b0_2 listener) {}
    public void setOnItemViewClickedListener(androidx.leanback.widget.a0_2 listener) {}

    public static final class GridRowViewHolder extends f0_2.a_2 {
        public HorizontalGridView grid;

        public GridRowViewHolder(View view, GridRowPresenter adapter) {
            super(view);
            // The wrapper layout's first child must be the HorizontalGridView.
            this.grid = (HorizontalGridView)((ViewGroup)view).getChildAt(0);
            this.grid.setHorizontalSpacing(adapter.spacing);


            // In compact mode the grid takes no focus and no nested scrolling, and touches go to
            // the shared gridTouchListener.
            if (AppMain.isCompactMode()) {
                this.grid.setFocusable(false);

                this.grid.setNestedScrollingEnabled(false);

                this.grid.setOnTouchListener(TouchListeners.gridTouchListener);
            }
        }
    }
}
