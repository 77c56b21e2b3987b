/*
 * Carries the result of sending an SMS back to the page. Each code and message is posted to
 * SendCodeResultRunnable on the UI thread, together with the phone string the code was sent to.
 */
package cn.jiguang.verifysdk.activity;

import android.util.Log;

import cn.jiguang.verifysdk.api.RequestCallback;

class SendCodeCallback implements RequestCallback {
    final SmsLoginActivityImpl owner;
    final String phone;

    SendCodeCallback(SmsLoginActivityImpl owner, String phone) {
        this.owner = owner;
        this.phone = phone;
    }

    public void onSendCodeResult(int code, String result) {
        owner.activity.runOnUiThread(new SendCodeResultRunnable(this, code, result));
        Log.d("SmsLoginActivityImpi", "code " + code + " result " + result);
    }

    @Override
    public void onResult(int code, Object result) {
        onSendCodeResult(code, (String) result);
    }
}
