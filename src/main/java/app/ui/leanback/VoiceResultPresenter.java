/*
 * A MovieListAdapter fixed to click mode 6 whose addItems appends results after the existing ones.
 */
package app.ui.leanback;

import android.content.Context;

import java.util.List;

import app.voice.VoiceCallbackHolder;

/**
 * Compact mode's voice results: the movie cards of MovieListAdapter, clicks through
 * ActionClickListener's voice mode.
 */
public final class VoiceResultPresenter extends MovieListAdapter {
    public VoiceResultPresenter(Context context, VoiceCallbackHolder listener) {
        super(context, listener, 6);
    }

    public void addItems(List list) {
        int start = items.size();
        items.addAll(list);
        // Only the new range is announced: with 4 items present and 3 added, positions 4 to 6 are
        // inserted.
        notifyItemRangeInserted(start, list.size());
    }
}
