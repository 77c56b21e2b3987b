package cn.jiguang.verifysdk.api;

/**
 * Result of an asynchronous SDK call (init, SMS code, dismissing the auth page).
 */
public interface RequestCallback<T> {
    void onResult(int code, T result);
}
