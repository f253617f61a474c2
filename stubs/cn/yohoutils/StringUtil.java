/*
 * STAND-IN for the cn.yohoutils utility library (a private library), which is not served here:
 * string checks the older screens use, written from their callers.
 */
package cn.yohoutils;

import java.util.regex.Pattern;

public class StringUtil {

    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)*\\.[A-Za-z]{2,}$");

    /**
     * True for null, "" and "null". The callers mostly pass org.json's optString results, which
     * turn a JSON null into the text "null"; such a value counts as empty.
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0 || "null".equals(str);
    }

    /** Whether str looks like an e-mail address (name@domain.tld). */
    public static boolean isEmail(String str) {
        return str != null && EMAIL.matcher(str.trim()).matches();
    }

    /** str as an int, or otherwise when it is empty or not a number. */
    public static int valueOfInt(String str, int otherwise) {
        if (isEmpty(str)) {
            return otherwise;
        }
        try {
            return Integer.parseInt(str.trim());
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }
}
