/*
 * Holds one shared subtitle folder under the app cache. init creates it, getDir hands it out, and
 * release deletes its files and forgets it, so getDir returns null until init runs again.
 */
package com.widget.subtitle.utils;

import android.content.Context;

import java.io.File;

/**
 * The folder that downloaded subtitle files are kept in while the player screens run.
 */
public final class SubStorager {
    private static final SubStorager INS = new SubStorager();
    private File dir;

    public static SubStorager Ins() {
        return INS;
    }

    public synchronized void init(Context context) {
        dir = new File(context.getCacheDir(), "subtitles");
        dir.mkdirs();
    }

    public synchronized File getDir() {
        return dir;
    }

    /**
     * Deletes the kept subtitle files.
     */
    public synchronized void release() {
        // Before init or after release, dir is null and nothing is deleted.
        File[] files = dir == null ? null : dir.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
        dir = null;
    }
}
