/*
 * Builds delimited text: newBuilder starts a StringBuilder with a prefix, and appendValue adds to
 * that same builder and returns it so calls can be chained.
 */
package textutils;

public class StringUtils {
    public static StringBuilder newBuilder(String prefix) {
        return new StringBuilder(prefix);
    }

    /**
     * Appends the value, its closing quote and the label of the next field.
     */
    public static StringBuilder appendValue(StringBuilder sb, String value, char quote, String nextLabel) {
        return sb.append(value).append(quote).append(nextLabel);
    }
}
