/*
 * Connects the main-process check to config preloading. When onResult fires, it calls
 * checkConfigPreload with the kept context and timeout, wrapping itself so the config result can
 * reach the stored callback.
 */
package cn.jiguang.verifysdk.impl;

import android.content.Context;

import cn.jiguang.verifysdk.api.RequestCallback;

class ConfigInitCallback implements RequestCallback<Void> {

    final VerifyManager outer;
    final Context context;
    final int timeout;
    final RequestCallback callback;

    ConfigInitCallback(VerifyManager outer, Context context, int timeout, RequestCallback callback) {
        this.outer = outer;
        this.context = context;
        this.timeout = timeout;
        this.callback = callback;
    }

    @Override
    public void onResult(int code, Void extra) {
        outer.checkConfigPreload(context, timeout, new ConfigInitResultCallback(this));
    }

}
