/*
 * Stand-in for the CT carrier sign-in SDK: cn.com.chinatelecom.account.api.CtAuth, its entry point
 * (init with the app's credentials, pre-login giving an access code and the masked number).
 * Answers come from the device state instead of the carrier's gateway.
 */
package cn.com.chinatelecom.account.api;

import local.device.SimState;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * requestPreLogin answers at once on the caller's thread. Success (result 0) needs init with an
 * app id, a ready CT SIM, mobile data and a known line number (TelephonyManager.getLine1Number):
 * {"result":0,"msg":"success","data":{"accessCode","number":"153****1234","operatorType":"CT",
 * "gwAuth","expiredTime"}}. Failures carry the stand-in codes -10001 (not initialised), -10002 (no
 * SIM), -10003 (not a CT SIM), -10004 (no mobile data), -10005 (line number unknown) and no data.
 * The access code is a SHA-256 of app id, secret, number and time.
 */
public class CtAuth {
    private static final CtAuth INSTANCE = new CtAuth();
    private static final String TAG = "CtAuth";

    private Context context;
    private String appId;
    private String appSecret;
    private TraceLogger logger;

    public static CtAuth getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context, String appId, String appSecret, TraceLogger logger) {
        Context app = context.getApplicationContext();
        this.context = app != null ? app : context;
        this.appId = appId;
        this.appSecret = appSecret;
        this.logger = logger;
    }

    public void requestPreLogin(CtSetting setting, ResultListener listener) {
        JSONObject answer = new JSONObject();
        try {
            int code = SimState.failure(context, appId, "CT");
            if (code != 0) {
                answer.put("result", code).put("msg", SimState.message(code));
            } else {
                String number = SimState.lineNumber(context);
                String accessCode = SimState.sha256Hex(appId + ":" + appSecret + ":" + number + ":" + System.currentTimeMillis());
                JSONObject data = new JSONObject()
                        .put("accessCode", accessCode)
                        .put("number", SimState.mask(number))
                        .put("operatorType", "CT")
                        .put("gwAuth", SimState.sha256Hex(accessCode).substring(0, 32))
                        .put("expiredTime", 3600);
                answer.put("result", 0).put("msg", "success").put("data", data);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        if (logger != null) {
            logger.debug(TAG, "requestPreLogin result " + answer.optInt("result"));
        }
        listener.onResult(answer.toString());
    }
}
