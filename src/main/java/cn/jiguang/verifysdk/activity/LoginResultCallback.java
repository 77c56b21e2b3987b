/*
 * Receives the outcome of OperatorManager.requestAuth. The three-argument result hands off to
 * LoginDelayRunnable on a new thread. The two-argument error result cleans up on the UI thread and
 * reports 4001 to the channel controller instead.
 */
package cn.jiguang.verifysdk.activity;

import android.util.Log;

import cn.jiguang.verifysdk.sms.callback.LoginCallback;

class LoginResultCallback implements LoginCallback {
    final SmsLoginActivityImpl owner;

    LoginResultCallback(SmsLoginActivityImpl owner) {
        this.owner = owner;
    }
    @Override
    public void onResult(int code, String msg, String operator) {
        Log.d("SmsLoginActivityImpi", "loginImpl code :" + code + "  msg :" + msg);
        // The delay runs on its own thread so that the 300 ms sleep does not block the UI thread.
        new Thread(new LoginDelayRunnable(this), "SmsLoginActivityImpi").start();
    }

    @Override
    public void onResult(int errCode, String errmsg) {
        Log.d("SmsLoginActivityImpi", "loginImpl errCode :" + errCode + " errmsg :" + errmsg);
        owner.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                owner.loginUIHelper.dismissLoading();
                owner.setState(2);
                owner.resetState();
                if (null != owner.operatorListener) {
                    owner.operatorListener.notifyResult(4001);
                }
            }
        });
    }
}
