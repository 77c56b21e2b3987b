/*
 * Receives the outcome of forcing a cellular route; a non-null networkCallback is the pending
 * request for the receiver to unregister.
 */
package cn.jiguang.verifysdk.operator.telecom.cmcc.js.network;

import android.net.ConnectivityManager;
import android.net.Network;

public interface NetworkListener {
    void onNetworkReady(Network network, String url, ConnectivityManager.NetworkCallback networkCallback);
    void onNetworkError(int result, String msg, ConnectivityManager.NetworkCallback networkCallback);
}
