package cn.jiguang.verifysdk.util;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.SecureRandom;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The SDK's two ciphers. encrypt seals the token data handed to the app with AES under a
 * 16-character key (the callers cut it from md5(appKey)); the app's server opens it with the same
 * key. The RSA members wrap the per-request AES key that SecureHttpClient sends to the backend,
 * using the backend's public key.
 */
public class AesUtils {
    private static final String AES_TRANSFORM = "AES/CBC/PKCS5Padding";
    private static final String RSA_TRANSFORM = "RSA/ECB/OAEPWithSHA-1AndMGF1Padding";

    /**
     * X.509 (SubjectPublicKeyInfo) form, Base64, of the backend's 2048-bit RSA key. The matching
     * private key belongs to the backend.
     */
    private static final String DEFAULT_PUBLIC_KEY =
            "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA0uKwnP7YVrZKdISolKRvFr4IyAS0A907"
            + "qaYnGPjcPNvoIxg2QuExsXCRCBsG4vSSQjvybxF7Fx7A35nFhL0WzOvNZk2D5/WQCnXcNqtK0nQ3"
            + "W/rMyxDaLenZ1Krgub+FRud7iZJEnJl1kd9Ex/kHrMCVHVRbq8rwo1+YbccFhi6wgF+RkbcJ0TSV"
            + "NlCEb4+3FwPPZTQp8JwEVp+KTBdnReYSu3+HQtcRq+UFGVW00Ij5orIja3iLmwNndSKS+9uiz2jw"
            + "x2wdOtsnlUNq+zsCbFyMy49aCh8n/5cr5vJOYY0c8iUk1UfwAAZOfULb6U4v/3Kuf6t3zDTNDfIU"
            + "Ik2njQIDAQAB";

    /**
     * Base64 (no line breaks) of a random 16-byte IV followed by the AES/CBC/PKCS5 ciphertext of
     * the UTF-8 text. key must be 16, 24 or 32 characters; any other length throws.
     */
    public static String encrypt(String content, String key) throws Exception {
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance(AES_TRANSFORM);
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "AES"),
                new IvParameterSpec(iv));
        byte[] sealed = cipher.doFinal(content.getBytes("UTF-8"));
        byte[] out = new byte[iv.length + sealed.length];
        System.arraycopy(iv, 0, out, 0, iv.length);
        System.arraycopy(sealed, 0, out, iv.length, sealed.length);
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    public static String getDefaultPublicKey() {
        return DEFAULT_PUBLIC_KEY;
    }

    /**
     * Reads a Base64 X.509 public key; throws when the text is not one.
     */
    public static RSAPublicKey parsePublicKey(String base64Key) throws Exception {
        byte[] der = Base64.decode(base64Key, Base64.NO_WRAP);
        return (RSAPublicKey) KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(der));
    }

    /**
     * Base64 (no line breaks) of the RSA-OAEP (SHA-1, MGF1) encryption of the UTF-8 text. A null
     * key throws.
     */
    public static String encryptWithPublicKey(String content, RSAPublicKey publicKey) throws Exception {
        Cipher cipher = Cipher.getInstance(RSA_TRANSFORM);
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        return Base64.encodeToString(cipher.doFinal(content.getBytes("UTF-8")), Base64.NO_WRAP);
    }
}
