/*
 * Writes each page into either the compact adapter's items or movieRows, depending on compact
 * mode. It then updates the no-result text and pageCounter, which rounds itemCount up to rows of
 * four (9 items give 3), and ends the loading state.
 */
package app.home;

import android.view.View;

import com.utils.AppMain;

import java.util.List;

import io.reactivex.functions.Consumer;

/**
 * Shows one page of search results: a new search replaces the list, a next page is appended.
 * An empty list shows the no-result text.
 */
public final class SearchResultConsumer implements Consumer<Object> {
    public final SearchFragment fragment;
    public final boolean append;

    public SearchResultConsumer(SearchFragment fragment, boolean append) {
        this.fragment = fragment;
        this.append = append;
    }

    @Override
    public void accept(Object result) {
        // Raw cast. An empty list, such as SearchErrorHandler returns, clears the shown results on
        // a new search and leaves them as they were when appending.
        List movies = (List) result;
        int shown;
        if (AppMain.isCompactMode()) {
            if (!append) {
                fragment.compactMovieAdapter.items.clear();
            }
            fragment.compactMovieAdapter.items.addAll(movies);
            fragment.compactMovieAdapter.notifyDataSetChanged();
            shown = fragment.compactMovieAdapter.items.size();
        } else {
            if (!append) {
                fragment.movieRows.clear();
            }
            fragment.movieRows.addAll(fragment.movieRows.size(), movies);
            shown = fragment.movieRows.size();
        }
        fragment.rootView.findViewById(R.id.search_no_result).setVisibility(shown == 0 ? View.VISIBLE : View.GONE);
        // rows of 4 covered by the items loaded so far
        fragment.pageCounter.set((fragment.searchParams.itemCount + 3) / 4);
        fragment.hideLoading();
        // The same two closing steps as SearchFailureConsumer, so success and failure end the
        // search the same way.
        fragment.cancelFetch();
    }
}
