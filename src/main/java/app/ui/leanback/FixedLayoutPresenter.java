/*
 * Builds row headers from one fixed layout, fixed_row_header. The base constructor receives the
 * same layout. onCreateViewHolder inflates that layout itself and wraps it in a FixedViewHolder,
 * which exposes the header's second child, when one exists, as a text label.
 */
package app.ui.leanback;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.RowHeaderPresenter;

public final class FixedLayoutPresenter extends RowHeaderPresenter {
    public final int layoutResId;

    public FixedLayoutPresenter() {
        super(R.layout.fixed_row_header, false);
        this.layoutResId = R.layout.fixed_row_header;
    }

    @Override
    public final Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new FixedViewHolder(LayoutInflater.from(parent.getContext()).inflate(this.layoutResId, parent, false));
    }

    public static final class FixedViewHolder extends RowHeaderPresenter.ViewHolder {
        public TextView label;

        public FixedViewHolder(View v) {
            super(v);
            ViewGroup group = (ViewGroup)v;
            // A header with fewer than two children leaves label null, so callers must check it
            // before use.
            if (group.getChildCount() > 1) {
                this.label = (TextView) group.getChildAt(1);
            }
        }
    }
}
