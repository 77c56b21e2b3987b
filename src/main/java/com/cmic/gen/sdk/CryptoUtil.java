/*
 * Static AES helpers that turn UTF-8 text into Base64 ciphertext and back, plus a generator of
 * random 16-byte values that fit an AES-128 key or CBC IV. Every cipher method catches all
 * exceptions, prints the trace and returns null, so callers must check for null rather than catch.
 */
package com.cmic.gen.sdk;

import android.os.Build;
import android.util.Base64;

import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtil {
    /**
     * AES/CBC加密
     *
     * @param secretKey 秘钥
     * @param data      待加密数据
     * @param ivBytes   初始向量的bytes
     * @return 加密后的Base64字符串
     */
    public static String encryptCbc(byte[] secretKey, String data, byte[] ivBytes) {
        try {
            SecretKeySpec key = new SecretKeySpec(secretKey, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(ivBytes));
            // PKCS5 padding rounds up to whole 16-byte blocks. For example, 5 bytes of text give
            // 16 bytes of ciphertext, and 16 bytes give 32.
            byte[] p = cipher.doFinal(data.getBytes("utf-8"));
            // Base64.DEFAULT adds line breaks to the output. decryptCbc decodes with the same
            // flag.
            return Base64.encodeToString(p, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * GCM加密
     *
     * @param secretKey 加密的秘钥
     * @param data      加密的数据
     * @return 加密后的字符串
     */
    public static String encryptGcm(byte[] secretKey, String data) {
        try {
            SecretKeySpec key = new SecretKeySpec(secretKey, "AES");
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");

            // GCMParameterSpec needs API 19, so older devices get null even though the cipher was
            // already fetched.
            if (Build.VERSION.SDK_INT < 19) {
                return null;
            } else {
                GCMParameterSpec params = new GCMParameterSpec(128, Arrays.copyOf(secretKey, 12));
                cipher.init(Cipher.ENCRYPT_MODE, key, params);
                // GCM appends a 16-byte tag, set by the 128-bit tag length, so the output is the
                // text length plus 16 before Base64.
                byte[] p = cipher.doFinal(data.getBytes("utf-8"));
                return Base64.encodeToString(p, Base64.NO_WRAP);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * AES解密
     */
    public static String decryptCbc(byte[] secretKey, String encrypted, byte[] ivBytes) {
        try {
            // Expects Base64 text as produced by encryptCbc. A wrong key, IV or padding surfaces
            // as an exception and therefore as null.
            byte[] encryptedBytes = Base64.decode(encrypted, Base64.DEFAULT);
            SecretKeySpec key = new SecretKeySpec(secretKey, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(ivBytes));
            byte[] original = cipher.doFinal(encryptedBytes);
            return new String(original, "utf-8");
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * 生成16字节的随机数
     *
     * @return 随机数byte
     */
    public static byte[] generateRandomBytes() {
        byte[] bytes = new byte[16];
        SecureRandom secureRandom = new SecureRandom();
        secureRandom.nextBytes(bytes);
        return bytes;
    }
}
