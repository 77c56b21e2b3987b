/*
 * Continuation given to the SMS click-action listener with the 3000 success event; it keeps the
 * runnable that reported the success.
 */
package cn.jiguang.verifysdk.activity;

import cn.jiguang.verifysdk.api.JVerifyLoginBtClickCallback;

class SendCodeSuccessCallback implements JVerifyLoginBtClickCallback {
    final SendCodeResultRunnable runnable;

    SendCodeSuccessCallback(SendCodeResultRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void login() {
    }
}
