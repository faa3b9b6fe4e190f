package app.ui.leanback;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;

import androidx.leanback.widget.HorizontalGridView;
import androidx.leanback.widget.a0_2;
import androidx.leanback.widget.b0_2;
import androidx.leanback.widget.k0_2;
import androidx.leanback.widget.o0_2;
import androidx.leanback.widget.u_2;

import app.R;

public final class DetailRowPresenter extends u_2 {
    public b0_2 selectedListener;
    public a0_2 clickedListener;
    public View.OnKeyListener keyListener;
    /**
     * 0 means unset. The first holder creation loads detail_row_space and keeps it for later rows;
     * a nonzero value set beforehand is used instead.
     */
    public int spacing = 0;


    @Override
    public final k0_2.b_2 h(ViewGroup parent) {

        u_2.d_2 vh = (u_2.d_2) super.h(parent);

        // Listeners are copied at creation, so set them before rows are built.
        vh.setOnItemViewClickedListener(this.clickedListener);
        vh.setOnItemViewSelectedListener(this.selectedListener);
        vh.setOnKeyListener(this.keyListener);

        HorizontalGridView hgv = vh.m;
        Resources res = hgv.getResources();
        hgv.setWindowAlignment(3);
        if (this.spacing == 0) {
            // This is an integer resource, so the value is used as raw pixels without density
            // scaling.
            this.spacing = res.getInteger(R.integer.detail_row_space);
        }
        hgv.setHorizontalSpacing(this.spacing);
        hgv.setFocusScrollStrategy(1);
        return vh;
    }

    @Override
    public final o0_2.b_2 p() {
        o0_2.b_2 opts = o0_2.b_2.b;
        opts.a = 12;
        return opts;
    }

    @Override
    public final void n(k0_2.b_2 vh, boolean selected) {
        i(vh, selected);
    }

    @Override
    public final boolean q() {
        return true;
    }


    public void setOnKeyListener(View.OnKeyListener l) {
        this.keyListener = l;
    }

    public void setOnItemViewClickedListener(a0_2 clk) {
        this.clickedListener = clk;
    }

    public void setOnItemViewSelectedListener(b0_2 sl) {
        this.selectedListener = sl;
    }
}
