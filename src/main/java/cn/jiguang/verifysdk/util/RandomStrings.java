/*
 * Builds a string of count characters, each drawn uniformly by SecureRandom from 26 lowercase
 * letters and ten digits; zero or a negative count yields "".
 */
package cn.jiguang.verifysdk.util;

import java.security.SecureRandom;

public class RandomStrings {

    public static String randomAlphanumeric(int count) {
        String alphabet = "abcdefghijklmnopqrstuvwxyz0123456789";
        SecureRandom random = new SecureRandom();
        StringBuilder randomStr = new StringBuilder();
        for (int i = 0; i < count; i++) {
            int number = random.nextInt(36);
            randomStr.append(alphabet.charAt(number));
        }
        return randomStr.toString();
    }
}
