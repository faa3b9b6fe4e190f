/*
 * Builds home-screen rows as leanback list rows. Each new row view holder receives the selection,
 * click and key listeners held at that moment, and its horizontal grid takes its spacing from the
 * home_row_space dimension. The shadow overlay gets a freshly built options object with rounded
 * corners.
 */
package app.ui.leanback;

import android.view.View;
import android.view.ViewGroup;

import androidx.leanback.widget.HorizontalGridView;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.ShadowOverlayHelper;

import app.R;

public class HomeRowPresenter extends ListRowPresenter {
    public OnItemViewSelectedListener selectedListener;
    public OnItemViewClickedListener clickedListener;
    public View.OnKeyListener keyListener;


    @Override
    public final RowPresenter.ViewHolder createRowViewHolder(ViewGroup parent) {

        // The listeners are copied onto the holder, so setting one after a row exists does not
        // reach that row.
        ListRowPresenter.ViewHolder vh = (ListRowPresenter.ViewHolder) super.createRowViewHolder(parent);

        vh.setOnItemViewClickedListener(this.clickedListener);
        vh.setOnItemViewSelectedListener(this.selectedListener);
        vh.setOnKeyListener(this.keyListener);

        HorizontalGridView hgv = vh.getGridView();
        // getDimension returns pixels as a float, truncated here; it is read again for each row
        // created.
        hgv.setHorizontalSpacing((int) hgv.getResources().getDimension(R.dimen.home_row_space));

        return vh;
    }

    @Override
    public final ShadowOverlayHelper.Options createShadowOverlayOptions() {
        // A new options object per call means the corner radius set here changes no other
        // presenter's options.
        ShadowOverlayHelper.Options opts = new ShadowOverlayHelper.Options();
        opts.roundedCornerRadius(12);
        return opts;
    }


    @Override
    public void onRowViewSelected(RowPresenter.ViewHolder vh, boolean selected) {
        // Passes the row's selection change on to the item-selected listener as well.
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
