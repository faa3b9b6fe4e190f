/*
 * Ends a failed search by hiding the loading indicator and calling cancelFetch, leaving the
 * results shown so far unchanged.
 */
package app.home;

import io.reactivex.functions.Consumer;

public final class SearchFailureConsumer implements Consumer<Throwable> {
    public final SearchFragment fragment;

    public SearchFailureConsumer(SearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void accept(Throwable throwable) {
        fragment.hideLoading();
        fragment.cancelFetch();
    }
}
