/*
 * Checks text against a string resource read through AppMain.res(). A null s never matches, since
 * String.equals(null) is false.
 */
package strings;

import com.utils.AppMain;

public final class StringUtils {
    private StringUtils() {
    }

    /**
     * True when s is the text of the string resource.
     */
    public static boolean isResString(int resId, String s) {
        return AppMain.res().getString(resId).equals(s);
    }
}
