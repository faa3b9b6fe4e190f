/*
 * Gives the language tag for the system locale. It takes the context's configuration locale when a
 * context is given and the JVM default locale otherwise.
 */
package com.prinolix.utils;

import android.content.Context;

import java.util.Locale;

public class VodUtils {
    /**
     * The system language as "language-COUNTRY" (e.g. "zh-TW"), or the language alone.
     */
    public static String getSysLanguage(Context context) {
        Locale locale = context != null ? context.getResources().getConfiguration().locale : Locale.getDefault();
        String country = locale.getCountry();
        return country.isEmpty() ? locale.getLanguage() : locale.getLanguage() + "-" + country;
    }
}
