/*
 * Keeps two shared subtitle settings in one instance. startInitSubCfg loads them from AppAdapter
 * storage, with subtitles shown by default, and release resets them to off and zero.
 */
package com.widget.subtitle.widget.utils;

import android.content.Context;

import com.linklib.utils.AppAdapter;

/**
 * The subtitle settings (shown or not, text size), read when a player screen starts.
 */
public final class SubHelper {
    private static final SubHelper INS = new SubHelper();
    public boolean enabled;
    public int textSize;

    public static SubHelper Ins() {
        return INS;
    }

    public void startInitSubCfg(Context context) {
        enabled = AppAdapter.getInstance().getB("sub_enabled", true);
        textSize = AppAdapter.getInstance().getInt("sub_text_size");
    }

    public void release() {
        enabled = false;
        textSize = 0;
    }
}
