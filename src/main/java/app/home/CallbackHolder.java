/*
 * Keeps a final reference to a SearchFragment while serving as both the item-click and the
 * item-select handler callback.
 */
package app.home;

import presenter.ItemClickHandler;
import presenter.ItemSelectHandler;

public final class CallbackHolder implements ItemClickHandler.Callback, ItemSelectHandler.Callback {
    public final SearchFragment fragment;
    public CallbackHolder(SearchFragment fragment) {
        this.fragment = fragment;
    }
}
