/*
 * Runs a two-step prelogin over mobile data and keeps the resulting one-time token for login.
 * preGetPhoneInfo starts a background task that asks the API host for a pre-token config (a url
 * plus params) and hands it to the shared PrecodeFetcher. When the carrier replies, the returned
 * mobile value goes back to the API host to get a masked number. The carrier's token is stored in
 * preToken and reported with the mask, and login later uses that token once. getToken makes no
 * request and always reports code 2001.
 */
package cn.jiguang.verifysdk.operator.telecom.cmcc;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;

import cn.jiguang.verifysdk.config.ConfigUrls;
import cn.jiguang.verifysdk.operator.telecom.AuthCallback;
import cn.jiguang.verifysdk.operator.telecom.AuthOperator;
import cn.jiguang.verifysdk.util.AndroidUtils;
import cn.jiguang.verifysdk.util.Logger;
import cn.jiguang.verifysdk.util.SecureHttpClient;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * cmjs 认证实现
 */
public class CmJsAuthImpl extends AuthOperator {

    /**
     * Stays null when construction fails, so each later getInstance call tries again; callers must
     * handle a null result.
     */
    private static volatile AuthOperator instance;
    protected static Context appContext;
    private String appId;
    private String appSecret;
    protected static final String sdkName = AuthOperator.MOBILE_A;
    protected int timeout;

    /**
     * Double-checked lazy creation. The static appContext is set only here, and PreGetTask and its
     * callback read it.
     */
    public static AuthOperator getInstance(Context context) {
        if (instance == null) {
            synchronized (CmJsAuthImpl.class) {
                if (instance == null) {
                    try {
                        CmJsAuthImpl impl = new CmJsAuthImpl();
                        appContext = context.getApplicationContext();
                        impl.precodeFetcher = PrecodeFetcher.getInstance();
                        instance = impl;
                    } catch (NoClassDefFoundError e) {
                        Logger.debug("CmJSAuthImpl", "init Did not find ct sdk " + sdkName);
                    } catch (Throwable e) {
                        Logger.warn("CmJSAuthImpl", "init ct sdk failed:", e);
                    }
                }
            }
        }
        return instance;
    }

    /**
     * 通过perGetPhone获取的token
     */
    String preToken;
    /**
     * Set in getInstance to the PrecodeFetcher singleton, whose stored params and callback are
     * replaced by each prelogin.
     */
    public PrecodeFetcher precodeFetcher;

    @Override
    public void setAppInfo(String appId, String appKey, int timeout, Bundle extra) {
        this.appId = appId;
        this.appSecret = appKey;
        this.timeout = timeout;
    }

    /**
     * Ignores its arguments, so the values from setAppInfo stay in effect.
     */
    @Override
    public void updateAppInfo(String appId, String appSecret, int timeout, Bundle extra) {
    }

    @Override
    public void getToken(final AuthCallback cb) {
        Logger.debug("CmJSAuthImpl", "getToken appId: " + "cmjs");
        // Reports synchronously on the caller's thread without any request.
        cb.onResult(sdkName, "", 2001, "", -1, "CMA disable", "", "", "", null);

    }

    @Override
    public void preGetPhoneInfo(final AuthCallback cb) {
        Logger.debug("CmJSAuthImpl", "preGetPhoneInfo appId: " + appId);
        // Runs the two-step prelogin on a new single-thread executor, so the caller's thread never
        // waits on the network; shut down at once, its thread ends when the task does.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new PreGetTask(this, cb));
        executor.shutdown();
    }

    /**
     * Every failure in the prelogin chain ends here, with code 7001 and the given text as the
     * message argument.
     */
    private void sendError(AuthCallback cb, String msg) {
        cb.onResult(sdkName, msg, 7001, "", -1, "", "", "", "", null);
    }

    /**
     * Step one runs in run() on the executor thread. Step two runs in PrecodeCallback, on whatever
     * thread the fetcher calls back on.
     */
    static class PreGetTask implements Runnable {
        final CmJsAuthImpl owner;
        final AuthCallback callback;

        PreGetTask(CmJsAuthImpl owner, AuthCallback cb) {
            this.owner = owner;
            this.callback = cb;
        }

        @Override
        public void run() {
            Pair<Integer, JSONObject> result = owner.requestPreloginOrMask(appContext, 0, null);
            // A non-zero code ends the chain, whether it is -1 from an exception or the secure
            // client's own code. The Pair's string form, holding the code and the fallback JSON,
            // becomes the message.
            if (result.first != 0) {
                owner.sendError(this.callback, result.toString());
            } else {
                // A code of 0 with an unparsable body still comes back as 0 with only rspMsg set,
                // so the missing url key lands in the JSONException branch.
                try {
                    String precodeUrl = result.second.getString("url");
                    JSONObject param = result.second.getJSONObject("params");
                    // setParams must come before fetchPrecode, which reads the stored context, url
                    // and params.
                    owner.precodeFetcher.setParams(appContext, precodeUrl, param);
                    owner.precodeFetcher.fetchPrecode(new PrecodeCallback(this));
                } catch (JSONException e) {
                    owner.sendError(this.callback, result.toString());

                }
            }
        }

        static class PrecodeCallback implements PrecodeFetcher.ResultCallback {
            final PreGetTask task;

            PrecodeCallback(PreGetTask task) {
                this.task = task;
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                Logger.debug("CmJSAuthImpl", "cmjs getPrecode code=" + jsonObject.toString());
                try {
                    // Step two posts the carrier's mobile field as encryptedPhone. A missing
                    // mobile key throws before any request is made.
                    Pair<Integer, JSONObject> preLoginInfo = task.owner.requestPreloginOrMask(appContext, 1, jsonObject.getString("mobile"));
                    if (preLoginInfo.first == 0) {
                        // The token comes from the carrier reply, not the mask reply. It is stored
                        // for login before the 7000 result is sent.
                        String token = jsonObject.getString("token");
                        task.owner.preToken = token;
                        String mask = preLoginInfo.second.getString("markPhone");
                        task.callback.onResult(sdkName, "", 7000, MOBILE, 0, jsonObject.getString("rspMsg"), token, mask, "", null);
                    } else {
                        task.owner.sendError(task.callback, preLoginInfo.second.toString());
                    }

                } catch (JSONException e) {
                    Logger.debug("CmJSAuthImpl", "JSONException ,msg:" + e.getMessage());
                    task.owner.sendError(task.callback, e.getMessage());
                }
            }

            @Override
            public void onFail(String reason) {
                Logger.debug("CmJSAuthImpl", "onFail ,msg:" + reason);
                task.owner.sendError(this.task.callback, reason);
            }
        }
    }

    @Override
    public void login(final AuthCallback cb) {
        // Reads and clears preToken first, so each prelogin token serves one login. A second login
        // without a new prelogin gets 6006.
        String token = this.preToken;
        this.preToken = null;
        Logger.debug("CmJSAuthImpl", "login appId: " + appId);
        if (!TextUtils.isEmpty(token)) {
            cb.onResult(sdkName, "", 6000, TELECOM, 0, "成功", token, "", "", null);
        } else {
            Logger.warn("CmJSAuthImpl", "ct login e . prelogin result invalid . ");
            cb.onResult(sdkName, "", 6006, TELECOM, 0, "", token, "", "", null);
        }
    }

    @Override
    public String getType() {
        return sdkName;
    }

    /**
     * 请求 prelogin 或 mask 配置.
     *
     * @param configType 0 为 prelogin, 1 为 mask
     * @param phoneInfo  当configType 为 1 时需要传入
     */

    public Pair<Integer, JSONObject> requestPreloginOrMask(Context context, int configType, String phoneInfo) {
        // Example: configType 0 posts {"appId":…} to the pre-token path, and configType 1 also
        // sends encryptedPhone to the process-token path. The returned code is the secure client's
        // own when it answered, or -1 when something threw first.
        Logger.debug("CmJSAuthImpl", "[requestPreloginOrMask] fetch remote " + configType + "config .");
        String requestUrl = ConfigUrls.getApiHost() + (configType == 0 ? "/config/ver/cma/pre-token/android" : "/config/ver/cma/process-token/android");
        SecureHttpClient client = new SecureHttpClient(requestUrl);
        Pair<Integer, String> ret;
        int code = -1;
        String tag = configType == 0 ? "prelogin" : "mask";
        try {
            JSONObject params = new JSONObject();
            params.put("appId", appId);
            if (configType == 1) {
                params.put("encryptedPhone", phoneInfo);
            }
            Logger.verbose("CmJSAuthImpl", "fetch cmjs " + tag + " from " + requestUrl);
            String extra = AndroidUtils.getJCoreString(context);
            // postSecure returns its result directly, so this method holds its thread for the
            // whole round trip.
            ret = client.postSecure(params.toString(), extra, true, null);
            code = ret.first;
            if (code == 0) {
                String jsonStr = ret.second;
                Logger.verbose("CmJSAuthImpl", "cmjs " + tag + " jsonStr:" + jsonStr);
                JSONObject retObj = new JSONObject(jsonStr);
                return new Pair<>(code, retObj);
            }
        } catch (Throwable e) {
            // pass
        }
        // Reached on a non-zero code, on any throw, and when a body with code 0 fails to parse; in
        // that last case code is still 0.
        JSONObject retObj = new JSONObject();
        try {
            retObj.put("rspMsg", "cm sdk" + tag + " rqeuset fail");
        } catch (JSONException e) {
            // pass
        }
        return new Pair<>(code, retObj);
    }

}
