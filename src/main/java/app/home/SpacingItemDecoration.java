package app.home;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A simple {@link RecyclerView.ItemDecoration} which applies a given spacing to the top edge of the
 * items of a {@link RecyclerView} from adapter position 6 on.
 */
public final class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    public final int spacing;

    public SpacingItemDecoration(final int spacing) {
        this.spacing = spacing;
    }

    @Override
    public final void getItemOffsets(final Rect outRect, final View view, final RecyclerView parent, final RecyclerView.State state) {
        final int columnCount = 6;
        // Positions 0 to 5 get no top offset. With spacing 20, position 6 and later get 20 px
        // above. NO_POSITION (-1) also gets none.
        if (parent.getChildAdapterPosition(view) >= columnCount) {
            outRect.top = spacing;
        }
    }
}
