/*
 * Receives the result of a reactive stream and places it in the owner's screen according to code.
 * Only code 1 acts; any other code ignores the value.
 */
package app.common;

import androidx.leanback.widget.ObjectAdapter;

import app.home.HomeFragment;
import io.reactivex.functions.Consumer;

/**
 * Takes a screen's loaded rows. Code 1: Home's rows go into its grid.
 */
public final class SuccessConsumer implements Consumer<Object> {
    public final HomeFragment owner;
    public final int code;

    public SuccessConsumer(HomeFragment owner, int code) {
        this.owner = owner;
        this.code = code;
    }

    @Override
    public void accept(Object o) {
        switch (code) {
            case 1:
                // Code 1 expects an ObjectAdapter; any other value throws ClassCastException here.
                owner.rowsAdapter.setAdapter((ObjectAdapter) o);
                owner.gridView.setAdapter(owner.rowsAdapter);
                break;
        }
    }
}
