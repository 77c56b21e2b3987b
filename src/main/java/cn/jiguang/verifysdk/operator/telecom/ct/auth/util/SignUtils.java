package cn.jiguang.verifysdk.operator.telecom.ct.auth.util;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signature of the CT token request: HMAC-SHA256 of the concatenated parameters under the app
 * secret, sent as hex.
 */
public class SignUtils {

    /**
     * Empty when the key is missing or the MAC fails.
     */
    public static byte[] sign(String text, String key) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA256"));
            return mac.doFinal(text.getBytes("UTF-8"));
        } catch (Throwable e) {
            return new byte[0];
        }
    }

    public static String encode(byte[] sign) {
        return CipherUtils.toHex(sign);
    }
}
