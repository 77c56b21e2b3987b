/*
 * Encrypts and decrypts strings with a 16-character key, sending every cipher call through
 * ReflectCipher and carrying the ciphertext as Base64 text. Both directions derive the same IV
 * from the app key and the key, so a value encrypted here decrypts only with the same pair. Every
 * failure path returns null instead of throwing.
 */
package cn.jiguang.verifysdk.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AesCrypto {
    /**
     * Transformation name passed to ReflectCipher.createCipher; it is stored Base64-encoded and
     * decoded once when the class loads.
     */
    private static final String cipherTransform = new String(Base64.decode("QUVTL0NCQy9QS0NTNVBhZGRpbmc=", Base64.NO_WRAP)); 

    public static String encrypt(String content, String appkey, String customKey) throws Exception {
        if (customKey == null) return null;
        if (customKey.length() != 16) return null;
        SecretKeySpec keySpec = new SecretKeySpec(customKey.getBytes(), "AES");
        // The IV is characters 8 to 23 of the lowercased StringUtils.md5 output for
        // appkey:customKey, so decrypt must rebuild it from the identical pair.
        byte[] ivByte = StringUtils.md5(appkey + ":" + customKey).toLowerCase().substring(8, 24).getBytes();
        
        try {
            Object cipher = ReflectCipher.createCipher(cipherTransform);
            ReflectCipher.initCipherWithParams(cipher,Cipher.ENCRYPT_MODE, keySpec, ReflectCipher.newIvSpec(ivByte));
            byte[] result = ReflectCipher.doFinal(cipher,content.getBytes());
            return Base64.encodeToString(result,Base64.NO_WRAP);
        } catch (Throwable e){
            return null;
        }
    }
    
    public static String decrypt(String encode, String appkey, String customKey) throws Exception {
        if (customKey == null) return null;
        try{
            if (customKey.length() != 16) return null;
            SecretKeySpec sessionKey = new SecretKeySpec(customKey.getBytes("ASCII"), "AES");
            byte[] ivByte = StringUtils.md5(appkey + ":" + customKey).toLowerCase().substring(8, 24).getBytes();
            Object cipher = ReflectCipher.createCipher(cipherTransform);
            try{
                ReflectCipher.initCipherWithParams(cipher,Cipher.DECRYPT_MODE, sessionKey, ReflectCipher.newIvSpec(ivByte));
                byte[] encodeByte = Base64.decode(encode,Base64.NO_WRAP);
                try {
                    byte[] result = ReflectCipher.doFinal(cipher,encodeByte);
                    return new String(result);
                } catch (Exception e){
                    return null;
                }
            } catch (Exception e){
                return null;
            }
        } catch (Throwable t){
            return null;
        }
    }
}
