/*
 * Defines the contract each carrier authentication backend implements: credentials are stored
 * through setAppInfo or updateAppInfo, then getToken, preGetPhoneInfo and login report back
 * asynchronously through an AuthCallback. Carrier tags and integer command codes are public
 * static, non-final fields shared by every subclass.
 */
package cn.jiguang.verifysdk.operator.telecom;

import android.os.Bundle;

public abstract class AuthOperator {
    public static String UNICOM = "CU";
    public static String TELECOM = "CT";
    public static String MOBILE = "CM";
    public static String UNICOM2 = "CU2";
    public static String UNICOM_ALT = "CU";
    public static String TELECOM2 = "CT2";
    public static String TELECOM3 = "CT3";
    public static String MOBILE_ALT = "CM";
    public static String MOBILE2 = "CM2";
    public static String MOBILE3 = "CM3";
    public static String MOBILE_A = "CMA";
    public static String TELECOM4 = "CT4";
    public static boolean enabled = true;
    public static int CMD_SET_DEBUG = 1;
    public static int CMD_DEL_SCRIP = 2;
    public static int CMD_GET_NETWORK_TYPE = 3;
    public static int CMD_QUIT_ACTIVITY = 4;
    public static int CMD_HAS_ACTIVITY = 5;
    public static int CMD_IS_LOGIN_ACTIVITY = 6;

    public abstract void setAppInfo(String appId, String appKey, int timeout, Bundle bundle);

    public abstract void updateAppInfo(String appId, String appKey, int timeout, Bundle bundle);

    /**
     * Defaults to false; both Cm base classes override it to return true.
     */
    public boolean supportsUi() {
        return false;
    }

    public abstract String getType();

    public abstract void getToken(AuthCallback authCallback);

    public abstract void preGetPhoneInfo(AuthCallback authCallback);

    public abstract void login(AuthCallback authCallback);

    /**
     * Receives the CMD_* codes. The base returns null for every command, and overrides reach it by
     * delegating the codes they do not handle.
     */
    public Object handleCommand(int cmd, Object param) {
        return null;
    }

    public void reset() {
    }
}
