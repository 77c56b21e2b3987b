/*
 * Callback that lets a caller signal that a flow has finished.
 */
package cn.jiguang.verifysdk.helper;

public interface AuthCallback {

    void onComplete();
}
