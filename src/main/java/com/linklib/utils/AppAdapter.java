/*
 * Wraps one private SharedPreferences file for typed reads and writes through a process-wide
 * instance. Plain values go straight into the preferences. An object is Java-serialized,
 * Base64-encoded without line breaks and stored as a string, then read back the reverse way.
 * Writes use apply, so they are queued and may not be on disk yet when the call returns.
 */
package com.linklib.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.utils.AppMain;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's stored settings. Objects are stored serialized.
 */
public class AppAdapter {
    private static final AppAdapter INSTANCE = new AppAdapter();

    public static AppAdapter getInstance() {
        return INSTANCE;
    }

    /**
     * The preferences are fetched from AppMain.ctx() on every call, so that context must exist
     * before any read or write; the instance itself holds no state.
     */
    private static SharedPreferences prefs() {
        return AppMain.ctx().getSharedPreferences("app_settings", Context.MODE_PRIVATE);
    }

    public boolean getB(String key) {
        return getB(key, false);
    }

    public boolean getB(String key, boolean def) {
        return prefs().getBoolean(key, def);
    }

    public void saveB(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public int getInt(String key) {
        return prefs().getInt(key, 0);
    }

    public void saveInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    /**
     * The stored text, or "" when there is none.
     */
    public String getStr(String key) {
        return prefs().getString(key, "");
    }

    public void saveStr(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    /**
     * The stored object, or null when there is none or it can't be read.
     */
    public Object getObj(String key) {
        // A null default tells a missing key apart from any stored text.
        String text = prefs().getString(key, null);
        if (text == null) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(
                new ByteArrayInputStream(Base64.decode(text, Base64.NO_WRAP)))) {
            return in.readObject();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The banner image URLs that the home info stored, or an empty list.
     */
    @SuppressWarnings("unchecked")
    public List<String> getSysImgUrls(Context context) {
        // The context argument is not used. Anything that is not a List, including null, gives a
        // fresh empty list, and element types are not checked by the cast.
        Object urls = getObj("sys_img_urls");
        return urls instanceof List ? (List<String>) urls : new ArrayList<>();
    }

    public void saveSysImgUrls(ArrayList<String> urls) {
        saveObj("sys_img_urls", urls);
    }

    public void saveObj(String key, Object value) {
        // A null value deletes the key, so getObj then returns null for it.
        if (value == null) {
            prefs().edit().remove(key).apply();
            return;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(value);
        } catch (Exception e) {
            // A value that can't be serialized fails the caller here, before any write, so the
            // stored value stays unchanged.
            throw new IllegalArgumentException(e);
        }
        prefs().edit().putString(key, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP)).apply();
    }
}
