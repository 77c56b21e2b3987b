/*
 * Reports to the caller whether SDK initialization produced a nonzero uid, waiting up to a timeout
 * when the uid is not yet known. watch registers a broadcast receiver for the uid intent and then
 * starts initialization. When initialization succeeds but the uid is still 0, a main-looper
 * handler schedules a delayed timeout message. The receiver's callback into onResult cancels that
 * message and reports the result.
 */
package cn.jiguang.verifysdk.api;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.jiguang.api.JCoreInterface;
import cn.jiguang.verifysdk.api.receiver.JVerifyUidReceiver;
import cn.jiguang.verifysdk.util.Logger;

public class UidWatcher implements RequestCallback<Long> {

    private static final String TAG = "UidWatcher";

    private static final int MSG_TIMEOUT = 0;
    /**
     * Milliseconds, passed to sendEmptyMessageDelayed, so the wait is 10 * 1000 = 10 seconds.
     */
    private static final int TIMEOUT = 10 * 1000;

    private UidTimeoutHandler handler;
    private JVerifyUidReceiver receiver;
    private RequestCallback<String> callbackToUser;
    private Context context;

    /**
     * A null callback returns before anything is registered; a null context reports 8004 without
     * registering a receiver.
     */
    void watch(final Context ctx, final RequestCallback<String> callback) {
        if (null == callback) {
            return;
        }

        if (null == ctx) {
            Logger.error(TAG, "init failed. context is null");
            callback.onResult(8004, "init fail");
            return;
        }

        context = ctx;
        callbackToUser = callback;
        receiver = new JVerifyUidReceiver(this);
        IntentFilter intentFilter = new IntentFilter("cn.jiguang.verify.intent.UID");
        // Adding the app's package name as a category limits matches to uid broadcasts that carry
        // this category.
        intentFilter.addCategory(ctx.getPackageName());
        ctx.registerReceiver(receiver, intentFilter);

        boolean initResult = JCoreInterface.init(ctx, true);
        // Initialization success with a nonzero uid reports 8000 at once, success with uid 0
        // starts the wait, and failure reports 8004.
        if (initResult && 0 != JCoreInterface.getUid()) {
            callback.onResult(8000, "init success");
            receiver.unRegisterUidCallback(ctx);
        } else if (initResult && 0 == JCoreInterface.getUid()) {
            Logger.debug(TAG, "[watch] uid is 0. begin to watch.");
            // The wrapper forwards the handler's code to the caller and unregisters the receiver
            // afterwards.
            handler = new UidTimeoutHandler(Looper.getMainLooper(), new RequestCallback<String>() {
                @Override
                public void onResult(int code, String result) {
                    callback.onResult(code, result);
                    ctx.unregisterReceiver(receiver);
                }
            });

            handler.sendEmptyMessageDelayed(MSG_TIMEOUT, TIMEOUT);
        } else {
            callback.onResult(8004, "init fail");
            receiver.unRegisterUidCallback(ctx);
        }
    }

    @Override
    public void onResult(int state, Long uid) {
        Logger.debug(TAG, "[onReceive] broadcast received ");
        handler.removeMessages(MSG_TIMEOUT);
        if (null != uid && 0 != uid && null != callbackToUser) {
            callbackToUser.onResult(8000, "init success");
        } else if ((null == uid || 0 == uid) && null != callbackToUser) {
            callbackToUser.onResult(8004, "init failed");
        }
        Logger.debug(TAG, "[onReceive] uid = " + JCoreInterface.getUid());
        if (null != receiver) {
            receiver.unRegisterUidCallback(context);
        }
    }

    // Reports success if a uid has arrived by the time the delayed message fires, otherwise a timeout.
    private static class UidTimeoutHandler extends Handler {
        private RequestCallback<String> callback;

        private UidTimeoutHandler(Looper looper, RequestCallback<String> callback) {
            super(looper);
            this.callback = callback;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The uid is checked before the message type, so a uid that becomes nonzero without a
            // broadcast still yields 8000 when the timeout fires.
            if (0 != JCoreInterface.getUid()){
                callback.onResult(8000, "init success");
            } else if (msg.what == MSG_TIMEOUT) {
                callback.onResult(8005, "init timeout");
            }
        }
    }
}
