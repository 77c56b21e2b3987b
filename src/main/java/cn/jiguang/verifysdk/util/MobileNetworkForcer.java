/*
 * Gets a cellular data path ready for a URL and reports the outcome through a MobileCallback.
 * forceAndWait picks the path by API level. Below 21 it checks the high-priority mobile feature,
 * enables it by reflection and reports ready with a null Network, or reports an error. From 21 it
 * requests a cellular network with internet capability and hands over the Network once the system
 * makes it available. The two static callbacks carry state between calls, so each API 21+ call
 * first unregisters the previous call's pair.
 */
package cn.jiguang.verifysdk.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Build;

import java.lang.reflect.Method;

public class MobileNetworkForcer {

    // The request and lost callbacks of the last forceLollipop call; the next call unregisters them.
    private static ConnectivityManager.NetworkCallback requestCallback;
    private static ConnectivityManager.NetworkCallback lostCallback;

    /**
     * Ends in onNetworkReady with a null Network or in onNetworkError with code -1, and each is
     * called only when callback is non-null.
     */
    private static void forceLegacy(Context context, String url, MobileCallback callback) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (null == connectivityManager) {
            Logger.verbose("FroceMobileUtils", "ConnectivityManager is null, cannot try to force a mobile connection");
            if (null != callback) {
                callback.onNetworkError(-1,"ConnectivityManager is null",null);
            }
            return;
        }

        NetworkInfo info = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE_HIPRI);
        // A missing NetworkInfo counts as UNKNOWN, which falls through to the enable attempt
        // instead of reporting ready.
        NetworkInfo.State state = null == info ? NetworkInfo.State.UNKNOWN : info.getState();
        Logger.verbose("FroceMobileUtils", " network state: " + state);
        if (state.compareTo(NetworkInfo.State.CONNECTED) == 0) {
            if (null != callback) {
                callback.onNetworkReady(null, url, null);
            }
            return;
        }

        int resultInt = 0;
        try {
            Class atmClass = connectivityManager.getClass();
            // The method is looked up by name at run time; any reflection failure, including its
            // absence, is mapped to -1.
            Method method = atmClass.getMethod("startUsingNetworkFeature",
                    new Class[]{Integer.TYPE, String.class});
            // Argument 0 is the value of ConnectivityManager.TYPE_MOBILE, passed together with the
            // feature name enableHIPRI.
            resultInt = (Integer) method.invoke(connectivityManager, new Object[]{0, "enableHIPRI"});
        } catch (Exception e) {
            resultInt = -1;
        }
        Logger.verbose("FroceMobileUtils", "startUsingNetworkFeature for enableHIPRI result: " + resultInt);

        if (-1 == resultInt) {
            Logger.wtf("FroceMobileUtils", "Wrong result of startUsingNetworkFeature, maybe problems");
            if (null != callback) {
                callback.onNetworkError(-1,"Wrong result of startUsingNetworkFeature",null);
            }
            return;
        }

        // 0 and 1 mean ready; any other value except -1, for example 3, ends in the Not a mobile
        // network error.
        if (0 == resultInt || 1 == resultInt) {
            Logger.verbose("FroceMobileUtils", "No need to perform additional network settings");
            if (null != callback) {
                callback.onNetworkReady(null, url,null);
            }
            return;
        }
        if (null != callback) {
            Logger.verbose("FroceMobileUtils", "Not a mobile network");
            callback.onNetworkError(-1,"Not a mobile network",null);
        }
    }

    @TargetApi(21)
    private static void forceLollipop(Context context, String url, MobileCallback callback) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkRequest.Builder request = new NetworkRequest.Builder();
        //这里调用三个方法
        request.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        request.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
        NetworkRequest networkRequest = request.build();

        // Without a ConnectivityManager nothing is registered and the callback is never called.
        if (connectivityManager != null) {
            // requestCallback and lostCallback are assigned together below, so a non-null
            // lostCallback means both were registered by an earlier call; they are unregistered
            // here before being replaced.
            if (lostCallback != null) {
                connectivityManager.unregisterNetworkCallback(requestCallback);
                connectivityManager.unregisterNetworkCallback(lostCallback);
                lostCallback = null;
            }
            requestCallback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    super.onAvailable(network);
                    Logger.verbose("FroceMobileUtils", "onAvailable");
                    try {
                        if (null != callback) {
                            // Passes this callback object along, so the receiver gets the
                            // registered request callback; an exception thrown by onNetworkReady
                            // becomes onNetworkError with code -1.
                            callback.onNetworkReady(network, url, this);
                        }
                    } catch (Throwable e) {
                        if (null != callback) {
                            callback.onNetworkError(-1, "unknown error:" + e.getMessage(), this);
                        }
                    }
                }

                @Override
                public void onLost(Network network) {
                    super.onLost(network);
                    Logger.verbose("FroceMobileUtils", "onLost");
                }
            };
            // requestNetwork asks the system to bring up a matching cellular network and calls
            // onAvailable once it is ready.
            connectivityManager.requestNetwork(networkRequest, requestCallback);

            if (Build.VERSION.SDK_INT >= 21) {
                // A second listener registered for the same request forwards the loss of a
                // matching network to callback.onLost, while the request callback's onLost only
                // logs.
                ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
                    @Override
                    public void onLost(Network network) {
                        super.onLost(network);
                        callback.onLost(network);
                    }
                };
                connectivityManager.registerNetworkCallback(networkRequest, networkCallback);
                lostCallback = networkCallback;
            }
        }
    }

    public static void forceAndWait(final Context context, final String url, MobileCallback callback) {
        Logger.verbose("FroceMobileUtils", "forceAndWaiteMoblie");
        // API 21 is where NetworkRequest and the callback-based ConnectivityManager methods that
        // forceLollipop uses first exist.
        if (Build.VERSION.SDK_INT >= 21) {
            Logger.verbose("FroceMobileUtils", "forceAndWaiteMoblie>=21");
            forceLollipop(context, url, callback);
        } else {
            Logger.verbose("FroceMobileUtils", "forceAndWaiteMoblie<21");
            forceLegacy(context, url, callback);
        }
    }
}
