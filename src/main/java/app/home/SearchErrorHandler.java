/*
 * Maps any Throwable to a fresh empty ArrayList, so a failed search ends as an empty result rather
 * than an error; the Throwable itself is dropped.
 */
package app.home;

import java.util.ArrayList;

import io.reactivex.functions.Function;

/**
 * A failed search shows as an empty result.
 */
public final class SearchErrorHandler implements Function<Throwable, Object> {
    public final SearchFragment fragment;

    public SearchErrorHandler(SearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public Object apply(Throwable throwable) {
        return new ArrayList<>();
    }
}
