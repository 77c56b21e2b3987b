package cn.jiguang.verifysdk.util;

import java.security.MessageDigest;

/**
 * Small string helpers: the empty test, the lowercase MD5 hex digest that keys and identifiers are
 * cut from, and the transaction id a token report carries.
 */
public class StringUtils {

    /**
     * True for null and for "".
     */
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * 32 lowercase hex characters of the MD5 of the UTF-8 bytes, so substring(8, 24) is always
     * possible. A null input is treated as "".
     */
    public static String md5(String s) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] bytes = md.digest((s == null ? "" : s).getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                sb.append(Character.forDigit((b >> 4) & 0xf, 16));
                sb.append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (Exception e) {
            // MD5 and UTF-8 are always present, so this is not reached in practice.
            return "";
        }
    }

    /**
     * The id a report carries for a delivered token: the MD5 of the token, so the report names
     * the token without containing it. An empty token gives "".
     */
    public static String toTransactionId(String token) {
        if (isEmpty(token)) {
            return "";
        }
        return md5(token);
    }
}
