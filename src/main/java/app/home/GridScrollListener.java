/*
 * Reacts to movie grid scrolling. It shows or hides the filter rows and an empty panel depending
 * on the scroll direction. On reaching the bottom it asks the fragment's pager for the next page,
 * unless a page task is still active, and then updates the loaded-count indicator.
 */
package app.home;

import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

public final class GridScrollListener extends RecyclerView.OnScrollListener {
    public final MoviesFragment fragment;

    public GridScrollListener(MoviesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {

        // Scrolling down hides the filter rows and shows the empty panel. Scrolling up hides the
        // panel, but shows the filter rows only once the list is back at the top. When dy is 0, as
        // RecyclerView sends after a layout, neither branch runs.
        if (dy > 0) {
            if (this.fragment.filterRowsGrid.getVisibility() == View.VISIBLE) {
                this.fragment.filterRowsGrid.setVisibility(View.GONE);
            }

            this.fragment.emptyPanel.setVisibility(View.VISIBLE);
        } else if (dy < 0) {
            if (!recyclerView.canScrollVertically(-1)) {
                if (this.fragment.filterRowsGrid.getVisibility() != View.VISIBLE) {
                    this.fragment.filterRowsGrid.setVisibility(View.VISIBLE);
                }
            }

            this.fragment.emptyPanel.setVisibility(View.GONE);
        }

        // When canScrollVertically(1) is false the list cannot move further down, so this block
        // runs on every scroll event while the list is at the bottom.
        if (!recyclerView.canScrollVertically(1)) {
            int currPage = this.fragment.pager.currentPage; // 当前页面

            boolean canLoad = false;
            // While a page task is still loading, no page loads.
            if (this.fragment.pageTask == null || this.fragment.pageTask.isDisposed()) {
                canLoad = true;
            }

            // 判断是否可以继续加载页面
            if (canLoad) {
                // Pages advance while currentPage is below lastPage. At 2 of 3 it moves to 3, and
                // at 3 of 3 only the toast appears.
                if (currPage < this.fragment.pager.lastPage) {
                    this.fragment.pager.currentPage = currPage + 1; // 页面索引增 1
                    MoviesFragment.refreshMovies(this.fragment, false); // 刷新影片
                } else {
                    Toast.makeText(this.fragment.getContext(),
                            this.fragment.getString(R.string.movies_list_end), Toast.LENGTH_SHORT)
                            .show();
                }
            }

            // Shows the loaded item count over the pager's total, so 40 items of 120 gives
            // "40/120". The text is updated even when no page was requested.
            this.fragment.pageIndicatorView.setText(
                    this.fragment.kindPresenter.getItemCount() + "/" + this.fragment.pager.totalCount); // 更新页面索引
        }
    }
}
