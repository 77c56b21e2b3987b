/*
 * Passes a uid received by broadcast to a callback at most once, with result code 0;
 * unRegisterUidCallback drops the callback and unregisters the receiver.
 */
package cn.jiguang.verifysdk.api.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jiguang.verifysdk.api.RequestCallback;
import cn.jiguang.verifysdk.util.Logger;

public class JVerifyUidReceiver extends BroadcastReceiver {

    public static final String ACTION_UID = "cn.jiguang.verify.intent.UID";
    public static final String KEY_UID = "uid";

    private RequestCallback<Long> uidCallback;

    public JVerifyUidReceiver(RequestCallback<Long> uidCallback) {
        this.uidCallback = uidCallback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.debug("receiver", "onReceive uid ");


        // -1 is the default for a missing extra, so an intent without a uid leaves the callback in
        // place for a later broadcast.
        long uid = intent.getLongExtra(JVerifyUidReceiver.KEY_UID, -1);
        if (-1 != uid) {
            // the callback is delivered only once
            if (null != uidCallback) {
                uidCallback.onResult(0, uid);
                uidCallback = null;
            }
        }

    }


    public void unRegisterUidCallback(Context context) {
        try {
            uidCallback = null;
            // Any Throwable is swallowed, such as the IllegalArgumentException thrown for a
            // receiver not registered with this context, so repeated calls do not throw.
            context.unregisterReceiver(this);
        } catch (Throwable throwable) {
        }
    }
}
