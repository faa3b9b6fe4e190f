/*
 * Static helpers for posting to a Handler, toggling view focus, reading the app's version, and
 * reading the Wi-Fi signal level. The sendMsg overloads share one pattern: they drop any queued
 * message with the same what and then enqueue the new one. As a result, at most one message of
 * each kind sent through them is pending.
 */
package com.linklib.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * Small helpers. The message helpers ignore a null handler, and sending a message first removes
 * a pending one of the same kind, so a delayed message is re-armed.
 */
public class Utils {
    public static void sendMsg(Handler handler, int what) {
        sendMsg(handler, what, 0L);
    }

    public static void sendMsg(Handler handler, int what, long delayMs) {
        if (handler == null) {
            return;
        }
        // Removing first means that repeated calls push the delivery back: calling with 500 ms
        // every 100 ms keeps postponing it until the calls stop.
        handler.removeMessages(what);
        handler.sendEmptyMessageDelayed(what, delayMs);
    }

    public static void sendMsg(Handler handler, Bundle data, int what) {
        if (handler == null) {
            return;
        }
        handler.removeMessages(what);
        Message msg = handler.obtainMessage(what);
        msg.setData(data);
        // Unlike the delayed form, this is queued for immediate delivery with the bundle attached.
        handler.sendMessage(msg);
    }

    public static void sendMsg(Handler handler, Object obj, int what) {
        if (handler == null) {
            return;
        }
        handler.removeMessages(what);
        // The message comes from the handler's pool and carries obj in its obj field.
        handler.sendMessage(handler.obtainMessage(what, obj));
    }

    /**
     * Makes the view focusable or not, and gives it the focus when asked.
     */
    public static void changeViewFocus(android.view.View view, boolean focusable, boolean requestFocus) {
        // Focusability is set first because requestFocus on a view that is not focusable does
        // nothing.
        view.setFocusable(focusable);
        if (requestFocus) {
            view.requestFocus();
        }
    }

    public static void sendMsgArg1(Handler handler, int what, int arg1) {
        if (handler != null) {
            // Unlike sendMsg, this does not remove pending messages, so several messages with the
            // same what can be queued.
            handler.sendMessage(handler.obtainMessage(what, arg1, 0));
        }
    }

    public static void removeMsg(Handler handler, int what) {
        if (handler != null) {
            handler.removeMessages(what);
        }
    }

    private static PackageInfo packageInfo(Context context) {
        // Any lookup failure gives null, which the version getters turn into "" or 0.
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getVerName(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static int getVerCode(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    /**
     * The Wi-Fi signal level from 0 to levels - 1.
     */
    public static int getWifiSignalLevel(Context context, int levels) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Without a Wi-Fi service or connection info, an RSSI of -100 is used, which
        // calculateSignalLevel maps to level 0.
        int rssi = wifi == null || wifi.getConnectionInfo() == null ? -100 : wifi.getConnectionInfo().getRssi();
        return WifiManager.calculateSignalLevel(rssi, levels);
    }
}
