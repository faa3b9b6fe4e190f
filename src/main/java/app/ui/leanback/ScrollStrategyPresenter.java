package app.ui.leanback;

import androidx.leanback.widget.HorizontalGridView;

/**
 * 行内网格按条目滚动 适配器
 */
public final class ScrollStrategyPresenter extends HomeRowPresenter {
    @Override
    public final void n(androidx.leanback.widget.k0_2.b_2 rvh, boolean row_selection)
    {
        // super.i runs first, then the inner grid is switched to FOCUS_SCROLL_ITEM.
        super.i(rvh, row_selection);

        ((androidx.leanback.widget.u_2.d_2) rvh).m.setFocusScrollStrategy(HorizontalGridView.FOCUS_SCROLL_ITEM);
    }
}
