/*
 * Builds detail-screen rows as leanback list rows. Each row view holder receives the selection,
 * click and key listeners held at the moment it is created. Its horizontal grid is set up with
 * edge alignment, item-by-item focus scrolling and the configured spacing. Listeners must
 * therefore be set before rows are created, because holders created earlier keep the values they
 * copied.
 */
package app.ui.leanback;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;

import androidx.leanback.widget.HorizontalGridView;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.ShadowOverlayHelper;
import androidx.leanback.widget.ListRowPresenter;

import app.R;

public final class DetailRowPresenter extends ListRowPresenter {
    public OnItemViewSelectedListener selectedListener;
    public OnItemViewClickedListener clickedListener;
    public View.OnKeyListener keyListener;
    /**
     * Horizontal gap between items; 0 means unset. The first row created then loads it from the
     * detail_row_space integer resource and keeps it, so later rows reuse that value without
     * reading it again.
     */
    public int spacing = 0;


    @Override
    public final RowPresenter.ViewHolder createRowViewHolder(ViewGroup parent) {

        ListRowPresenter.ViewHolder vh = (ListRowPresenter.ViewHolder) super.createRowViewHolder(parent);

        vh.setOnItemViewClickedListener(this.clickedListener);
        vh.setOnItemViewSelectedListener(this.selectedListener);
        vh.setOnKeyListener(this.keyListener);

        HorizontalGridView hgv = vh.getGridView();
        Resources res = hgv.getResources();
        // Keeps the grid from scrolling past either end, so the first and last items stay against
        // the row edges.
        hgv.setWindowAlignment(HorizontalGridView.WINDOW_ALIGN_BOTH_EDGE);
        if (this.spacing == 0) {
            this.spacing = res.getInteger(R.integer.detail_row_space);
        }
        hgv.setHorizontalSpacing(this.spacing);
        // The grid scrolls as each newly focused item takes focus, keeping that item in view.
        hgv.setFocusScrollStrategy(HorizontalGridView.FOCUS_SCROLL_ITEM);
        return vh;
    }

    @Override
    public final ShadowOverlayHelper.Options createShadowOverlayOptions() {
        // The options are built from the shared DEFAULT instance before the corner radius is
        // applied.
        ShadowOverlayHelper.Options opts = ShadowOverlayHelper.Options.DEFAULT;
        opts.roundedCornerRadius(12);
        return opts;
    }

    @Override
    public final void onRowViewSelected(RowPresenter.ViewHolder vh, boolean selected) {
        // Passes the row's selection change to the item-selected listener through the base-class
        // helper.
        dispatchItemSelectedListener(vh, selected);
    }

    @Override
    public final boolean isUsingDefaultShadow() {
        // Asks leanback to draw its own default shadow behind items.
        return true;
    }


    public void setOnKeyListener(View.OnKeyListener listener) {
        this.keyListener = listener;
    }

    public void setOnItemViewClickedListener(OnItemViewClickedListener listener) {
        this.clickedListener = listener;
    }

    public void setOnItemViewSelectedListener(OnItemViewSelectedListener listener) {
        this.selectedListener = listener;
    }
}
