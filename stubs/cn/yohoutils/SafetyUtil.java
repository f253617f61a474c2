/*
 * STAND-IN for the cn.yohoutils utility library (a private library), which is not served here: the
 * MD5 digest the older screens use to name downloaded files.
 */
package cn.yohoutils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SafetyUtil {

    /**
     * The MD5 of str as lowercase hex: all 32 characters for "32", the middle 16 (characters 8 to
     * 23, the usual short form) for "16". A null str is digested as "".
     */
    public static String encryptStringToMd5(String str, String length) {
        byte[] digest;
        try {
            digest = MessageDigest.getInstance("MD5").digest((str == null ? "" : str).getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        StringBuilder hex = new StringBuilder(32);
        for (byte b : digest) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return "16".equals(length) ? hex.substring(8, 24) : hex.toString();
    }
}
