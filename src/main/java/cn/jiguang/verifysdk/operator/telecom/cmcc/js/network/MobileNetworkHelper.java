/*
 * Routes traffic for one url over cellular data when cellular is not the default network, and
 * reports the outcome through a NetworkListener. forceMobile chooses the path by SDK level. From
 * API 21 it files a NetworkRequest for an internet-capable cellular network, then passes the
 * granted Network and its callback to the listener, which unregisters it. Below 21 it enables the
 * HIPRI mobile feature and adds a host route by reflection, then reports with a null Network and a
 * null callback. The legacy path runs and waits on the calling thread; the newer path returns at
 * once and reports from ConnectivityManager's callback.
 */
package cn.jiguang.verifysdk.operator.telecom.cmcc.js.network;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Build;

import cn.jiguang.verifysdk.util.Logger;

import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.URL;

public class MobileNetworkHelper {

    /**
     * Pre-API-21 path. It switches on the HIPRI mobile feature and routes the url's host over it;
     * it never hands back a Network.
     */
    private static void forceMobileLegacy(Context context, String url, NetworkListener listener) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (null == connectivityManager) {
            Logger.verbose("FroceMobileUtils", "ConnectivityManager is null, cannot try to force a mobile connection");
            if (listener != null) {
                listener.onNetworkError(-1, "ConnectivityManager is null", null);
            }
            return;
        }
        NetworkInfo hipriInfo = connectivityManager.getNetworkInfo(
                ConnectivityManager.TYPE_MOBILE_HIPRI);
        // A missing HIPRI entry counts as UNKNOWN, so the code goes on to request the feature
        // instead of routing.
        NetworkInfo.State state = null == hipriInfo ? NetworkInfo.State.UNKNOWN : hipriInfo.getState();
        Logger.verbose("FroceMobileUtils", " network state: " + state);
        if (state.compareTo(NetworkInfo.State.CONNECTED) == 0) {
            if (listener != null) {
                routeToHost(connectivityManager, url, listener);
            }
            return;
        }
        // 通过反射请求 HIPRI 移动网络
        Class<?> cmClass = connectivityManager.getClass();
        Class[] argClasses = new Class[2];
        argClasses[0] = Integer.TYPE;
        argClasses[1] = String.class;
        int result;
        try {
            Method method = cmClass.getMethod("startUsingNetworkFeature", argClasses);
            // A null return fails the Integer unboxing, and the catch turns that into -1 as well.
            result = ((Integer) method.invoke(connectivityManager, Integer.valueOf(ConnectivityManager.TYPE_MOBILE), "enableHIPRI"));
        } catch (Exception e) {
            // A reflection failure is treated like result -1, an error.
            result = -1;
        }
        Logger
                .verbose("FroceMobileUtils", "startUsingNetworkFeature for enableHIPRI result: " + result);
        // Result mapping: -1 is an error, 0 (already active) and 1 (request started) proceed as
        // ready once the host is routed, and any other value is reported as "Not a mobile network".
        if (-1 == result) {
            Logger.wtf("FroceMobileUtils", "Wrong result of startUsingNetworkFeature, maybe problems");
            if (listener != null) {
                listener.onNetworkError(-1, "Wrong result of startUsingNetworkFeature", null);
            }
            return;
        }
        if (result == 0 || result == 1) {
            Logger.verbose("FroceMobileUtils", "No need to perform additional network settings");
            if (listener != null) {
                routeToHost(connectivityManager, url, listener);
            }
            return;
        }

        if (listener != null) {
            Logger.verbose("FroceMobileUtils", "Not a mobile network");
            listener.onNetworkError(-1, "Not a mobile network", null);
        }

    }

    /**
     * Waits up to 10 s for the HIPRI link to connect, then routes the url's host over it and tells
     * the listener whether that worked. requestRouteToHost is looked up by reflection as it is
     * missing from newer SDKs.
     */
    private static void routeToHost(ConnectivityManager connectivityManager, String url, NetworkListener listener) {
        boolean routed;
        try {
            // A null HIPRI NetworkInfo throws here and is caught below as a failed route. If the
            // wait runs out, the route is still attempted.
            for (int i = 0; i < 100 && connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE_HIPRI).getState() != NetworkInfo.State.CONNECTED; i++) {
                Thread.sleep(100);
            }
            byte[] addr = InetAddress.getByName(new URL(url).getHost()).getAddress();
            int host = ((addr[3] & 0xff) << 24) | ((addr[2] & 0xff) << 16) | ((addr[1] & 0xff) << 8) | (addr[0] & 0xff);
            Method method = connectivityManager.getClass().getMethod("requestRouteToHost", Integer.TYPE, Integer.TYPE);
            // A null or false reply, or any throw above it, leaves routed false.
            routed = (Boolean) method.invoke(connectivityManager, ConnectivityManager.TYPE_MOBILE_HIPRI, host);
        } catch (Exception e) {
            Logger.wtf("FroceMobileUtils", "requestRouteToHost error:" + e.getMessage());
            routed = false;
        }
        if (routed) {
            // Both network and callback are null on this path, so the listener has nothing to
            // unregister.
            listener.onNetworkReady(null, url, null);
        } else {
            listener.onNetworkError(-1, "requestRouteToHost failed", null);
        }
    }

    /**
     * Asks for any network that has both the INTERNET capability and cellular transport; the
     * system can bring one up alongside Wi-Fi.
     */
    @TargetApi(21)
    private static void forceMobileLollipop(Context context, final String url, final NetworkListener listener) {

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkRequest.Builder builder = new NetworkRequest.Builder();
        builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        builder.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
        NetworkRequest request = builder.build();
        // With a null ConnectivityManager no request is filed, and the listener is never called.
        if (connectivityManager != null) {
            // The listener is not called until onAvailable fires. From API 26 the request times out
            // after 20000 ms, and onUnavailable reports that as an error.
            ConnectivityManager.NetworkCallback callback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    super.onAvailable(network);
                    Logger.verbose("FroceMobileUtils", "onAvailable");
                    try {
                        if (listener != null) {
                            // this is passed so the listener can unregister the request when it is
                            // done. A throw from the listener, including from its own network
                            // work, becomes onNetworkError with the same callback.
                            listener.onNetworkReady(network, url, this);
                        }
                    } catch (Throwable e) {
                        if (listener != null) {
                            listener.onNetworkError(-1, "unknown error:" + e.getMessage(), this);
                        }
                    }

                }

                @Override
                public void onUnavailable() {
                    super.onUnavailable();
                    if (listener != null) {
                        listener.onNetworkError(-1, "mobile network unavailable", this);
                    }
                }

                @Override
                public void onLost(Network network) {
                    // Loss is only logged, and the listener is not told.
                    super.onLost(network);
                    Logger.verbose("FroceMobileUtils", "onLost");
                }

            };
            if (Build.VERSION.SDK_INT >= 26) {
                connectivityManager.requestNetwork(request, callback, 20000);
            } else {
                // Below API 26 there is no timeout, so the listener is not called until a cellular
                // network comes up.
                connectivityManager.requestNetwork(request, callback);
            }
        }


    }

    /**
     * @param listener [listener.onNetworkReady]返回的network可能为null
     */
    public static void forceMobile(Context context, final String url, final NetworkListener listener) {
        if (Build.VERSION.SDK_INT >= 21) {
            forceMobileLollipop(context, url, listener);
        } else {
            forceMobileLegacy(context, url, listener);
        }

    }
}
