/*
 * Stand-in for the CU carrier sign-in SDK: com.unicom.online.account.shield.UniAccountHelper, its
 * entry point (init with the app id, pre-login giving an access code and the masked number,
 * number-verification token). Answers come from the device state instead of the carrier's gateway.
 */
package com.unicom.online.account.shield;

import local.device.SimState;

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
            int code = SimState.failure(context, appId, "CU");
            if (code != 0) {
                json.put("resultCode", String.valueOf(code)).put("resultMsg", SimState.message(code));
            } else {
                String number = SimState.lineNumber(context);
                String accessCode = SimState.sha256Hex(appId + ":" + number + ":" + System.currentTimeMillis());
                JSONObject data = new JSONObject().put("accessCode", accessCode);
                if (withNumber) {
                    data.put("fakeMobile", SimState.mask(number));
                }
                json.put("resultCode", "100").put("resultMsg", "success").put("resultData", data);
            }
            json.put("seq", UUID.randomUUID().toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json.toString();
    }
}
