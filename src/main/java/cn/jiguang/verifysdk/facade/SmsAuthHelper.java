/*
 * Runs the SMS login path. init stores the call and opens SmsLoginActivity. requestAuth wraps the
 * caller's LoginCallback so that each SMS verification result also reaches the VerifyCall, and
 * notifyResult records a cancel if the page ends first. Each reporting path sets verifyCall to
 * null afterward, so later results find no call. The page reference used by requestToken is held
 * weakly and dropped after one forward.
 */
package cn.jiguang.verifysdk.facade;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.jiguang.verifysdk.LoginTokenRequester;
import cn.jiguang.verifysdk.SmsLoginActivity;
import cn.jiguang.verifysdk.api.RequestCallback;
import cn.jiguang.verifysdk.config.CachedPhone;
import cn.jiguang.verifysdk.config.VerifyCall;
import cn.jiguang.verifysdk.operator.OperatorManager;
import cn.jiguang.verifysdk.sms.callback.LoginCallback;
import cn.jiguang.verifysdk.util.Logger;

import java.lang.ref.WeakReference;

public class SmsAuthHelper extends OperatorManager {
    private static final String TAG = "UISMSAuthHelper";

    private boolean alreadyDone = false;
    /**
     * Only notifyResult synchronizes on this object.
     */
    private final Object lock = new Object();
    /**
     * The call being served. init sets it, and each reporting path sets it to null.
     */
    private VerifyCall verifyCall;
    private WeakReference<LoginTokenRequester> activityRef;


    public void startSmsLoginActivity(Context context) {
        // A launch failure is reported as 6003 through the call's notifyResult.
        try {
            Intent intent = new Intent();
            intent.setClass(context, SmsLoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The autoFinish extra is added only when a call is attached.
            if (verifyCall != null) {
                intent.putExtra("autoFinish", verifyCall.autoCheck);
            }
            context.startActivity(intent);
        } catch (Throwable t) {
            verifyCall.notifyResult(6003);
            Logger.error(TAG, "sms startLoginActivity failed:" + t);
        }
    }

    @Override
    public void init(Context context, VerifyCall verifyCall) {
        OperatorManager.applicationContext = context;
        Logger.debug(TAG, "UISMSAuthHelper start loginAuth");

        alreadyDone = false;
        this.verifyCall = verifyCall;
        verifyCall.removeMessages(2005);
        if (verifyCall.done) {
            verifyCall.sendMessage(2005);
            return;
        }
        startSmsLoginActivity(context);
    }

    @Override
    public void requestAuth(String applicationKey, String appId, final LoginCallback callback) {
        dispatchRequest(applicationKey, appId, new LoginCallback() {
            @Override
            public void onResult(int code, String msg, String phone) {
                try {
                    Logger.debug(TAG, "smsLogin verifySMS smsEventSuccess code:" + code + " msg:" + msg + " phone:" + phone);
                    callback.onResult(code, msg, phone);
                    if (verifyCall != null && !alreadyDone) {
                        verifyCall.message = "sms verify code success";
                        verifyCall.operator = "SMS";
                        final CachedPhone result = new CachedPhone("SMS");
                        result.setCodeResult("SMS", 4000, "sms verify code success", null);
                        verifyCall.session.tokenResponses.add(result);
                        verifyCall.phone = phone;
                        // The call receives the code from the SMS result, not the 4000 stored in
                        // the record.
                        verifyCall.sendMessage(code);
                    }
                    verifyCall = null;
                } catch (Throwable t) {
                    Logger.warn(TAG, "sms verify e: " + t);
                    if (verifyCall != null) {
                        verifyCall.sendMessage(4001);
                    }
                }

            }

            @Override
            public void onResult(int code, String msg) {
                callback.onResult(code, msg);
                Log.e(TAG, "smsEventFail  " + code + "errmsg " + msg);
                try {
                    if (verifyCall != null && !alreadyDone) {
                        verifyCall.message = msg;
                        verifyCall.operator = "SMS";
                        final CachedPhone result = new CachedPhone("SMS");
                        result.setCodeResult("SMS", 4001, msg, null);

                        verifyCall.session.tokenResponses.add(result);
                        verifyCall.sendMessage(4001);
                    }
                    verifyCall = null;
                } catch (Throwable t) {
                    Logger.warn(TAG, "sms verify e: " + t);
                    if (verifyCall != null) {
                        verifyCall.sendMessage(4001);
                    }
                }

            }
        });
    }


    @Override
    public void notifyResult(int what) {

        synchronized (lock) {
            final VerifyCall v = verifyCall;
            if (v != null && !alreadyDone) {
                if (what == 6002) {
                    v.message = "用户取消登录";
                } else if (what == 6003) {
                    v.message = "UI 资源加载异常";
                }

                v.operator = "SMS";
                final CachedPhone result = new CachedPhone("SMS");
                result.setCodeResult("SMS", 6010, "用户取消登录", null);
                verifyCall.session.tokenResponses.add(result);
                verifyCall.sendMessage(what);
            }
            verifyCall = null;
        }
    }

    @Override
    public void requestToken(boolean needCloseAnim, RequestCallback<String> tokenCallBack) {
        // The request is forwarded once. clearAuthListener then drops the page reference.
        if (activityRef != null && activityRef.get() != null) {
            activityRef.get().dismissPage(needCloseAnim, tokenCallBack);
            clearAuthListener();
        }

    }

    @Override
    public void setAuthListener(LoginTokenRequester authListener) {
        this.activityRef = new WeakReference<>(authListener);
    }

    @Override
    public void clearAuthListener() {
        if (activityRef != null) {
            activityRef.clear();
            activityRef = null;
        }
    }

    /**
     * The SMS flow keeps no page state or pre-fetch cache, so these hooks do nothing.
     */
    @Override
    public void onPageShown() {

    }

    @Override
    public void clearPreLoginCache() {

    }

    @Override
    public void onPageClosed() {

    }

    @Override
    public void onLoginClick() {
    }


}
