/*
 * Loads the next search page when the list reaches its bottom. It uses searchParams' page and
 * pageCount, and uses searchDisposable to tell whether a fetch is still running. While a fetch
 * runs nothing happens; past the last page a toast reports the end instead.
 */
package app.home;

import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import requests.MovieScanRequest;

import com.googletranslationer.R;

public final class SearchLoadMoreScrollListener extends RecyclerView.OnScrollListener {
        public final SearchFragment fragment;

        public SearchLoadMoreScrollListener(final SearchFragment searchFragment) {
            super();
            fragment = searchFragment;
        }
        @Override
        public final void onScrolled(final RecyclerView recyclerView, final int dx, final int dy) {
            // False means the list cannot scroll further down. This runs on every scroll callback
            // while at the bottom.
            if (!recyclerView.canScrollVertically(1)) {
                // The fragment's field is a LambdaObserver, which is also its Disposable.
                io.reactivex.internal.observers.LambdaObserver searchDisposable = fragment.searchDisposable;
                boolean searchRunning = false;
                // No disposable, or a disposed one, counts as no search running.
                if (searchDisposable != null) {
                    if (!fragment.searchDisposable.isDisposed()) {
                        searchRunning = true;
                    } else {
                        searchRunning = false;
                    }
                }
                if (searchRunning) {
                    // a search is still in progress
                } else {
                    // load the next page while there is one
                    MovieScanRequest schParams = fragment.searchParams;
                    // page only grows up to pageCount. For example, with page = 3 and pageCount = 3 the end-of-list
                    // toast shows instead of a fetch.
                    if (schParams.page < schParams.pageCount) {
                        // page is raised before the fetch so that fetchSearchPage reads the new
                        // number. While searchDisposable holds that running fetch, further bottom
                        // callbacks see it as running and do not raise page again.
                        schParams.page += 1;
                        SearchFragment.fetchSearchPage(fragment, true);
                    } else {
                        // last page reached
                        Toast.makeText(fragment.getContext(),
                                fragment.getString(R.string.list_end_pages),
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }
