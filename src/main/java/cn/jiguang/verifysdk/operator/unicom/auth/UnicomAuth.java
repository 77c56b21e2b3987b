/*
 * Adapts the UniAccountHelper SDK to the AuthOperator contract as a lazily created singleton.
 * setAppInfo or updateAppInfo must run before the token calls, because they store the timeout and
 * initialize the helper once with the application context captured in getInstance. preGetPhoneInfo
 * and getToken each clear the helper's cache, ask it for a result asynchronously, parse its JSON
 * reply, map the vendor status to an SDK result code and store the returned accessCode on the
 * instance. login then hands that stored code out once and clears it.
 */
package cn.jiguang.verifysdk.operator.unicom.auth;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jiguang.verifysdk.operator.telecom.AuthCallback;
import cn.jiguang.verifysdk.operator.telecom.AuthOperator;
import cn.jiguang.verifysdk.util.Logger;

import com.unicom.online.account.shield.ResultListener;
import com.unicom.online.account.shield.UniAccountHelper;

import org.json.JSONObject;

public class UnicomAuth extends AuthOperator {

    /**
     * Static, so the app ID and key are shared by every instance and overwritten by each
     * setAppInfo or updateAppInfo call.
     */
    public static String appId;
    /**
     * Last accessCode from getToken or preGetPhoneInfo. It is empty after a failed call and null
     * after login consumes it.
     */
    public String accessCode;
    public static String appKey;
    private static AuthOperator instance;
    protected static Context appContext;
    protected static final String operatorType = AuthOperator.UNICOM2;
    protected int timeout;
    /**
     * Guards the one-time helper init. Later app info updates change only the stored fields and
     * never re-run init with a new app ID.
     */
    private boolean initialized = false;
    private boolean loaded = false;

    /**
     * Creates the instance with a double check under the class lock. If the helper singleton is
     * null it returns null without caching, so a later call tries again. If construction throws,
     * it logs the failure and the still-null instance is returned.
     */
    public static AuthOperator getInstance(Context context) {
        if (instance == null) {
            synchronized (UnicomAuth.class) {
                if (instance == null) {
                    UniAccountHelper helper = UniAccountHelper.getInstance();
                    Logger.debug("Cu2AuthImpl", "UniAccountHelper:" + helper + " version:" + UniAccountHelper.getInstance().cuDebugInfo("SdkVersion"));
                    if (helper == null) {
                        return null;
                    }
                    try {
                        UnicomAuth impl = new UnicomAuth();
                        // Only the application context is kept, so the static field never holds
                        // the caller's short-lived context.
                        appContext = context.getApplicationContext();
                        instance = impl;
                    } catch (NoClassDefFoundError error) {
                        Logger.debug("Cu2AuthImpl", "init Did not find cucc sdk " + operatorType);
                    } catch (Throwable tr) {
                        Logger.warnWithThrowable("Cu2AuthImpl", "init cucc sdk failed:", tr);
                    }

                }
            }
        }
        return instance;
    }

    @Override
    public void setAppInfo(String appId, String appKey, int timeout, Bundle extra) {
        UnicomAuth.appId = appId;
        UnicomAuth.appKey = appKey;
        this.timeout = timeout;
        if (!initialized) {
            // this.appId reads the static field that was just assigned above.
            UniAccountHelper.getInstance().init(appContext, this.appId, false);
            initialized = true;
        }
    }

    @Override
    public void updateAppInfo(String appId, String appKey, int timeout, Bundle extra) {
        UnicomAuth.appId = appId;
        UnicomAuth.appKey = appKey;
        this.timeout = timeout;
        if (!initialized) {
            UniAccountHelper.getInstance().init(appContext, this.appId, false);
            initialized = true;
        }
    }

    @Override
    public void getToken(final AuthCallback cb) {
        // 清除取号信息
        UniAccountHelper.getInstance().clearCache();
        // Passes on the timeout stored by setAppInfo. The int field stays 0 if no app info was
        // set.
        UniAccountHelper.getInstance().cuMobileAuth(timeout, new ResultListener() {
            @Override
            public void onResult(String s) {
                try {
                    JSONObject resultJson = new JSONObject(s);
                    final String code = resultJson.optString("resultCode");
                    String status = code;
                    String msg = resultJson.optString("resultMsg");
                    String response = resultJson.optString("resultData");
                    String logId = resultJson.optString("seq");
                    Logger.debug("Cu2AuthImpl", "cucc getToken result:code: " + code + " status:"
                            + status + " msg:" + msg
                            + " response:" + response + " seq:" + logId);
                    String accessCode = "";
                    // An empty or non-numeric resultCode makes parseInt throw here, so the catch
                    // reports 2001 with code -1 before the isEmpty check is reached.
                    int statusCode = Integer.parseInt(status);
                    // Status 100 gives 2000 and reads accessCode from the resultData JSON. 101006
                    // gives 2017. Any other value keeps 2001 with an empty accessCode.
                    int resultCode = 2001;
                    if (!TextUtils.isEmpty(status) && 100 == statusCode) {
                        resultCode = 2000;
                        JSONObject json = new JSONObject(response);
                        accessCode = json.optString("accessCode");
                    } else if (101006 == statusCode) {
                        resultCode = 2017;
                    }
                    // These four statuses also make the helper release its network, whichever
                    // result code was chosen above.
                    if (-2 == statusCode || 410003 == statusCode || 410011 == statusCode || 410024 == statusCode) {
                        UniAccountHelper.getInstance().releaseNetwork();
                    }
                    // A failed call stores an empty string, so a later login reports 6006 instead
                    // of reusing an older code.
                    UnicomAuth.this.accessCode = accessCode;
                    // The raw vendor code is passed alongside the mapped one, so callers see both.
                    cb.onResult(operatorType, "", resultCode, UNICOM, Integer.parseInt(code), msg, accessCode, "", logId, null);
                } catch (Exception e) {
                    Logger.warnWithThrowable("Cu2AuthImpl", "cucc getToken e: ", e);
                    String error = e.getMessage();
                    cb.onResult(operatorType, "", 2001, "", -1, error, "", "", "", null);
                }
            }
        });
    }

    @Override
    public void preGetPhoneInfo(final AuthCallback cb) {
        // 清除预取号信息
        UniAccountHelper.getInstance().clearCache();
        UniAccountHelper.getInstance().cuGetToken(timeout, new ResultListener() {
            @Override
            public void onResult(String s) {
                try {
                    JSONObject resultJson = new JSONObject(s);
                    // optInt gives 0 when resultCode is missing or not a number. Unlike getToken,
                    // this path therefore does not throw and reports 7001.
                    int statusCode = resultJson.optInt("resultCode");
                    String msg = resultJson.optString("resultMsg");
                    final String response = resultJson.optString("resultData");
                    String logId = resultJson.optString("seq");
                    Logger.debug("Cu2AuthImpl", "cucc preGetPhoneInfo onSuccess:code: " + statusCode + " msg:" + msg + " response:" + response + " seq:" + logId);
                    String accessCode = "";
                    String mobile = "";
                    int resultCode = 7001;
                    // Status 100 gives 7000 and reads accessCode and fakeMobile from resultData.
                    // 101006 gives 2017, the same as in getToken. Other values keep 7001.
                    if (100 == statusCode) {
                        resultCode = 7000;
                        JSONObject json = new JSONObject(response);
                        accessCode = json.optString("accessCode");
                        mobile = json.optString("fakeMobile");
                    } else if (101006 == statusCode) {
                        resultCode = 2017;
                    }
                    if (-2 == statusCode || 410003 == statusCode || 410011 == statusCode || 410024 == statusCode) {
                        UniAccountHelper.getInstance().releaseNetwork();
                    }
                    UnicomAuth.this.accessCode = accessCode;
                    cb.onResult(operatorType, "", resultCode, null, statusCode, msg, accessCode, mobile, logId, null);
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.warnWithThrowable("Cu2AuthImpl", "cucc preGetPhoneInfo e: ", e);
                    String error = e.getMessage();
                    cb.onResult(operatorType, "", 7001, "", -1, error, "", "", "", null);
                }
            }
        });
    }

    @Override
    public void login(AuthCallback cb) {
        // Null or empty means no code is stored, which is reported as 6006 with the fixed vendor
        // code 100.
        if (accessCode == null || "".equals(accessCode)) {
            cb.onResult(operatorType, "", 6006, UNICOM, 100, "预取号过期", "", "", "", null);
            return;
        }

        // Copies the code, then clears the field, so each stored code is delivered once. A second
        // login right after a 6000 gets 6006.
        String accessCode = this.accessCode;
        this.accessCode = null;
        cb.onResult(operatorType, "", 6000, UNICOM, 100, "成功", accessCode, "", "", null);
    }

    @Override
    public String getType() {
        return operatorType;
    }

    @Override
    public void reset() {
        // Only the helper cache is cleared. The stored accessCode remains, so login can still
        // deliver it.
        UniAccountHelper.getInstance().clearCache();
    }
}
