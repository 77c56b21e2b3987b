package cn.jiguang.verifysdk.operator.telecom.ct.auth.util;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES session cipher of the CT token request. A key is 32 hex digits (16 bytes, AES-128); a
 * ciphertext is the hex of a random 16-byte IV followed by AES/CBC/PKCS5 of the UTF-8 text. Hex
 * keeps both safe in the unencoded form body.
 */
public class CipherUtils {
    private static final String TRANSFORM = "AES/CBC/PKCS5Padding";

    /**
     * A new random key; random may be null (a new SecureRandom is used).
     */
    public static String generateKey(SecureRandom random) {
        if (random == null) {
            random = new SecureRandom();
        }
        byte[] key = new byte[16];
        random.nextBytes(key);
        return toHex(key);
    }

    /**
     * Null when the text or the key cannot be used.
     */
    public static String encrypt(String data, String key) {
        try {
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORM);
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(fromHex(key), "AES"), new IvParameterSpec(iv));
            byte[] sealed = cipher.doFinal(data.getBytes("UTF-8"));
            byte[] out = new byte[iv.length + sealed.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(sealed, 0, out, iv.length, sealed.length);
            return toHex(out);
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Reverse of encrypt; null when the text was not sealed with this key.
     */
    public static String decrypt(String data, String key) {
        try {
            byte[] in = fromHex(data);
            if (in.length <= 16) {
                return null;
            }
            Cipher cipher = Cipher.getInstance(TRANSFORM);
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(fromHex(key), "AES"), new IvParameterSpec(in, 0, 16));
            return new String(cipher.doFinal(in, 16, in.length - 16), "UTF-8");
        } catch (Throwable e) {
            return null;
        }
    }

    static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }

    static byte[] fromHex(String hex) {
        if (hex.length() % 2 != 0) {
            throw new IllegalArgumentException("odd hex length");
        }
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            int hi = Character.digit(hex.charAt(2 * i), 16);
            int lo = Character.digit(hex.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0) {
                throw new IllegalArgumentException("not hex");
            }
            out[i] = (byte) ((hi << 4) | lo);
        }
        return out;
    }
}
