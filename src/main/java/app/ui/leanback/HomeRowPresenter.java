package app.ui.leanback;

import android.view.View;
import android.view.ViewGroup;

import androidx.leanback.widget.HorizontalGridView;
import androidx.leanback.widget.a0_2;
import androidx.leanback.widget.b0_2;
import androidx.leanback.widget.k0_2;
import androidx.leanback.widget.o0_2;
import androidx.leanback.widget.u_2;

import app.R;

/**
 * Row presenter for home rows. Every new row gets the click, selection and key listeners and the
 * home_row_space gap.
 */
public class HomeRowPresenter extends u_2 {
    public b0_2 selectedListener;
    public a0_2 clickedListener;
    public View.OnKeyListener keyListener;


    @Override
    public final k0_2.b_2 h(ViewGroup parent) {

        // Listeners are copied into each holder here, so setters called after rows exist don't
        // reach those rows.
        u_2.d_2 vh = (u_2.d_2) super.h(parent);

        vh.setOnItemViewClickedListener(this.clickedListener);
        vh.setOnItemViewSelectedListener(this.selectedListener);
        vh.setOnKeyListener(this.keyListener);

        HorizontalGridView hgv = vh.m;
        // getDimension returns pixels as a float, and the cast drops the fraction.
        hgv.setHorizontalSpacing((int) hgv.getResources().getDimension(R.dimen.home_row_space));

        return vh;
    }

    @Override
    public final o0_2.b_2 p() {
        o0_2.b_2 opts = o0_2.b_2.b;
        opts.a = 12;
        return opts;
    }


    @Override
    public void n(k0_2.b_2 vh, boolean selected) {
        i(vh, selected);
    }


    @Override
    public final boolean q() {
        return true;
    }


    /**
     * Must be called before rows are created to take effect.
     */
    public void setOnKeyListener(View.OnKeyListener l) {
        this.keyListener = l;
    }

    public void setOnItemViewClickedListener(a0_2 opl) {
        this.clickedListener = opl;
    }

    public void setOnItemViewSelectedListener(b0_2 op) {
        this.selectedListener = op;
    }
}
