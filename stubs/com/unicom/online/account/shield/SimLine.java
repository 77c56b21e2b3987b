/*
 * Stand-in for the CU carrier sign-in SDK (com.unicom.online.account.shield): its reading of the
 * device state. Used by the stand-in UniAccountHelper only.
 */
package com.unicom.online.account.shield;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.security.MessageDigest;

/**
 * TelephonyManager SIM state, operator and line number; ConnectivityManager active network (on
 * another network than mobile, TelephonyManager.isDataEnabled).
 */
final class SimLine {
    private SimLine() {
    }

    static boolean simReady(Context context) {
        try {
            return telephony(context).getSimState() == TelephonyManager.SIM_STATE_READY;
        } catch (Throwable t) {
            return false;
        }
    }

    static boolean isUnicom(Context context) {
        try {
            String op = telephony(context).getSimOperator();
            return op != null && op.matches("460(01|06|09|10)");
        } catch (Throwable t) {
            return false;
        }
    }

    static boolean mobileDataOn(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                return false;
            }
            return info.getType() == ConnectivityManager.TYPE_MOBILE
                    || (Build.VERSION.SDK_INT >= 26 && telephony(context).isDataEnabled());
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * The 11-digit line number (country code 86 dropped), or null when unknown.
     */
    static String lineNumber(Context context) {
        try {
            String number = telephony(context).getLine1Number().replaceAll("\\D", "");
            if (number.length() == 13 && number.startsWith("86")) {
                number = number.substring(2);
            }
            return number.length() == 11 ? number : null;
        } catch (Throwable t) {
            return null;
        }
    }

    static String mask(String number) {
        return number.substring(0, 3) + "****" + number.substring(7);
    }

    static String sha256Hex(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8"))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static TelephonyManager telephony(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }
}
