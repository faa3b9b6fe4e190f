/*
 * Stand-in for the TV widget library's TvHorizontalScrollView (not served): a horizontal scroll
 * view that can be told not to scroll on D-pad keys.
 */
package com.owen.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.HorizontalScrollView;

public class TvHorizontalScrollView extends HorizontalScrollView {
    private boolean ignoreKeyEvent;

    public TvHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIgoreKeyEvent(boolean ignore) {
        ignoreKeyEvent = ignore;
    }

    @Override
    public boolean executeKeyEvent(KeyEvent event) {
        return !ignoreKeyEvent && super.executeKeyEvent(event);
    }
}
