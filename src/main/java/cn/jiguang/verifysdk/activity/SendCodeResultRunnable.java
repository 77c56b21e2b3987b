/*
 * Handles the result of a code send on the UI thread. Code 3000 is success: the returned message
 * is cached under the phone string and the click-action listener receives 3000. Any other code
 * goes to the listener as 3005 and nothing is cached.
 */
package cn.jiguang.verifysdk.activity;

import cn.jiguang.verifysdk.device.CacheStore;

class SendCodeResultRunnable implements Runnable {
    final SendCodeCallback callback;
    final int code;
    final String message;

    SendCodeResultRunnable(SendCodeCallback callback, int code, String message) {
        this.callback = callback;
        this.code = code;
        this.message = message;
    }

    @Override
    public void run() {
        // Only exactly 3000 counts as success; any other value, for example 3001, takes the
        // failure branch.
        if (code == 3000) {
            CacheStore.getInstance().putString(callback.phone, message);
            // 自定义行为
            if (null != callback.owner.uiConfig && null != callback.owner.uiConfig.getSmsClickActionListener()) {
                // The listener is optional, so without a config or listener a success is only
                // cached.
                callback.owner.uiConfig.getSmsClickActionListener().onClicked(3000, "Get Verification Code Success",
                        callback.owner.activity.getApplicationContext(), callback.owner.activity, callback.owner.privacyChecked,
                        callback.owner.uiConfig.getSmsPrivacyBeanList(), new SendCodeSuccessCallback(this));
            }
        } else {
            // 自定义行为
            if (null != callback.owner.uiConfig && null != callback.owner.uiConfig.getSmsClickActionListener()) {
                // A failure is reported only through this listener, with SendCodeFailCallback as
                // its continuation.
                callback.owner.uiConfig.getSmsClickActionListener().onClicked(3005, "Get Verification Code Failed",
                        callback.owner.activity.getApplicationContext(), callback.owner.activity, callback.owner.privacyChecked,
                        callback.owner.uiConfig.getSmsPrivacyBeanList(), new SendCodeFailCallback(this));
            }
        }
    }
}
