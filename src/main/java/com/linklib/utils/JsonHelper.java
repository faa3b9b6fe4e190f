/*
 * Each field getter goes through get, which absorbs a null object, and then checks the element's
 * JSON kind before converting it. Because of this, reads chain without null checks, as in
 * getAsString(getAsObject(obj, "a"), "b").
 */
package com.linklib.utils;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Null-tolerant readers of gson trees: a null or malformed input, a missing field or a field of
 * another type gives null (0 for numbers).
 */
public class JsonHelper {
    public static JsonObject getAsObject(String json) {
        // TextUtils.isEmpty covers both null and empty text.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            JsonElement element = JsonParser.parseString(json);
            return element.isJsonObject() ? element.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static JsonObject getAsObject(JsonObject obj, String key) {
        JsonElement element = get(obj, key);
        return element != null && element.isJsonObject() ? element.getAsJsonObject() : null;
    }

    public static JsonArray getAsArray(JsonObject obj, String key) {
        JsonElement element = get(obj, key);
        return element != null && element.isJsonArray() ? element.getAsJsonArray() : null;
    }

    public static String getAsString(JsonObject obj, String key) {
        JsonElement element = get(obj, key);
        // A number or boolean primitive comes back as its text, e.g. 12 as "12". JSON null is a
        // JsonNull, not a primitive, so it gives null.
        return element != null && element.isJsonPrimitive() ? element.getAsString() : null;
    }

    public static int getAsInt(JsonObject obj, String key) {
        JsonElement element = get(obj, key);
        try {
            // A numeric string such as "7" parses to 7, and the number 1.5 truncates to 1. Text
            // like "1.5" or "abc" throws NumberFormatException and gives 0.
            return element != null && element.isJsonPrimitive() ? element.getAsInt() : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static JsonElement get(JsonObject obj, String key) {
        return obj == null ? null : obj.get(key);
    }
}
