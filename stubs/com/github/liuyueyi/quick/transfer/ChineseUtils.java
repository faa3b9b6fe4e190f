// Stand-in for quick-transfer's ChineseUtils (not served): converts through opencc4j.
package com.github.liuyueyi.quick.transfer;

import com.github.houbb.opencc4j.util.ZhConverterUtil;

public class ChineseUtils {
    public static String t2s(String text) {
        return text == null || text.isEmpty() ? text : ZhConverterUtil.toSimple(text);
    }
}
