/*
 * Sends the carrier request that must travel over mobile data. The caller stores the context, url
 * and JSON body with setParams, then fetchPrecode chooses a route and posts. If mobile data is off
 * it fails at once. If the active network is already mobile, it posts directly on the calling
 * thread; otherwise it asks MobileNetworkHelper for a cellular route and posts from
 * networkListener once that is ready. The single instance holds one set of params and one
 * callback, so each call replaces what the previous caller stored.
 */
package cn.jiguang.verifysdk.operator.telecom.cmcc;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Build;

import cn.jiguang.verifysdk.operator.telecom.cmcc.js.network.MobileNetworkHelper;
import cn.jiguang.verifysdk.operator.telecom.cmcc.js.network.NetworkListener;
import cn.jiguang.verifysdk.util.AndroidUtils;
import cn.jiguang.verifysdk.util.HttpRequest;
import cn.jiguang.verifysdk.util.HttpResponse;
import cn.jiguang.verifysdk.util.HttpUtils;
import cn.jiguang.verifysdk.util.Logger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * cmjs 通过移动网络向运营商获取预取号信息
 */
public class PrecodeFetcher {
    public void setParams(Context context, String requestUrl, JSONObject params) {
        this.context = context;
        this.requestUrl = requestUrl;
        this.requestParams = params;

    }

    private Context context;
    private String requestUrl = "";
    private JSONObject requestParams;
    /**
     * Set by fetchPrecode and read only when a reply arrives, so a newer fetchPrecode call
     * receives replies that are still pending.
     */
    private ResultCallback callback;

    private static PrecodeFetcher instance;
    private ExecutorService executor = Executors.newFixedThreadPool(5);

    private PrecodeFetcher() {

    }

    public static PrecodeFetcher getInstance() {
        if (instance == null) {
            synchronized (PrecodeFetcher.class) {
                if (instance == null) {
                    instance = new PrecodeFetcher();
                }
            }
        }
        return instance;
    }

    /**
     * The network is the one granted by the forced cellular request, or null on the direct and
     * legacy paths.
     */
    private void requestPrecode(Network network, String url) {
        HttpRequest request = new HttpRequest(url);
        request.setNetwork(network);
        request.setConnectTimeout(20000);
        request.setReadTimeout(20000);
        request.addHeader("Content-Type", "application/json");
        HttpResponse response = HttpUtils.httpPost(request, requestParams.toString(), null);
        int resCode = response.getResponseCode();
        String result = response.getResponseBody();
        // HTTP 200 with rspCode "0000" goes to onSuccess. HTTP 200 with any other rspCode sends
        // the raw body to onFail. Any other status also sends the raw body to onFail.
        if (resCode == 200) {
            Logger.verbose("CmJSPrecode", "content:" + result);
            try {
                JSONObject object = new JSONObject(result);
                if (!"0000".equals(object.getString("rspCode"))) {
                    if (callback != null) {
                        callback.onFail(result);
                        return;
                    }
                } else {
                    if (callback != null) {
                        callback.onSuccess(object);
                        return;
                    }
                }
            } catch (JSONException e) {
                Logger.wtf("CmJSPrecode", "JSONException:" + e.getMessage());

            }
            // Reached after the body fails to parse or lacks rspCode. It is also reached when
            // callback is null, and then nothing is reported.
            if (callback != null) {
                callback.onFail("mobile network error");
            }
        } else if (callback != null) {
            callback.onFail(result);
        }


    }

    public void fetchPrecode(ResultCallback resultCallback) {
        this.callback = resultCallback;
        // Mobile data must be switched on even when Wi-Fi is active, because the request is forced
        // onto cellular.
        if (AndroidUtils.isMobileDataEnabled(context, false)) {
            if (AndroidUtils.isMobileNetwork(context)) {
                //直接请求
                requestPrecode(null, requestUrl);
            } else {
                //需要强制走流量
                MobileNetworkHelper.forceMobile(context, requestUrl, networkListener);
            }

        } else {
            if (resultCallback != null) {
                resultCallback.onFail("取号失败，手机网络不可用");
            }
        }

    }

    /**
     * The callback passed in is the pending cellular request. It is unregistered only after the
     * post returns, so the granted network stays up for it. On the legacy path it is null, and
     * nothing is unregistered.
     */
    private NetworkListener networkListener = new NetworkListener() {
        @Override
        public void onNetworkReady(final Network network, final String url, final ConnectivityManager.NetworkCallback networkCallback) {
            requestPrecode(network, url);
            if (networkCallback != null && Build.VERSION.SDK_INT >= 21) {
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (connectivityManager != null) {
                    connectivityManager.unregisterNetworkCallback(networkCallback);
                }
            }

        }

        @Override
        public void onNetworkError(int code, final String msg, ConnectivityManager.NetworkCallback networkCallback) {
            Logger.wtf("CmJSPrecode", msg);
            if (callback != null) {
                callback.onFail("mobile network error:" + msg);
            }
            if (networkCallback != null && Build.VERSION.SDK_INT >= 21) {
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (connectivityManager != null) {
                    connectivityManager.unregisterNetworkCallback(networkCallback);
                }
            }
        }
    };

    /**
     * onSuccess receives the carrier's parsed JSON. onFail receives either the raw response body
     * or a short message.
     */
    public interface ResultCallback {
        void onSuccess(JSONObject msg);

        void onFail(String reason);
    }

}
