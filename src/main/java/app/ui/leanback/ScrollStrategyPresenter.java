package app.ui.leanback;

import androidx.leanback.widget.HorizontalGridView;

/**
 * 行内网格按条目滚动 适配器
 */
public final class ScrollStrategyPresenter extends HomeRowPresenter {
    @Override
    public final void onRowViewSelected(androidx.leanback.widget.RowPresenter.ViewHolder rvh, boolean selected)
    {
        // dispatchItemSelectedListener runs first, then the inner grid is switched to FOCUS_SCROLL_ITEM.
        super.dispatchItemSelectedListener(rvh, selected);

        ((androidx.leanback.widget.ListRowPresenter.ViewHolder) rvh).getGridView().setFocusScrollStrategy(HorizontalGridView.FOCUS_SCROLL_ITEM);
    }
}
