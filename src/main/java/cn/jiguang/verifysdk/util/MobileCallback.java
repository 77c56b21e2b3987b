package cn.jiguang.verifysdk.util;

import android.net.Network;

import cn.jiguang.verifysdk.operator.telecom.cmcc.js.network.NetworkListener;

/**
 * NetworkListener of MobileNetworkForcer, which also reports when the cellular network is lost.
 */
public interface MobileCallback extends NetworkListener {
    void onLost(Network network);
}
