/*
 * Adapts the GenAuthnHelper carrier SDK to AuthOperator under the CM2 tag and turns its JSON
 * replies into AuthCallback results. A subclass registers a Factory with setFactory. getInstance
 * then builds one shared instance and stores the application context, and returns null when the
 * SDK is missing or creation throws. Requests pass a listener to the lazily created helper, and
 * each reply goes to parseTokenResult, parseLoginResult or parsePhoneInfo. instance, appContext
 * and operatorType are static, so every caller shares them.
 */
package cn.jiguang.verifysdk.operator.telecom.cmcc;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jiguang.verifysdk.operator.telecom.AuthCallback;
import cn.jiguang.verifysdk.operator.telecom.AuthOperator;
import cn.jiguang.verifysdk.util.Logger;
import cn.jiguang.verifysdk.util.StringUtils;

import com.cmic.gen.sdk.auth.GenAuthnHelper;

import org.json.JSONObject;

public abstract class Cm2AuthBase extends AuthOperator {
    protected String appId;
    protected String appKey;
    protected static Context appContext;
    protected static volatile AuthOperator instance;
    /**
     * Static, so getType and every callback report one tag for all instances. Cm2AuthImpl writes
     * MOBILE2 here before each of its requests.
     */
    protected static String operatorType = MOBILE2;
    private GenAuthnHelper authHelper;
    /**
     * Must be set before the first getInstance. If it is null, create throws a
     * NullPointerException that is caught and logged, and getInstance returns null.
     */
    private static Factory factory;

    public interface Factory {
        Cm2AuthBase create(Context context);
    }

    public static void setFactory(Factory f) {
        factory = f;
    }

    /**
     * Double-checked locking on the volatile instance. The first successful call builds it. A
     * failed call leaves it null, so the next call retries. Later calls ignore both their context
     * and any newer factory.
     */
    public static AuthOperator getInstance(Context context) {
        if (instance == null) {
            synchronized (Cm2AuthBase.class) {
                if (instance == null) {
                    try {
                        Cm2AuthBase impl =
                                factory.create(context);
                        // Written before instance, so a thread that reads the published instance
                        // also sees appContext.
                        appContext = context.getApplicationContext();
                        instance = impl;
                    } catch (NoClassDefFoundError error) {
                        Logger.debug("Cm2AuthImplBase", "init Did not find cm sdk " + operatorType);
                    } catch (Throwable t) {
                        Logger.warnWithThrowable("Cm2AuthImplBase", "init cm sdk failed:", t);
                    }
                }
            }
        }
        return instance;
    }

    /**
     * Only resultCode 103000 with a non-empty token yields 2000. Every other reply yields 2001,
     * and 105012 or 105013 only tag the operator as TELECOM or UNICOM. For example,
     * {"resultCode":103000,"token":""} gives 2001 with operator CM. A null reply throws inside the
     * try and is reported as 2001 with resultCode -1.
     */
    private void parseTokenResult(JSONObject jsonObject, AuthCallback callback) {
        String operator = "";
        // Never reassigned, so this callback slot is always empty; the carrier token goes in the
        // slot before it.
        String operatorToken = "";
        try {
            int resultCode = jsonObject.optInt("resultCode", -1);
            String token = jsonObject.optString("token");

            String rawResult = jsonObject.toString();
            boolean isValid = false;
            switch (resultCode) {
                case 103000:
                    operator = AuthOperator.MOBILE;
                    isValid = !TextUtils.isEmpty(token);
                    break;
                case 105012:
                    operator = AuthOperator.TELECOM;
                    break;
                case 105013:
                    operator = AuthOperator.UNICOM;
                    break;
            }
            String desc = jsonObject.optString("resultDesc");
            String traceId = jsonObject.optString("traceId");
            String authType = jsonObject.optString("authType");


            Bundle extraData = new Bundle();
            extraData.putString("cm_authtype", authType);

            int resultType = 2001;
            if (isValid) {
                resultType = 2000;
            }
            callback.onResult(operatorType, rawResult, resultType, operator, resultCode, desc, token, operatorToken, traceId, extraData);
        } catch (Throwable t) {
            Logger.warn("Cm2AuthImplBase", "cmcc getToken e:" + t);
            callback.onResult(operatorType, jsonObject == null ? null : jsonObject.toString(), 2001, "", -1, t.getMessage(), "", "", "", null);
        }

    }

    /**
     * Creates the helper on first use with the given context and enables enableApkContentSigners.
     * After that the cached helper is returned and the argument is ignored.
     */
    protected GenAuthnHelper getAuthHelper(Context context) {
        if (this.authHelper != null) {
            return this.authHelper;
        }

        Logger.debug("Cm2AuthImplBase", "cm sdk init");
        this.authHelper = GenAuthnHelper.getInstance(context);
        this.authHelper.enableApkContentSigners(true);

        return this.authHelper;
    }

    @Override
    public void setAppInfo(String appId, String appKey, int timeout, Bundle extra) {
        this.appId = appId;
        this.appKey = appKey;
    }

    @Override
    public void updateAppInfo(String appId, String appKey, int timeout, Bundle extra) {
        this.appId = appId;
        this.appKey = appKey;
    }

    @Override
    public boolean supportsUi() {
        return true;
    }

    @Override
    public String getType() {
        return operatorType;
    }


    @Override
    public void getToken(final AuthCallback callback) {
        Logger.info("Cm2AuthImplBase", "getToken appId: " + appId);
        // appContext comes from getInstance. The listener's success flag and error code are
        // ignored, and parseTokenResult judges the JSON alone.
        GenAuthnHelper helper = getAuthHelper(Cm2AuthBase.appContext);
        helper.mobileAuth(appId, appKey, new AuthListener() {
            @Override
            public void onResult(boolean success, int errorCode, JSONObject jsonObject) {
                parseTokenResult(jsonObject, callback);
            }
        });
    }

    @Override
    public void login(final AuthCallback callback) {
        Logger.info("Cm2AuthImplBase", "login appId: " + appId);
        GenAuthnHelper helper = getAuthHelper(Cm2AuthBase.appContext);
        helper.loginAuth(appId, appKey, new AuthListener() {
            @Override
            public void onResult(boolean success, int errorCode, JSONObject jsonObject) {
                parseLoginResult(jsonObject, callback);
            }
        });
    }

    @Override
    public Object handleCommand(int cmd, Object param) {
        if (CMD_SET_DEBUG == cmd) {
            com.cmic.gen.sdk.auth.b.setDebugMode((Boolean) param);
        } else if (CMD_DEL_SCRIP == cmd) {
            getAuthHelper(Cm2AuthBase.appContext).delScrip();
        } else if (CMD_GET_NETWORK_TYPE == cmd) {
            return getAuthHelper(Cm2AuthBase.appContext).getNetworkType(((Context) param).getApplicationContext());
        }

        return super.handleCommand(cmd, param);
    }

    /**
     * Reports 7000 on success and 7001 otherwise. With isUiSdk true, success needs resultCode
     * 103000 and a true desc flag; with it false, 103000 alone is enough, and desc and
     * securityphone are read. A failing 103119 becomes 2017 and keeps result, while other failures
     * overwrite result with a fixed text. For example, isUiSdk false with
     * {"resultCode":103119,"desc":"x"} gives 2017 and result x. A null reply is logged and
     * reported as 7001 with resultCode -1.
     */
    protected void parsePhoneInfo(boolean isUiSdk, JSONObject jsonObject, AuthCallback callback) {
        int resultCode = -1;
        int preResultCode = 7001;
        String rawResult = "";
        String result = "";
        String operator = "";
        String msgId = "";
        String operatorToken = "";
        String securityPhone = "";

        try {
            Logger.verbose("Cm2AuthImplBase", "CM getPhoneInfo jsonObject: " + jsonObject);
            Logger.verbose("Cm2AuthImplBase", "CM getPhoneInfo isUiSdk: " + isUiSdk);
            if (jsonObject != null) {
                rawResult = jsonObject.toString();
                boolean isPreResultSuccess = false;
                if (isUiSdk) {
                    resultCode = jsonObject.optInt("resultCode", -1);
                    isPreResultSuccess = resultCode == 103000 && jsonObject.optBoolean("desc");
                } else {
                    resultCode = jsonObject.optInt("resultCode", -1);
                    result = jsonObject.optString("desc");
                    securityPhone = jsonObject.optString("securityphone");
                    isPreResultSuccess = resultCode == 103000;
                }
                if (isPreResultSuccess) {
                    preResultCode = 7000;
                } else {
                    preResultCode = 7001;
                    if (resultCode == 103119) {
                        preResultCode = 2017;
                    } else {
                        result = "getPhoneInfo result failed";
                    }
                }
            } else {
                Logger.error("Cm2AuthImplBase", "CM getPhoneInfo result error, result is null");
            }
            // securityPhone fills the slot that parseTokenResult fills with operatorToken, and it
            // stays empty when isUiSdk is true.
            callback.onResult(operatorType, rawResult, preResultCode, operator, resultCode, result, operatorToken, securityPhone, msgId, null);
        } catch (Throwable e) {
            Logger.warnWithThrowable("Cm2AuthImplBase", "CM getPhoneInfo result error." + e.getMessage(), e);
            callback.onResult(operatorType, jsonObject == null ? "" : jsonObject.toString(), 7001, "", -1, e.getMessage(), "", "", "", null);
        }
    }

    /**
     * 103000 with a non-empty token gives 6000, 200020 gives 6002, 200040 gives 6003, 103119 gives
     * 2017 and 103902 gives 6006. Any other reply, including 103000 with an empty token, keeps
     * 6001. The operator is CM only for the first three codes.
     */
    protected void parseLoginResult(JSONObject jsonObject, AuthCallback callback) {
        int loginCode = 6001;
        int resultCode = -1;
        String operator = "";
        String operatorToken = "";
        String result = "";
        String msgId = "";
        String securityPhone = "";

        try {
            Logger.verbose("Cm2AuthImplBase", "cm loginAuth=" + jsonObject);
            String rawResult = jsonObject.toString();
            resultCode = jsonObject.optInt("resultCode", -1);
            operatorToken = jsonObject.optString("token");
            boolean isSuccess = false;
            switch (resultCode) {
                case 103000:
                    isSuccess = !TextUtils.isEmpty(operatorToken);
                    operator = AuthOperator.MOBILE;
                    break;
                case 200020:
                    operator = AuthOperator.MOBILE;
                    break;
                case 200040:
                    operator = AuthOperator.MOBILE;
                    break;
            }

            // Falls back to desc when resultDesc is absent or empty.
            if (StringUtils.isEmpty(result = jsonObject.optString("resultDesc"))) {
                result = jsonObject.optString("desc");
            }
            String authType = jsonObject.optString("authType");

            Bundle extraData = new Bundle();
            extraData.putString("cm_authtype", authType);

            if (isSuccess) {
                loginCode = 6000;
            } else if (resultCode == 200020) {
                loginCode = 6002;
            } else if (resultCode == 200040) {
                loginCode = 6003;
            } else if (resultCode == 103119) {
                loginCode = 2017;
            } else if (resultCode == 103902) {
                loginCode = 6006;
            }
            callback.onResult(operatorType, rawResult, loginCode, operator, resultCode, result, operatorToken, securityPhone, msgId, extraData);
        } catch (Throwable e) {
            // A null reply throws at toString and is reported here as 6001 with resultCode -1.
            Logger.warnWithThrowable("Cm2AuthImplBase", "cmcc loginAuth e:", e);
            callback.onResult(operatorType, jsonObject == null ? "" : jsonObject.toString(), 6001, "", -1, e.getMessage(), "", "", "", null);
        }

    }
}
