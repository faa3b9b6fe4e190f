/*
 * Every method has an empty default, so an implementer overrides only the events it needs;
 * ChalListAdapter calls all four.
 */
package com.linklib.listeners;

import android.view.KeyEvent;
import android.view.View;

/**
 * Item callbacks of the app's list presenters and adapters; each one is optional.
 */
public interface OnAdapterItemListener {
    default void onItemClick(View view, int position) {
    }

    default void onItemLongClick(View view, int position) {
    }

    default void onItemSelected(View view, int position) {
    }

    /**
     * Here the position comes last, after the key code and the event.
     */
    default void onItemKeyCode(View view, int keyCode, KeyEvent event, int position) {
    }
}
