/*
 * Stand-in for the AVLoadingIndicatorView library view (not served): a plain view, as the app only
 * places it in its layouts.
 */
package com.wang.avi;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AVLoadingIndicatorView extends View {
    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
