/*
 * Joins two or three strings with +, so a null argument becomes the text null.
 */
package text;

public class Texts {
    public static String concat(String a, String b) {
        return a + b;
    }

    public static String concat3(String a, String b, String c) {
        return a + b + c;
    }
}
