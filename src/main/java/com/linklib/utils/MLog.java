/*
 * Forwards debug and error logs to Android's Log; String.valueOf turns a null message into the
 * text "null" instead of failing.
 */
package com.linklib.utils;

import android.util.Log;

public class MLog {
    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
