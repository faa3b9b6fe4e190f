/*
 * Adds a bottom gap of movie_grid_item_gap below movie grid items.
 */
package app.home;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class SpacingDecoration extends RecyclerView.ItemDecoration {
    public final MoviesFragment fragment;

    public SpacingDecoration(MoviesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int bottomOffset = (int)this.fragment.getResources().getDimension(R.dimen.movie_grid_item_gap);
        // All items except the last five get a bottom gap
        if (parent.getChildAdapterPosition(view) < parent.getAdapter().getItemCount() - 5) {
            outRect.bottom = bottomOffset;
        }
    }
}
