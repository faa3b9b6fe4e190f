package app.home;

import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import app.model.MovieScanRequest;

import com.googletranslationer.R;

public final class LoadMoreScrollListener2 extends RecyclerView.OnScrollListener {
        public final SearchFragment fragment;

        public LoadMoreScrollListener2(final SearchFragment searchFragment) {
            super();
            fragment = searchFragment;
        }
        @Override
        public final void onScrolled(final RecyclerView recyclerView, final int dx, final int dy) {
            // False means the list cannot scroll further down. This runs on every scroll callback
            // while at the bottom.
            if (!recyclerView.canScrollVertically(1)) {
                f7.d_2 searchDisposable = fragment.searchDisposable;
                boolean searchRunning = false;
                // No disposable, or one whose g() is true, counts as no search running.
                if (searchDisposable != null) {
                    if (!fragment.searchDisposable.g()) {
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
                    // g only grows up to e. For example, with g = 3 and e = 3 the end-of-list
                    // toast shows instead of a fetch.
                    if (schParams.g < schParams.e) {
                        schParams.g += 1;
                        SearchFragment.fetchSearchPage(fragment, true);
                    } else {
                        // last page reached
                        Toast.makeText(fragment.g(),
                                fragment.s(R.string.list_end_pages),
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }
