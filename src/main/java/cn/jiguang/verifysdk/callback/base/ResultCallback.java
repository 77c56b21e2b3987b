package cn.jiguang.verifysdk.callback.base;

/**
 * Callback with a code, a message and the result's data, which the pre-login delivers through.
 */
public interface ResultCallback {
    void onResult(int code, String message, Object... args);
}
