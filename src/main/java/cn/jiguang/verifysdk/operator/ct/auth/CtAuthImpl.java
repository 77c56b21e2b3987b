/*
 * Adapts two carrier login flows to the AuthOperator callbacks. preGetPhoneInfo initializes the
 * CtAuth SDK with the credentials from setAppInfo, runs its pre-login and turns the JSON result
 * into an output code plus access code, number and gwAuth. It also caches the access code,
 * operator type and gwAuth on the instance. login hands the cached access code and gwAuth back
 * once and then clears them, so it only succeeds after a successful pre-login. getToken instead
 * runs CtAuthManager with the credentials from updateAppInfo and maps its listener results to
 * output codes the same way.
 */
package cn.jiguang.verifysdk.operator.ct.auth;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import cn.com.chinatelecom.account.api.CtAuth;
import cn.com.chinatelecom.account.api.CtSetting;
import cn.com.chinatelecom.account.api.ResultListener;
import cn.com.chinatelecom.account.api.TraceLogger;
import cn.jiguang.verifysdk.util.Logger;
import cn.jiguang.verifysdk.operator.telecom.ct.auth.util.TokenListener;
import cn.jiguang.verifysdk.operator.telecom.AuthCallback;
import cn.jiguang.verifysdk.operator.telecom.AuthOperator;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CtAuthImpl extends AuthOperator {

    /**
     * Reported as the operator name in every callback; the carrier's own operator field is
     * compared with the separate TELECOM constant instead.
     */
    protected static final String operatorName = TELECOM2;

    /**
     * Stays null while the carrier SDK cannot be loaded, so create returns null and retries on the
     * next call.
     */
    private static AuthOperator instance;
    // Result codes that are reported as 2017
    public static final List<Integer> retryCodes = new ArrayList<Integer>() {{
        add(-6);
        add(-20005);
        add(-20006);
    }};

    /**
     * Static and set by create to the application context, so the first caller's Context is what
     * every instance method uses.
     */
    protected static Context appContext;
    protected int timeout;
    protected int loginTimeout;

    private CtAuth ctAuth;
    public CtAuthManager manager;
    private String appId;
    private String appSecret;

    /**
     * Set by updateAppInfo and used by getToken; appId and appSecret from setAppInfo serve only
     * the pre-login.
     */
    private String loginAppId;
    private String loginAppSecret;
    /**
     * Written by the pre-login result and read, then cleared, by login.
     */
    private String gwAuth;
    private String accessCode;
    private String operatorType;

    /**
     * Returns the shared instance, building it under a class lock on first use. A
     * NoClassDefFoundError means the CtAuth SDK is absent from the app; any failure is logged and
     * leaves instance null.
     */
    public static AuthOperator create(Context context) {
        if (null == instance) {
            synchronized (CtAuthImpl.class) {
                if (null == instance) {
                    try {
                        CtAuth auth = CtAuth.getInstance();
                        CtAuthManager authManager = CtAuthManager.getInstance();

                        CtAuthImpl impl = new CtAuthImpl();
                        impl.manager = authManager;
                        impl.ctAuth = auth;

                        appContext = context.getApplicationContext();

                        instance = impl;
                    } catch (NoClassDefFoundError e) {
                        Logger.debug("Ct2AuthImpl", "init Did not find ct sdk " + operatorName);
                    } catch (Throwable e) {
                        Logger.trace("Ct2AuthImpl", "init ct sdk failed:", e);
                    }
                }
            }
        }
        return instance;
    }

    @Override
    public void setAppInfo(String appId, String appSecret, int timeout, Bundle extra) {
        this.appId = appId;
        this.appSecret = appSecret;
        this.timeout = timeout;
    }

    @Override
    public void updateAppInfo(String appId, String appSecret,
                              int timeout, Bundle extra) {
        this.loginAppId = appId;
        this.loginAppSecret = appSecret;
        this.loginTimeout = timeout;
    }

    @Override
    public String getType() {
        return operatorName;
    }

    @Override
    public void getToken(final AuthCallback tokenCallback) {
        Logger.debug("Ct2AuthImpl", "getToken appId: " + this.loginAppId);
        // The manager is a shared singleton, so init overwrites its credentials and start replaces
        // its listener on every call.
        manager.init(appContext, loginAppId, loginAppSecret);
        manager.start(new TokenListener() {

            @Override
            public void onFail(int code, String response) {
                Logger.debug("Ct2AuthImpl", "onFail code:" + code + ",msg:" + response);
                // Any manager failure becomes output code 2001, with the carrier code and message
                // passed through unchanged.
                tokenCallback.onResult(operatorName, "", 2001, "", code, response, "", "", "", null);
            }

            @Override
            public void onSuccess(int code, String token, String errorMessage, String operator) {
                Logger.debug("Ct2AuthImpl", "ct getToken code=" + code + " token=" + token + " message=" + errorMessage + " operator=" + operator);
                // All three conditions must hold. For example, code 0 with an empty token gives
                // 2001, code -20005 gives 2017 and code 30901 gives 6006.
                boolean success = code == 0 && TELECOM.equals(operator) && (!TextUtils.isEmpty(token));
                int codeOut = 2001;
                if (success) {
                    codeOut = 2000;
                } else {
                    if (retryCodes.contains(code)) {
                        codeOut = 2017;
                    } else if (code == 30901) {
                        codeOut = 6006;
                    }
                }

                tokenCallback.onResult(operatorName, "", codeOut, TELECOM, code, errorMessage, token, "", "", null);

            }
        });
    }

    @Override
    public void preGetPhoneInfo(final AuthCallback authCallback) {
        Logger.debug("Ct2AuthImpl", "preGetPhoneInfo appId: " + this.appId);
        // Initialized again on every pre-login so that the current appId and secret apply, and the
        // SDK's trace output goes to Logger.
        ctAuth.init(appContext, this.appId, this.appSecret, new TraceLogger() {

            @Override
            public void info(String tag, String msg) {
                Logger.info(tag, msg);
            }

            @Override
            public void debug(String tag, String msg) {
                Logger.debug(tag, msg);
            }

            @Override
            public void warn(String tag, String msg, Throwable e) {
                Logger.warn(tag, msg + " throwable = " + e.getMessage());
            }
        });

        CtSetting ctSetting = new CtSetting(10000, 10000, 20000);
        ResultListener listener = new ResultListener() {
            @Override
            public void onResult(String result) {
                try {
                    Logger.debug("Ct2AuthImpl", "onResult:" + result);
                    JSONObject jsonObject = new JSONObject(result);
                    // optInt yields 0 when "result" is missing. That still counts as success only
                    // if data also supplies the operator type and an access code.
                    int resultCode = jsonObject.optInt("result");
                    String msg = jsonObject.optString("msg");
                    JSONObject dataAll = jsonObject.optJSONObject("data");
                    String accessCode = null;
                    String number = null;
                    String operatorType = null;
                    String unionCheckTime = null;
                    // Without a data object the cached fields keep their earlier values, while the
                    // local accessCode stays null so the result cannot succeed.
                    if (dataAll != null) {
                        accessCode = dataAll.optString("accessCode");
                        CtAuthImpl.this.accessCode = accessCode;
                        number = dataAll.optString("number");
                        operatorType = dataAll.optString("operatorType");
                        CtAuthImpl.this.operatorType = operatorType;
                        String gwAuth = dataAll.optString("gwAuth");
                        CtAuthImpl.this.gwAuth = gwAuth;
                        Logger.info("Ct2AuthImpl", "[parseLoginAccessCodeFromCt] ct prelogin expire time = " + dataAll.optInt("expiredTime"));
                    }
                    // Same rule as getToken but with codes 7000 and 7001. For example, result 0
                    // with operatorType equal to TELECOM and a non-empty accessCode gives 7000;
                    // result -6 gives 2017.
                    boolean success = resultCode == 0 && TELECOM.equals(operatorType) && !TextUtils.isEmpty(accessCode);
                    int codeOut = 7001;
                    if (success) {
                        codeOut = 7000;
                    } else {
                        if (retryCodes.contains(resultCode)) {
                            codeOut = 2017;
                        } else if (resultCode == 30901) {
                            codeOut = 6006;
                        }
                    }

                    Bundle extra = new Bundle();
                    // Read from the cached field, so a response without data passes on the gwAuth
                    // of an earlier pre-login, or null.
                    extra.putString("ct2_gwAuth", CtAuthImpl.this.gwAuth);

                    authCallback.onResult(operatorName, result, codeOut, TELECOM, resultCode, msg, accessCode, number, unionCheckTime, extra);
                } catch (Throwable e) {
                    Logger.warn("Ct2AuthImpl", "ct prelogin e: " + e);
                    String message = e.getMessage();
                    authCallback.onResult(operatorName, result, 7001, "", -1, message, "", "", "", null);
                }
            }
        };
        ctAuth.requestPreLogin(ctSetting, listener);
    }

    @Override
    public void login(AuthCallback tokenCallback) {
        // Copies the cached values and clears all three fields before checking them, so each
        // pre-login result can be used once. A second login with no new pre-login gets 6006.
        String accessCode = CtAuthImpl.this.accessCode;
        String gwAuth = CtAuthImpl.this.gwAuth;

        CtAuthImpl.this.accessCode = null;
        CtAuthImpl.this.gwAuth = null;
        CtAuthImpl.this.operatorType = null;

        Logger.debug("Ct2AuthImpl", "login appId: " + this.loginAppId);

        if (TextUtils.isEmpty(accessCode) || TextUtils.isEmpty(gwAuth)) {
            Logger.warn("Ct2AuthImpl", "ct login e . prelogin result invalid . ");
            // Still passes the access code along, which may be null or empty here.
            tokenCallback.onResult(operatorName, "", 6006, TELECOM, 0, "", accessCode, "", "", null);
            return;
        }

        Bundle extra = new Bundle();
        extra.putString("ct2_gwAuth", gwAuth);

        // gwAuth travels under the same "ct2_gwAuth" key that preGetPhoneInfo uses.
        tokenCallback.onResult(operatorName, "", 6000, TELECOM, 0, "", accessCode, "", "", extra);
    }

}
