/*
 * Stand-in for the CU carrier sign-in SDK: com.unicom.online.account.shield.UniAccountHelper, its
 * entry point (init with the app id, pre-login giving an access code and the masked number,
 * number-verification token). Answers come from the device state instead of the carrier's gateway.
 */
package com.unicom.online.account.shield;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/**
 * Every call answers at once on the caller's thread. Success (resultCode "100") needs init with an
 * app id, a ready CU SIM, mobile data and a known line number (TelephonyManager.getLine1Number):
 * cuGetToken gives resultData {"accessCode","fakeMobile":"186****1234"}, cuMobileAuth gives
 * resultData {"accessCode"}; both with resultMsg and seq. Failures carry the stand-in codes
 * -10001 (not initialised), -10002 (no SIM), -10003 (not a CU SIM), -10004 (no mobile data),
 * -10005 (line number unknown). Access codes are a SHA-256 of app id, number and time.
 */
public class UniAccountHelper {
    private static final UniAccountHelper INSTANCE = new UniAccountHelper();

    private Context context;
    private String appId;

    public static UniAccountHelper getInstance() {
        return INSTANCE;
    }

    public synchronized boolean init(Context context, String appId, boolean logEnable) {
        Context app = context.getApplicationContext();
        this.context = app != null ? app : context;
        this.appId = appId;
        return true;
    }

    /**
     * "SdkVersion" gives the stand-in's version; other keys give null.
     */
    public String cuDebugInfo(String key) {
        return "SdkVersion".equals(key) ? "stand-in" : null;
    }

    /**
     * The stand-in keeps no pre-login between calls, so there is nothing to clear.
     */
    public void clearCache() {
    }

    /**
     * The stand-in holds no mobile network request, so there is nothing to release.
     */
    public void releaseNetwork() {
    }

    /**
     * Pre-login: access code and masked number.
     */
    public void cuGetToken(int timeout, ResultListener listener) {
        listener.onResult(answer(true));
    }

    /**
     * Number verification: access code only.
     */
    public void cuMobileAuth(int timeout, ResultListener listener) {
        listener.onResult(answer(false));
    }

    private synchronized String answer(boolean withNumber) {
        JSONObject json = new JSONObject();
        try {
            int code = deviceFailure();
            if (code != 0) {
                json.put("resultCode", String.valueOf(code)).put("resultMsg", message(code));
            } else {
                String number = SimLine.lineNumber(context);
                String accessCode = SimLine.sha256Hex(appId + ":" + number + ":" + System.currentTimeMillis());
                JSONObject data = new JSONObject().put("accessCode", accessCode);
                if (withNumber) {
                    data.put("fakeMobile", SimLine.mask(number));
                }
                json.put("resultCode", "100").put("resultMsg", "success").put("resultData", data);
            }
            json.put("seq", UUID.randomUUID().toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json.toString();
    }

    private int deviceFailure() {
        if (context == null || appId == null || appId.length() == 0) {
            return -10001;
        } else if (!SimLine.simReady(context)) {
            return -10002;
        } else if (!SimLine.isUnicom(context)) {
            return -10003;
        } else if (!SimLine.mobileDataOn(context)) {
            return -10004;
        } else if (SimLine.lineNumber(context) == null) {
            return -10005;
        }
        return 0;
    }

    private static String message(int code) {
        switch (code) {
            case -10001:
                return "not initialised";
            case -10002:
                return "no SIM card ready";
            case -10003:
                return "not a China Unicom SIM card";
            case -10004:
                return "mobile data is off";
            default:
                return "number of the SIM line unknown";
        }
    }
}
