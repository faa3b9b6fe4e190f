// Stand-in for android-opencc's ChineseConverter (not served): converts through opencc4j.
package com.zqc.opencc.android.lib;

import android.content.Context;

import com.github.houbb.opencc4j.util.ZhConverterUtil;

public class ChineseConverter {
    public static String convert(String text, ConversionType type, Context context) {
        if (text == null || text.isEmpty()) {
            return text;
        }
        // Ignores context, which the library uses to load its dictionaries.
        return type == ConversionType.T2S ? ZhConverterUtil.toSimple(text) : ZhConverterUtil.toTraditional(text);
    }
}
