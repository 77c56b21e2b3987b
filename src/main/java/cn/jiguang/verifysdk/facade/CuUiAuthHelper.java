/*
 * Runs the CU one-tap login in two stages. getToken pre-fetches a phone number for the first
 * configured CU login channel, or reuses a valid cached result for the default SIM identifier, and
 * then opens CtLoginActivity. loginWithListener then asks that channel's AuthOperator from the
 * static channelMap for the login result. Outcomes reach the VerifyCall as message codes, with
 * CachedPhone records appended to the session's tokenResponses. When autoChannel is 1, a failed
 * channel is marked failed and the next different CU channel is tried with the same callback. The
 * page hooks (onPageShown, notifyResult, onPageClosed) and the timeout handler read and clear the
 * shared verifyCall and listener fields, and the clearing happens under the lock object.
 */
package cn.jiguang.verifysdk.facade;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import cn.jiguang.verifysdk.CtLoginActivity;
import cn.jiguang.verifysdk.LoginTokenRequester;
import cn.jiguang.verifysdk.api.RequestCallback;
import cn.jiguang.verifysdk.api.VerifyListener;
import cn.jiguang.verifysdk.config.CachedPhone;
import cn.jiguang.verifysdk.config.Configs;
import cn.jiguang.verifysdk.config.VerifyCall;
import cn.jiguang.verifysdk.operator.CuAuthHelper;
import cn.jiguang.verifysdk.operator.telecom.AuthCallback;
import cn.jiguang.verifysdk.operator.telecom.AuthOperator;
import cn.jiguang.verifysdk.test.TestLog;
import cn.jiguang.verifysdk.util.AndroidUtils;
import cn.jiguang.verifysdk.util.Logger;
import cn.jiguang.verifysdk.util.SimInfoFetcher;
import cn.jiguang.verifysdk.util.StringUtils;

import java.lang.ref.WeakReference;

/**
 * Drives the CU login flow: a phone-number pre-fetch (cached per SIM identifier), then
 * CtLoginActivity, then the operator login, whose result is reported on the shared VerifyCall. The
 * fields hold one flow at a time, and each getToken overwrites them.
 */
public class CuUiAuthHelper extends CuAuthHelper {
    private static final String TAG = "UICuAuthHelper";

    /**
     * The call being served. getToken sets it; notifyResult and onPageClosed set it to null, and
     * after that late operator responses and the timeout find no call.
     */
    private VerifyCall verifyCall;
    /**
     * Set by loginWithListener. The timeout, notifyResult and onPageClosed set it to null.
     */
    private VerifyListener listener;
    // Login timeout: releases the listener and reports 2005 to the pending call
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The verifyCall check outside the lock is only a quick filter. It is checked again
            // under the lock because notifyResult and onPageClosed null it under the same lock.
            if (msg.what == 2005 && verifyCall != null) {
                synchronized (lock) {
                    if (listener != null) {
                        // The listener always gets the same fixed arguments; the real outcome
                        // reaches the app only through verifyCall.
                        listener.onResult(0, "", "", null);
                        listener = null;
                    }
                    if (verifyCall != null) {
                        verifyCall.sendMessage(2005);
                    }
                }
            }
        }
    };

    /**
     * This is set once an operator login result arrives. After that, notifyResult no longer
     * records a cancel over the real result.
     */
    private boolean hasResponded = false;
    private String logoUrl;
    /**
     * Channel config of the current flow. getToken, the fallback branches and doPreGetPhone
     * replace it; loginWithListener, notifyResult and clearPreLoginCache read it to pick the
     * channel and its operator.
     */
    private Configs.ChannelInfo preLoginInfo;


    public CuUiAuthHelper(Context applicationContext) {
        super(applicationContext);
    }

    /**
     * This copies appId and phone onto the call before launching. A failure to start the activity
     * is logged and ends the call with 6001.
     */
    private void startLoginActivity(final String appId, final String appSecret, final String phone) {
        try {
            verifyCall.appId = appId;
            verifyCall.phone = phone;
            Intent intent = new Intent();
            intent.setClass(context, CtLoginActivity.class);
            // NEW_TASK is needed because the context is not an Activity (the constructor takes an
            // application context), and Android refuses such a start without this flag.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("mobile", phone);
            intent.putExtra("operator", "CU");
            intent.putExtra("appId", appId);
            intent.putExtra("appSecret", appSecret);
            // The activity receives the call's autoCheck flag as autoFinish.
            intent.putExtra("autoFinish", verifyCall.autoCheck);
            // The logo is whatever setAppId last stored.
            if (logoUrl != null) intent.putExtra("logo", logoUrl);
            context.startActivity(intent);
        } catch (Throwable t) {
            Logger.error(TAG, "CU startLoginActivity failed:" + t);
            verifyCall.sendMessage(6001);
        }

    }

    /**
     * Starts the pre-fetch stage. A cached phone that is valid for the current SIM skips the
     * operator and opens the page at once. Otherwise the config's first CU login channel is
     * pre-fetched, and its callback either opens the page (7000), falls back to another channel,
     * or reports the failure code.
     */
    @Override
    public void getToken(final VerifyCall verifyCall) {

        Logger.debug(TAG, "start cu loginAuth");
        // Cleared so that notifyResult records a cancel again for this new flow.
        hasResponded = false;
        this.verifyCall = verifyCall;
        // The cache is keyed by the default SIM identifier, so a different SIM never reuses
        // another SIM's number.
        final String identifier = SimInfoFetcher.getIdentifierDefault(context);
        final CachedPhone cachedPreLogin = phoneCache.get(identifier);
        if (cachedPreLogin != null && phoneCache.isValid(cachedPreLogin)) {
            // The pending 2005 is removed first. If the call has already finished, the cache is
            // dropped and 2005 is sent again instead of opening the page.
            verifyCall.removeMessages(2005);
            if (verifyCall.done) {
                phoneCache.clear();
                verifyCall.sendMessage(2005);
                return;
            }
            final Configs.ChannelInfo cachedChannelInfo = cachedPreLogin.channelInfo;
            // A cached entry without a channel appId cannot drive the login, so the cache is
            // dropped and the call ends with 2021.
            if ((cachedChannelInfo != null)
                    && !TextUtils.isEmpty(cachedChannelInfo.appId)) {
                // 使用缓存的预登录获取手机号
                TestLog.logTrace(3002, "预取号使用的是缓存", new Object[]{"CU", cachedChannelInfo.channel});
                preLoginInfo = cachedChannelInfo;
                startLoginActivity(cachedChannelInfo.appId, cachedChannelInfo.secret, cachedPreLogin.phone);
                return;
            } else {
                phoneCache.clear();
                verifyCall.sendMessage(2021);
                return;
            }
        }

        final Configs.ChannelInfo loginInfo = verifyCall.config.loginInfo.getCuInfo(null, true);
        // With no usable channel, a 2006 "fetch config failed" record is added and the call ends
        // with 2017; no operator is contacted.
        if (loginInfo == null || TextUtils.isEmpty(loginInfo.appId)) {
            final CachedPhone result = new CachedPhone("CU");
            result.code = 2006;
            result.errorMsg = "fetch config failed";
            verifyCall.session.tokenResponses.add(result);
            verifyCall.sendMessage(2017);
            return;
        } else {
            preLoginInfo = loginInfo;
        }


        // The same anonymous callback is passed again as this on fallback, so every channel's
        // answer goes through this one body.
        preGetPhoneInfo(loginInfo, verifyCall, new AuthCallback() {
            @Override
            public void onResult(String channel, String resultData, int what, String operator, int code, String resultMsg,
                          String token, String extra1, String extra2, Bundle extras) {
                try {
                    Logger.verbose(TAG, "cu loginAuth preGetPhoneInfo=" + resultData);
                    Logger.debug(TAG, "loginAuth appid: " + loginInfo.appId);
                    verifyCall.session.token = channel;
                    final CachedPhone result = new CachedPhone("CU");
                    result.channel = channel;
                    result.channelInfo = preLoginInfo;
                    result.setResult("CU", code, resultMsg, token, extra1, extra2);
                    // Any what other than 7000 is a failure. Example: channel A answers 7001,
                    // autoChannel is 1 and getCuInfo returns B. A's record is kept and B is
                    // pre-fetched. If no different channel comes back, the failure falls through
                    // and is reported.
                    if (7000 != what) {
                        // A 6006 result also clears the pre-fetch cache and resets the operator
                        // through clearPreLoginCache.
                        if (6006 == what) {
                            clearPreLoginCache();
                        }
                        verifyCall.config.loginInfo.markFailed(channel);
                        if (1 == verifyCall.config.loginInfo.autoChannel) {
                            Configs.ChannelInfo nextLoginInfo = verifyCall.config.loginInfo.getCuInfo(null, false);
                            // Comparing with the failed channel stops the callback from retrying
                            // the same channel again and again.
                            if (nextLoginInfo != null && !channel.equals(nextLoginInfo.channel)) {
                                if (verifyCall.done) {
                                    Logger.fatal(TAG, "alreadyDone sendMsg1，cu loginAuth preGetPhoneInfo=" + resultData);
                                    return;
                                }
                                verifyCall.session.tokenResponses.add(result);
                                preLoginInfo = nextLoginInfo;
                                preGetPhoneInfo(nextLoginInfo, verifyCall, this);
                                return;
                            }
                        }
                    }
                    // Reached on success, or on a failure with no fallback left. The timeout is
                    // cancelled before the done check, so a finished call gets no second message.
                    verifyCall.removeMessages(2005);
                    if (verifyCall.done) {
                        Logger.fatal(TAG, "alreadyDone sendMsg，cu loginAuth preGetPhoneInfo=" + resultData);
                        return;
                    }
                    if (7000 == what) {
                        // 预取号成功
                        phoneCache.put(identifier, result);
                        sessionId = result.successMessage;
                        verifyCall.operator = "CU";
                        // This uses preLoginInfo rather than loginInfo because a fallback may have
                        // switched channels; the appId and secret must match the channel that
                        // returned the phone.
                        startLoginActivity(preLoginInfo.appId, preLoginInfo.secret, result.phone);
                    } else {
                        // 预取号失败
                        verifyCall.message = result.failureMessage;
                        verifyCall.session.tokenResponses.add(result);
                        // 7001 is reported as 6001; every other failure code goes to the call
                        // unchanged.
                        if (7001 == what) {
                            what = 6001;
                        }
                        verifyCall.sendMessage(what);
                    }
                } catch (Throwable t) {
                    Logger.warnWithThrowable(TAG, "cucc getAccesscode3 e: ", t);
                    verifyCall.sendMessage(6001);
                }
            }
        });
    }

    /**
     * This expects getToken to have set verifyCall and preLoginInfo. It arms its own
     * timeout, which is handled by the handler above.
     */
    @Override
    public void loginWithListener(VerifyListener listener) {
        verifyCall.reset();
        // The timeout lasts timeoutMs. If no operator response removes it first, the main-looper
        // handler fires 2005.
        handler.sendEmptyMessageDelayed(2005, verifyCall.timeoutMs);
        this.listener = listener;
        verifyCall.session.startTimer();
        AuthCallback callback = new AuthCallback() {
            @Override
            public void onResult(String channel, String resultData, int what, String operator, int code, String resultMsg,
                          String token, String extra1, String extra2, Bundle extras) {
                try {
                    Logger.verbose(TAG, "cu login channel=" + channel + " ,what=" + what
                            + " ,resultMsg=" + resultMsg + " ,resultData=" + resultData);
                    Logger.debug(TAG, "login appid: " + preLoginInfo.appId + "channel=" + channel);
                    // Any response, success or failure, cancels the timeout, so the handler cannot
                    // also report 2005 for this login.
                    handler.removeMessages(2005);
                    // A null verifyCall means notifyResult or onPageClosed already detached the
                    // call, so the late response is dropped.
                    if (verifyCall == null) {
                        Logger.debug(TAG, "[loginAuth] mVerifyCall == null. when got cu resp. channel=" + channel
                                + " ,what=" + what + " ,resultMsg=" + resultMsg
                                + " ,resultData=" + resultData);
                        return;
                    }
                    if (verifyCall.done) {
                        Logger.debug(TAG, "[loginAuth] is done. when got cu resp. channel=" + channel
                                + " ,what=" + what + " ,resultMsg=" + resultMsg
                                + " ,resultData=" + resultData);
                        return;
                    }
                    verifyCall.session.token = channel;
                    // This is set before reporting so a later notifyResult does not add a cancel
                    // response.
                    hasResponded = true;
                    String msg;
                    final CachedPhone result = new CachedPhone("CU");
                    result.channel = channel;
                    result.setResult("CU", code, resultMsg, token, extra2);
                    // 6000 is the login success code. Only then is the operator forced to "CU"; on
                    // failure the callback's operator value is kept.
                    if (6000 == what) {
                        msg = result.successMessage;
                        operator = "CU";
                        // After a success on UNICOM2, the cached phone for this SIM is overwritten
                        // and then the whole cache is cleared and the operator reset, so the next
                        // getToken pre-fetches again.
                        if (AuthOperator.UNICOM2.equals(preLoginInfo.channel)) {
                            final String identifier = SimInfoFetcher.getIdentifierDefault(context);
                            phoneCache.put(identifier, null);
                            clearPreLoginCache();
                        }
                    } else {
                        msg = result.failureMessage;
                        if (6006 == what) {
                            clearPreLoginCache();
                        }
                    }
                    if (verifyCall != null) {
                        verifyCall.message = msg;
                        // The session token ends up as the channel of preLoginInfo, which replaces
                        // the callback channel written above.
                        verifyCall.session.token = preLoginInfo.channel;
                        verifyCall.operator = operator;
                        verifyCall.session.tokenResponses.add(result);
                        verifyCall.sendMessage(what);
                    }
                    // The listener gets its fixed result only after the call has been told, and it
                    // is not cleared here.
                    if (CuUiAuthHelper.this.listener != null) {
                        CuUiAuthHelper.this.listener.onResult(0, "", "", null);
                    }
                } catch (Throwable t) {
                    Logger.warn(TAG, "cucc loginAuth e: " + t);
                    if (verifyCall != null) {
                        verifyCall.sendMessage(6001);
                    }
                }
            }
        };
        // The operator is looked up by channel name. If no operator is registered for it, the call
        // ends with 6001 and the timeout armed above stays pending.
        AuthOperator authHelper = CuAuthHelper.channelMap.get(preLoginInfo.channel);
        if (authHelper != null && preLoginInfo != null) {
            // setAppInfo receives the call's timeout, cast to int.
            authHelper.setAppInfo(preLoginInfo.appId, preLoginInfo.secret, (int) verifyCall.timeoutMs, null);
            authHelper.login(callback);
        } else {
            String channel = "CU";
            if (preLoginInfo != null) {
                channel = preLoginInfo.channel;
            }
            Logger.warn(TAG, "cucc loginAuth no channel: " + channel);
            if (verifyCall != null) {
                verifyCall.sendMessage(6001);
            }
        }
    }

    /**
     * Called when the page ends without an operator result. While a call is attached and no
     * operator result has come in, it records a response and forwards what. In every case it then
     * detaches the call and the listener, so later responses are dropped.
     */
    @Override
    public void notifyResult(int what) {
        synchronized (lock) {
            final VerifyCall v = verifyCall;
            if (v != null && !hasResponded) {
                // Only 6002 and 6003 replace the call's message; other codes keep the message
                // already set.
                if (what == 6002) {
                    v.message = "用户取消登录";
                } else if (what == 6003) {
                    v.message = "UI 资源加载异常";
                }

                v.session.token = preLoginInfo.channel;
                v.operator = "CU";
                final CachedPhone result = new CachedPhone("CU");
                // The record always holds code 6010 with the cancel text, whatever what is.
                result.setCodeResult("CU", 6010, "用户取消登录", null);
                result.channel = preLoginInfo.channel;
                verifyCall.session.tokenResponses.add(result);
                verifyCall.sendMessage(what);
            }
            verifyCall = null;
            listener = null;
        }
    }

    @Override
    public void setAppId(String logo) {
        this.logoUrl = logo;
    }

    @Override
    public boolean isSupported() {
        return verifyCall != null;
    }




    /**
     * A weak reference, so holding it does not keep the login page from being garbage collected.
     * setAuthListener sets it, and the first forwarded requestToken drops it.
     */
    private WeakReference<LoginTokenRequester> activityRef;


    @Override
    public void requestToken(boolean needCloseAnim, RequestCallback<String> requestCallback) {
        // The request is forwarded once, and then clearAuthListener drops the reference. A second call
        // without a new setAuthListener does nothing.
        if (activityRef != null && activityRef.get() != null) {
            activityRef.get().dismissPage(needCloseAnim, requestCallback);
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
     * Marks the call with auth state 1 once the page is visible. Nothing happens after the call
     * has been detached.
     */
    @Override
    public void onPageShown() {
        if (verifyCall != null) {
            verifyCall.setAuthState(1);
        }
    }

    /**
     * Detaches the call and the listener without reporting anything. Operator responses that
     * arrive later are then dropped by the null check in the login callback.
     */
    @Override
    public void onPageClosed() {
        synchronized (lock) {
            if (verifyCall != null) {
                verifyCall = null;
            }
            this.listener = null;
        }

    }

    @Override
    public void onLoginClick() {
        // Every login tap clears the phone cache and resets the operator of the current channel,
        // so a pre-fetched number is used for one login only.
        Logger.debug(TAG, "start cu onLoginClick");
        clearPreLoginCache();
    }

    /**
     * Token path that uses verifyInfo channels instead of loginInfo, and reports 2000 on success.
     * A null channelInfo gives a 2006 record and 2017, and a missing operator gives 6001. An
     * exception gives 2001, both in the callback and in this method.
     */
    @Override
    public void doPreGetPhone(Configs.ChannelInfo channelInfo, VerifyCall verifyCall) {
        try {
            Logger.debug(TAG, "start cu getAccessCode");
            if (channelInfo == null) {
                CachedPhone result = new CachedPhone("CU");
                result.code = 2006;
                result.errorMsg = "fetch config failed";
                verifyCall.session.tokenResponses.add(result);
                verifyCall.sendMessage(2017);
            } else {
                // Stored so that clearPreLoginCache in the callback resets this channel's
                // operator.
                this.preLoginInfo = channelInfo;

                AuthCallback tokenCallback = new AuthCallback() {
                    @Override
                    public void onResult(String channel, String resultData, final int what, String operator, int code, String resultMsg,
                                  String token, String extra1, String extra2, final Bundle extras) {
                        try {
                            Logger.verbose(TAG, "cu getToken channel=" + channel + " ,what=" + what
                                    + " ,resultMsg=" + resultMsg + " ,resultData=" + resultData);
                            final CachedPhone result = new CachedPhone("CU");
                            result.channel = channel;
                            result.setResult(operator, code, resultMsg, token, extra2);

                            // The cache is cleared and the operator reset after every token
                            // answer, success or failure, before anything is reported.
                            clearPreLoginCache();

                            // With autoChannel 1, a failed channel leads to the next different
                            // verifyInfo channel through a recursive doPreGetPhone. Example: A
                            // fails and getCuInfo(false) returns B, so A's record is kept and B is
                            // tried. If it returns A or null, the failure is reported.
                            if (2000 != what) {
                                verifyCall.config.verifyInfo.markFailed(channel);
                                if (1 == verifyCall.config.verifyInfo.autoChannel) {
                                    Configs.ChannelInfo backupChannel = verifyCall.config.verifyInfo.getCuInfo(false);
                                    if (backupChannel != null && !channelInfo.channel.equals(backupChannel.channel)) {
                                        if (verifyCall.done) {
                                            Logger.fatal(TAG, "alreadyDone sendMsg1，cu getToken=" + resultData);
                                            return;
                                        }
                                        verifyCall.session.tokenResponses.add(result);
                                        verifyCall.session.token = channel;
                                        doPreGetPhone(backupChannel, verifyCall);
                                        return;
                                    } else {
                                        Logger.verbose(TAG, "cu getToken cuInfo no!");
                                    }
                                } else {
                                    Logger.verbose(TAG, "cu getToken autoChannel != 1");
                                }

                            }
                            verifyCall.removeMessages(2005);
                            if (verifyCall.done) {
                                Logger.fatal(TAG, "alreadyDone sendMsg，cu getToken=" + resultData);
                                return;
                            }
                            verifyCall.session.token = channel;
                            verifyCall.session.tokenResponses.add(result);
                            if (2000 == what) {
                                // The operator is the carrier reported in the result when one is
                                // present; otherwise it is "CU".
                                if (!StringUtils.isEmpty(result.carrier)) {
                                    verifyCall.operator = result.carrier;
                                } else {
                                    verifyCall.operator = "CU";
                                }
                                verifyCall.message = result.successMessage;
                            } else {
                                verifyCall.message = result.failureMessage;
                            }
                            verifyCall.sendMessage(what);
                        } catch (Throwable t) {
                            Logger.warnWithThrowable(TAG, "cucc getAccessCode5 e: ", t);
                            verifyCall.session.token = channel;
                            verifyCall.sendMessage(2001);
                        }
                    }
                };
                TestLog.logError(4001, "getToken调用", channelInfo.channel);
                AuthOperator authHelper = CuAuthHelper.channelMap.get(channelInfo.channel);
                if (authHelper != null) {
                    // Here updateAppInfo is used, whereas loginWithListener calls setAppInfo.
                    authHelper.updateAppInfo(channelInfo.appId, channelInfo.secret, (int) verifyCall.timeoutMs, null);
                    authHelper.getToken(tokenCallback);
                } else {
                    Logger.warn(TAG, "cucc getAccessCode no channel: " + channelInfo.channel);
                    verifyCall.sendMessage(6001);
                }
            }
        } catch (Throwable t) {
            Logger.warnWithThrowable(TAG, "cucc getAccessCode2 e:", t);
            verifyCall.sendMessage(2001);
        }
    }

    @Override
    public boolean checkSupport(Context ctx) {
        try {
            if (!CuAuthHelper.hasInstance()) {
                return true;
            }
            if (!AndroidUtils.hasActivityResolved(ctx, CtLoginActivity.class)) {
                Logger.error(TAG, "AndroidManifest.xml missing required activity: "
                        + CtLoginActivity.class.getCanonicalName());
                return false;
            }
            return true;
        } catch (Throwable t) {
            Logger.errorWithThrowable(TAG, "hasActivityResolves", t);
        }
        return false;
    }

    @Override
    public void clearPreLoginCache() {
        phoneCache.clear();
        TestLog.logTrace(3004, "清除预取号缓存", new Object[]{"CU"});
        try {
            if (preLoginInfo != null) {
                Logger.debug(TAG, "cucc clearPreLoginCache channel: " + preLoginInfo.channel);
                AuthOperator authHelper = CuAuthHelper.channelMap.get(preLoginInfo.channel);
                if (authHelper != null) {
                    authHelper.reset();
                } else {
                    Logger.warn(TAG, "cucc clearPreLoginCache no channel: " + preLoginInfo.channel);
                }
            }
        } catch (Throwable t) {
            Logger.errorWithThrowable(TAG, "clearPreLoginCache", t);
        }

    }
}
