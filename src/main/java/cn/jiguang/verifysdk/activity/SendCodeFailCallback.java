/*
 * Continuation given to the SMS click-action listener with the 3005 failure event; it keeps the
 * runnable that reported the failure.
 */
package cn.jiguang.verifysdk.activity;

import cn.jiguang.verifysdk.api.JVerifyLoginBtClickCallback;

class SendCodeFailCallback implements JVerifyLoginBtClickCallback {
    final SendCodeResultRunnable runnable;

    SendCodeFailCallback(SendCodeResultRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void login() {
    }
}
