/*
 * XORs bytes with a repeating 6-byte key and returns a new array of the same length.
 */
package cn.jiguang.verifysdk.util;

public class XorCipher {

    public static byte[] xorBytes(byte[] bs) {
        try {
            // placeholder for the 6-byte XOR key
            byte[] bytes = {0x00,0x00,0x00,0x00,0x00,0x00};
            byte[] result = new byte[bs.length];
            for (int i = 0; i < bs.length; i++) {
                // The key index starts at length mod 6; for 4 bytes the indices run 4, 5, 0, 1.
                result[i] = (byte) (bs[i] ^ bytes[((i + bs.length) % bytes.length)]);
            }
            return result;
        } catch (Throwable e) {
            return new byte[0];
        }
    }
    public static String xorToString(byte[] bs){
        return new String(xorBytes(bs));
    }
}
