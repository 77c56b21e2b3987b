package com.cmic.gen.sdk;

/**
 * 网络结果回调类。
 */
public interface ResultCallback {

    /**
     * 响应回调。当服务器正常返回响应时，通过该方法返回服务器携带的响应。
     */
    void onResponse(Response response);

    /**
     * 错误回调。当出现异常时，通过该方法返回异常信息。
     */
    void onError(UmcException error);
}
