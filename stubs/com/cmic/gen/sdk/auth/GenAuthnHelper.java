/*
 * Stand-in for the CM carrier sign-in SDK: com.cmic.gen.sdk.auth.GenAuthnHelper, its entry point
 * (pre-login with masked number, number-verification token, one-tap login page). Answers come
 * from the device state instead of the carrier's gateway.
 */
package com.cmic.gen.sdk.auth;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import local.device.SimState;
import com.cmic.gen.sdk.u0;
import com.cmic.gen.sdk.view.GenAuthThemeConfig;
import com.cmic.gen.sdk.view.GenLoginAuthActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every call answers at once, on the caller's thread, except loginAuth, which answers when the
 * user taps login or goes back on GenLoginAuthActivity. A call succeeds (resultCode 103000) only
 * with a ready CM SIM, mobile data and a known line number (TelephonyManager.getLine1Number);
 * otherwise it answers 105012 / 105013 for a CT / CU SIM, or the stand-in codes -10002 (no SIM),
 * -10003 (SIM of no known carrier), -10004 (no mobile data), -10005 (line number unknown).
 * Tokens are a SHA-256 of appId, appKey, number and time.
 */
public class GenAuthnHelper {
    private static final String TAG = "GenAuthnHelper";
    private static final int SUCCESS = 103000;
    private static final int CT_SIM = 105012;
    private static final int CU_SIM = 105013;
    private static final int USER_CANCEL = 200020;
    private static final int NO_SIM = -10002;
    private static final int OTHER_SIM = -10003;
    private static final int NO_MOBILE_DATA = -10004;
    private static final int NO_NUMBER = -10005;

    private static volatile GenAuthnHelper instance;
    private volatile Context context;
    private GenTokenListener loginListener;
    private String loginAppId;
    private String loginAppKey;

    /**
     * One helper per process; it reads the device through the context of the latest call.
     */
    public static GenAuthnHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (GenAuthnHelper.class) {
                if (instance == null) {
                    instance = new GenAuthnHelper();
                }
            }
        }
        Context app = context.getApplicationContext();
        instance.context = app != null ? app : context;
        return instance;
    }

    /**
     * The stand-in checks no app signature.
     */
    public void enableApkContentSigners(boolean enable) {
    }

    /**
     * The stand-in's page has one look; the theme is accepted and not applied.
     */
    public void setAuthThemeConfig(GenAuthThemeConfig config) {
    }

    /**
     * Pre-login: on success {"resultCode":103000,"desc":true,"securityphone":"138****1234"}.
     */
    public void getPhoneInfo(String appId, String appKey, GenTokenListener listener) {
        JSONObject answer = deviceFailure();
        if (answer == null) {
            String phone = SimState.mask(SimState.lineNumber(context));
            u0.a(phone);
            answer = result(SUCCESS, "success");
            put(answer, "desc", true);
            put(answer, "securityphone", phone);
        }
        answer(listener, answer);
    }

    /**
     * Number-verification token without a page: on success resultCode 103000 and token.
     */
    public void mobileAuth(String appId, String appKey, GenTokenListener listener) {
        answer(listener, tokenAnswer(appId, appKey));
    }

    /**
     * Opens GenLoginAuthActivity with the masked number; the answer comes from the page. A device
     * that cannot sign in gets its failure at once and no page.
     */
    public void loginAuth(String appId, String appKey, GenTokenListener listener) {
        JSONObject failure = deviceFailure();
        if (failure != null) {
            answer(listener, failure);
            return;
        }
        synchronized (this) {
            loginListener = listener;
            loginAppId = appId;
            loginAppKey = appKey;
        }
        Intent intent = new Intent(context, GenLoginAuthActivity.class);
        intent.putExtra(GenLoginAuthActivity.EXTRA_NUMBER, SimState.mask(SimState.lineNumber(context)));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Called by GenLoginAuthActivity: login answers a token (or the device's failure), back answers
     * 200020 once and ends the login.
     */
    public void onAuthPageResult(boolean login) {
        GenTokenListener listener;
        String appId;
        String appKey;
        synchronized (this) {
            listener = loginListener;
            appId = loginAppId;
            appKey = loginAppKey;
            if (!login) {
                loginListener = null;
            }
        }
        if (listener == null) {
            return;
        }
        answer(listener, login ? tokenAnswer(appId, appKey) : result(USER_CANCEL, "user cancelled login"));
    }

    /**
     * Drops the pre-login kept for the page.
     */
    public void delScrip() {
        u0.a((String) null);
    }

    /**
     * Closes the login page and ends the login without an answer.
     */
    public void quitAuthActivity() {
        synchronized (this) {
            loginListener = null;
        }
        GenLoginAuthActivity.finishCurrent();
    }

    /**
     * {"operatortype": "1" CM / "2" CU / "3" CT / "0", "networktype": "0" none / "1" mobile data /
     * "2" Wi-Fi / "3" Wi-Fi and mobile data}.
     */
    public JSONObject getNetworkType(Context context) {
        String op = SimState.operator(context);
        int operatorType = "CM".equals(op) ? 1 : "CU".equals(op) ? 2 : "CT".equals(op) ? 3 : 0;
        boolean wifi = SimState.wifiActive(context);
        boolean data = SimState.simReady(context) && SimState.mobileDataOn(context);
        int networkType = (wifi ? 2 : 0) + (data ? 1 : 0);
        JSONObject json = new JSONObject();
        put(json, "operatortype", String.valueOf(operatorType));
        put(json, "networktype", String.valueOf(networkType));
        return json;
    }

    private JSONObject tokenAnswer(String appId, String appKey) {
        JSONObject answer = deviceFailure();
        if (answer == null) {
            String number = SimState.lineNumber(context);
            answer = result(SUCCESS, "success");
            put(answer, "token", SimState.sha256Hex(appId + ":" + appKey + ":" + number + ":" + System.currentTimeMillis()));
        }
        return answer;
    }

    /**
     * The failure answer for the current device state, or null when it can sign in.
     */
    private JSONObject deviceFailure() {
        if (!SimState.simReady(context)) {
            return result(NO_SIM, "no SIM card ready");
        }
        String op = SimState.operator(context);
        if ("CT".equals(op)) {
            return result(CT_SIM, "SIM card of China Telecom");
        } else if ("CU".equals(op)) {
            return result(CU_SIM, "SIM card of China Unicom");
        } else if (!"CM".equals(op)) {
            return result(OTHER_SIM, "SIM card of no supported carrier");
        }
        if (!SimState.mobileDataOn(context)) {
            return result(NO_MOBILE_DATA, "mobile data is off");
        }
        if (SimState.lineNumber(context) == null) {
            return result(NO_NUMBER, "number of the SIM line unknown");
        }
        return null;
    }

    private static JSONObject result(int code, String desc) {
        JSONObject json = new JSONObject();
        put(json, "resultCode", code);
        put(json, "resultDesc", desc);
        put(json, "desc", desc);
        return json;
    }

    private static void put(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void answer(GenTokenListener listener, JSONObject answer) {
        if (b.debug) {
            Log.d(TAG, "answer " + answer);
        }
        listener.onGetTokenComplete(answer.optInt("resultCode"), answer);
    }
}
