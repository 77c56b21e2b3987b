/*
 * Obtains a token by posting an encrypted, signed request to the pre-auth endpoint over mobile
 * data. init must come before start. start records the listener and then takes one of three paths:
 * it posts directly when mobile data is already active, or it asks MobileNetworkHelper to bring up
 * a mobile network first, or it fails with -10001 when mobile data is off. fetchToken parses each
 * answer with its session key and reports through the shared callback. Result 30002 fans out
 * retries to every redirect URL on the executor. The state lives in one process-wide instance, so
 * context, credentials, callback and sessionKey are shared by every call.
 */
package cn.jiguang.verifysdk.operator.ct.auth;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Build;

import cn.jiguang.verifysdk.util.AesUtils;
import cn.jiguang.verifysdk.util.AndroidUtils;
import cn.jiguang.verifysdk.util.HttpRequest;
import cn.jiguang.verifysdk.util.HttpResponse;
import cn.jiguang.verifysdk.util.HttpUtils;
import cn.jiguang.verifysdk.util.Logger;
import cn.jiguang.verifysdk.operator.telecom.ct.auth.model.PreAuthResponse;
import cn.jiguang.verifysdk.operator.telecom.ct.auth.util.CipherUtils;
import cn.jiguang.verifysdk.operator.telecom.cmcc.js.network.MobileNetworkHelper;
import cn.jiguang.verifysdk.operator.telecom.cmcc.js.network.NetworkListener;
import cn.jiguang.verifysdk.operator.telecom.ct.auth.util.SignUtils;
import cn.jiguang.verifysdk.operator.telecom.ct.auth.util.TokenListener;

import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CtAuthManager {

    private static CtAuthManager instance;
    /**
     * Pre-auth endpoint and, when not the built-in one, the Base64 X.509 public key of the server
     * there; setPreAuthServer points both at another server (e.g. a local test server).
     */
    private static String preAuthUrl = "https://id6.me/auth/preauth.do";
    /**
     * Null means fetchToken uses its built-in key.
     */
    private static String preAuthKey;
    private String appId;
    /**
     * Set by init; it signs each request in fetchToken.
     */
    private String signKey;
    private Context context;
    private String sessionKey;

    /**
     * Runs redirect retries. It is shut down after the first successful redirect response, and the
     * next request that is redirected starts a new one.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(5);

    /**
     * Replaced by every start; all success and failure paths report here and skip reporting when
     * it is null.
     */
    private TokenListener callback;
    /**
     * Runs once a mobile network has been forced up. The POST goes over that network first, and
     * only then is the network callback unregistered. Unregistering is limited to API 21 and
     * above, where unregisterNetworkCallback exists.
     */
    private NetworkListener mobileListener = new NetworkListener() {
        @Override
        public void onNetworkReady(Network network, String url, ConnectivityManager.NetworkCallback networkCallback) {
            fetchToken(network, url);
            if (networkCallback != null && Build.VERSION.SDK_INT >= 21) {
                ConnectivityManager cm =
                        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (cm != null) {
                    cm.unregisterNetworkCallback(networkCallback);
                }
            }
        }

        @Override
        public void onNetworkError(int resultCode, String errorMsg, ConnectivityManager.NetworkCallback networkCallback) {
            Logger.wtf("CtAuthor", errorMsg);
            if (callback != null) {
                callback.onFail(resultCode, "mobile network error:" + errorMsg);
            }
            if (networkCallback != null && Build.VERSION.SDK_INT >= 21) {
                ConnectivityManager cm =
                        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (cm != null) {
                    cm.unregisterNetworkCallback(networkCallback);
                }
            }
        }
    };
    /**
     * Handles a redirect URL reached over a forced mobile network with a plain GET. The answer is
     * parsed with the sessionKey field, which holds the key from the latest fetchToken call.
     */
    private NetworkListener redirectListener = new NetworkListener() {
        @Override
        public void onNetworkReady(Network network, String url, ConnectivityManager.NetworkCallback networkCallback) {
            HttpRequest httpRequest = new HttpRequest(url);
            httpRequest.setNetwork(network);
            HttpResponse httpResponse = HttpUtils.httpGet(httpRequest);
            int responseCode = httpResponse.getResponseCode();
            String responseBody = httpResponse.getResponseBody();
            if (responseCode == 200) {
                Logger.verbose("CtAuthor", "content:" + responseBody);
                PreAuthResponse response = new PreAuthResponse();
                response.parse(responseBody, sessionKey);
                if (response.getResult() == 0) {
                    if (callback != null) {
                        callback.onSuccess(response.getResult(), response.getToken(), response.getMessage(), response.getOperator());
                    }
                    // ExecutorService.shutdown refuses new tasks but lets already submitted
                    // redirect tasks run to completion.
                    if (!executor.isShutdown()) {
                        executor.shutdown();
                    }
                } else if (callback != null) {
                    callback.onFail(response.getResult(), response.getMessage());
                }
            } else if (callback != null) {
                callback.onFail(responseCode, responseBody);
            }

            if (networkCallback != null && Build.VERSION.SDK_INT >= 21) {
                ConnectivityManager cm =
                        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (cm != null) {
                    cm.unregisterNetworkCallback(networkCallback);
                }
            }
        }

        @Override
        public void onNetworkError(int resultCode, String errorMsg, ConnectivityManager.NetworkCallback networkCallback) {
            // A redirect network error ends the attempt through onFail, as in mobileListener.
            Logger.wtf("CtAuthor", "redirectCallback error:" + errorMsg);
            if (callback != null) {
                callback.onFail(resultCode, "mobile network error:" + errorMsg);
            }
            if (networkCallback != null && Build.VERSION.SDK_INT >= 21) {
                ConnectivityManager cm =
                        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (cm != null) {
                    cm.unregisterNetworkCallback(networkCallback);
                }
            }
        }
    };

    private CtAuthManager() {
    }

    /**
     * Lazily builds the single shared instance under a class lock.
     */
    public static CtAuthManager getInstance() {
        if (instance == null) {
            synchronized (CtAuthManager.class) {
                if (instance == null) {
                    instance = new CtAuthManager();
                }
            }
        }
        return instance;
    }

    /**
     * Sends one pre-auth POST to serverV4, bound to the given network when it is not null. It then
     * dispatches on the response: 0 is reported as success, 30002 schedules the redirects, and any
     * other result or HTTP status goes to onFail.
     */
    private void fetchToken(Network network, String serverV4) {
        int responseCode;
        String content;

        // A fresh session key encrypts the parameters and is sent RSA-encrypted as paramKey. Each
        // call reads its answer with its own key, as redirects run in parallel; the field keeps the
        // last one for redirectListener, whose plain GET sends none.
        String sessionKey = CipherUtils.generateKey(null);
        this.sessionKey = sessionKey;
        // Milliseconds since the epoch, encrypted together with the business type into paramStr.
        String timestamp = String.valueOf(System.currentTimeMillis());
        String plainParams = "timestamp=" + timestamp + "&bussinessType=" + "jy";
        String paramStr = CipherUtils.encrypt(plainParams, sessionKey);
        String paramKey = "";
        try {
            String publicKeyBase64 = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC5se07mkN71qsSJHjZ2Z0+Z+4LlLvf2sz7Md38VAa3EmAOvI7vZp3hbAxicL724ylcmisTPtZQhT/9C+25AELqy9PN9JmzKpwoVTUoJvxG4BoyT49+gGVl6s6zo1byNoHUzTfkmRfmC9MC53HvG8GwKP5xtcdptFjAIcgIR7oAWQIDAQAB";
            if (preAuthKey != null) {
                publicKeyBase64 = preAuthKey;
            }
            RSAPublicKey publicKey = AesUtils.parsePublicKey(publicKeyBase64);
            paramKey = AesUtils.encryptWithPublicKey(sessionKey, publicKey);
        } catch (Throwable e) {
            Logger.wtf("CtAuthor", e.getMessage());
        }
        String version = "1.5";
        String dataFormat = "json";
        String clientType = "Android-30100";
        // The values are joined with no separators, in the alphabetical order of their parameter
        // names: appId, clientType, format, paramKey, paramStr, version.
        String originText = appId + clientType + dataFormat + paramKey + paramStr + version;
        String sign = SignUtils.encode(SignUtils.sign(originText, signKey));

        HttpRequest httpRequest = new HttpRequest(serverV4);
        httpRequest.setNetwork(network);
        httpRequest.setConnectTimeout(20000);
        httpRequest.setReadTimeout(20000);
        httpRequest.addHeader("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");
        String parameters = "appId=" + appId
                + "&clientType=" + clientType
                + "&format=" + dataFormat
                + "&paramKey=" + paramKey
                + "&paramStr=" + paramStr
                + "&version=" + version
                + "&sign=" + sign;
        HttpResponse httpResponse = HttpUtils.httpPost(httpRequest, parameters, null);
        responseCode = httpResponse.getResponseCode();
        content = httpResponse.getResponseBody();

        if (responseCode == 200) {
            Logger.verbose("CtAuthor", "content:" + content);
            PreAuthResponse response = new PreAuthResponse();
            // Uses the local key, not the field, since a redirect running in parallel may already
            // have replaced the field.
            response.parse(content, sessionKey);
            if (response.getResult() == 0) {
                if (callback != null) {
                    callback.onSuccess(response.getResult(), response.getToken(), response.getMessage(), response.getOperator());
                }
            } else if (response.getResult() == 30002) {
                // Retry the request against each address returned by the server
                ArrayList<String> servers = response.getRedirectUrls();
                // An earlier redirect success shuts the executor down, so a new pool is created
                // before submitting.
                if (executor.isShutdown()) {
                    executor = Executors.newFixedThreadPool(5);
                }

                for (int i = 0; i < servers.size(); i++) {
                    final String server = servers.get(i);
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // On active mobile data the retry is a full signed POST, which may
                                // itself redirect again. Otherwise a mobile network is forced and
                                // redirectListener performs a plain GET.
                                if (AndroidUtils.isMobileNetwork(context)) {
                                    fetchToken(null, server);
                                } else {
                                    MobileNetworkHelper.forceMobile(context, server, redirectListener);
                                }
                            } catch (Throwable e) {
                                // A thrown error in a retry is reported with code 30002 and the
                                // exception message.
                                if (callback != null) {
                                    callback.onFail(30002, "recheck token error:" + e.getMessage());
                                }
                            }
                        }
                    });
                }
            } else {
                if (callback != null) {
                    callback.onFail(response.getResult(), response.getMessage());
                }
            }
        } else {
            if (callback != null) {
                callback.onFail(responseCode, content);
            }
        }
    }

    /**
     * Must precede start, since start and fetchToken read the context, appId and signKey set here;
     * getToken in CtAuthImpl calls it before each start.
     */
    public void init(Context context, String appId, String signKey) {
        this.context = context;
        this.appId = appId;
        this.signKey = signKey;
    }

    /**
     * Static, so it affects every later request. A null key falls back to the built-in one while
     * the new URL stays in force.
     */
    public static void setPreAuthServer(String url, String publicKey) {
        preAuthUrl = url;
        preAuthKey = publicKey;
    }

    /**
     * Either the request runs or onFail is called here; the mobile-data check fails fast with
     * -10001 when it reports data disabled.
     */
    public void start(TokenListener callback) {
        this.callback = callback;
        if (AndroidUtils.isMobileDataEnabled(context, false)) {
            if (AndroidUtils.isMobileNetwork(context)) {
                fetchToken(null, preAuthUrl);
            } else {
                MobileNetworkHelper.forceMobile(context, preAuthUrl, mobileListener);
            }
        } else {
            if (callback != null) {
                callback.onFail(-10001, "取号失败，手机网络不可用");
            }
        }
    }
}
