/*
 * Pages the voice-search results as the user scrolls. Once the list can no longer scroll down and
 * no search is in flight, it either advances searchConfig.page and calls searchMovies(false), or,
 * on the last page, reports the end to keyHelper and shows a short toast.
 */
package app.home;

import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import requests.MovieScanRequest;

// 加载更多电影数据的分页监听器
public final class LoadMoreScrollListener extends RecyclerView.OnScrollListener {

    public final VoiceSearchResultFragment owner;

    public LoadMoreScrollListener(VoiceSearchResultFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // 已滚动到底部？
        if (!recyclerView.canScrollVertically(1)) {
            // 搜索完成后才允许加载下一页数据
            boolean searching = (this.owner.searchDisposable != null ?
                    !this.owner.searchDisposable.isDisposed() : false);
            if (!searching) {
                MovieScanRequest params = this.owner.searchConfig;
                int page = params.page;
                int count = params.pageCount;
                // Example: page 2 of pageCount 3 becomes 3 and is fetched. At page 3 of 3 the end
                // branch runs instead, and it runs again on every later scroll event at the
                // bottom.
                if (page < count) {
                    this.owner.searchConfig.page += 1;
                    this.owner.searchMovies(false);
                } else {
                    this.owner.keyHelper.onReachEnd(recyclerView);
                    Toast.makeText(this.owner.getContext(),
                            this.owner.getString(R.string.no_valid_result), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
