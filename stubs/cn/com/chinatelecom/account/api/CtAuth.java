/*
 * Stand-in for the CT carrier sign-in SDK: cn.com.chinatelecom.account.api.CtAuth, its entry point
 * (init with the app's credentials, pre-login giving an access code and the masked number).
 * Answers come from the device state instead of the carrier's gateway.
 */
package cn.com.chinatelecom.account.api;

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
            int code = deviceFailure();
            if (code != 0) {
                answer.put("result", code).put("msg", message(code));
            } else {
                String number = SimLine.lineNumber(context);
                String accessCode = SimLine.sha256Hex(appId + ":" + appSecret + ":" + number + ":" + System.currentTimeMillis());
                JSONObject data = new JSONObject()
                        .put("accessCode", accessCode)
                        .put("number", SimLine.mask(number))
                        .put("operatorType", "CT")
                        .put("gwAuth", SimLine.sha256Hex(accessCode).substring(0, 32))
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

    private synchronized int deviceFailure() {
        if (context == null || appId == null || appId.length() == 0) {
            return -10001;
        } else if (!SimLine.simReady(context)) {
            return -10002;
        } else if (!SimLine.isTelecom(context)) {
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
                return "not a China Telecom SIM card";
            case -10004:
                return "mobile data is off";
            default:
                return "number of the SIM line unknown";
        }
    }
}
