// Stand-in for android-opencc's ConversionType (not served).
package com.zqc.opencc.android.lib;

public enum ConversionType {
    /**
     * Only two of the library's conversion types are here.
     */
    T2S, S2T
}
