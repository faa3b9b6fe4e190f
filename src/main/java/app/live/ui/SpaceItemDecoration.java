package app.live.ui;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Space item decoration for Live menu lists.
 * Adds vertical spacing below each item in the list.
 */
public final class SpaceItemDecoration extends RecyclerView.ItemDecoration {

	public int spacing;

	public SpaceItemDecoration(Context context) {
		// getDimension returns pixels, and the cast truncates, so 12.6 px becomes 12.
		spacing = (int) context.getResources().getDimension(R.dimen.compact_space_lg);
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		// This adds to any offset already present. The last item also gets the bottom space.
		outRect.bottom += this.spacing;
	}
}
