/*
 * Part of the carrier sign-in SDK stand-ins (CM com.cmic.gen.sdk, CT cn.com.chinatelecom.account.api,
 * CU com.unicom.online.account.shield): their reading of the device state. Not part of the SDK
 * surface the project calls.
 */
package local.device;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.security.MessageDigest;

/**
 * SIM and network state as the carrier SDK needs it: TelephonyManager SIM state, SIM operator and
 * line number; ConnectivityManager active network (on Wi-Fi, TelephonyManager.isDataEnabled).
 */
public final class SimState {
    private SimState() {
    }

    public static boolean simReady(Context context) {
        try {
            return telephony(context).getSimState() == TelephonyManager.SIM_STATE_READY;
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * "CM", "CU" or "CT" from the SIM's MCC+MNC; null for any other.
     */
    public static String operator(Context context) {
        String op;
        try {
            op = telephony(context).getSimOperator();
        } catch (Throwable t) {
            return null;
        }
        if (op == null) {
            return null;
        }
        if (op.matches("460(00|02|04|07|08|13)")) {
            return "CM";
        } else if (op.matches("460(01|06|09|10)")) {
            return "CU";
        } else if (op.matches("460(03|05|11|12)")) {
            return "CT";
        }
        return null;
    }

    /**
     * Connected over the mobile network, or on another network with mobile data switched on (the
     * SDK then sends its request over the mobile network).
     */
    public static boolean mobileDataOn(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                return false;
            }
            if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                return true;
            }
            return Build.VERSION.SDK_INT >= 26 && telephony(context).isDataEnabled();
        } catch (Throwable t) {
            return false;
        }
    }

    public static boolean wifiActive(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * The SIM line's 11-digit number (country code 86 dropped), or null when unknown.
     */
    public static String lineNumber(Context context) {
        String number;
        try {
            number = telephony(context).getLine1Number();
        } catch (Throwable t) {
            return null;
        }
        if (number == null) {
            return null;
        }
        number = number.replaceAll("\\D", "");
        if (number.length() == 13 && number.startsWith("86")) {
            number = number.substring(2);
        }
        return number.length() == 11 ? number : null;
    }

    /**
     * 13812341234 gives 138****1234.
     */
    public static String mask(String number) {
        return number.substring(0, 3) + "****" + number.substring(7);
    }

    public static String sha256Hex(String text) {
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

    /**
     * Why a sign-in of the given carrier ("CT", "CU") can't be made, as the stand-ins' own codes:
     * -10001 not initialised, -10002 no SIM ready, -10003 SIM of another carrier, -10004 mobile
     * data off, -10005 line number unknown; 0 when it can.
     */
    public static int failure(Context context, String appId, String carrier) {
        if (context == null || appId == null || appId.length() == 0) {
            return -10001;
        } else if (!simReady(context)) {
            return -10002;
        } else if (!carrier.equals(operator(context))) {
            return -10003;
        } else if (!mobileDataOn(context)) {
            return -10004;
        } else if (lineNumber(context) == null) {
            return -10005;
        }
        return 0;
    }

    public static String message(int code) {
        switch (code) {
            case -10001:
                return "not initialised";
            case -10002:
                return "no SIM card ready";
            case -10003:
                return "SIM card of another carrier";
            case -10004:
                return "mobile data is off";
            default:
                return "number of the SIM line unknown";
        }
    }
}
