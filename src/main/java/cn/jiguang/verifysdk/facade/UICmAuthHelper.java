/*
 * Runs the CM-operator login flow for a single active VerifyCall, whose results it reports back
 * through that call. startAuth binds the call and gets the phone number either from a per-SIM
 * cache or through preGetPhoneInfo. When autoChannel is 1, a failed prefetch fails over to another
 * CM channel. It then hands off either to the channel operator's own login UI (startCmLogin) or to
 * CtLoginActivity. Once the page is up, requestToken(VerifyListener) or onLoginClick arms a
 * main-thread 2005 timeout, and requestToken(VerifyListener) runs the operator login. The fields
 * verifyCall, prefetchInfo, loginDone and verifyListener are shared by startAuth, the async
 * callbacks and the page lifecycle methods, so startAuth must run first.
 */
package cn.jiguang.verifysdk.facade;

import android.app.Activity;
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
import cn.jiguang.verifysdk.impl.VerifyManager;
import cn.jiguang.verifysdk.operator.CmAuthHelper;
import cn.jiguang.verifysdk.operator.LoginViewInspector;
import cn.jiguang.verifysdk.operator.telecom.AuthCallback;
import cn.jiguang.verifysdk.operator.telecom.AuthOperator;
import cn.jiguang.verifysdk.test.TestLog;
import cn.jiguang.verifysdk.util.Logger;
import cn.jiguang.verifysdk.util.SimInfoFetcher;

/**
 * Drives the CM login flow for one VerifyCall at a time: a prefetch (from cache or through
 * preGetPhoneInfo), then either the operator's own login or CtLoginActivity. Results go back
 * through the held call, which notifyResult, requestToken(boolean, ...) and onPageClosed clear.
 */
public class UICmAuthHelper extends CmAuthHelper {
    /**
     * Channel config picked during prefetch, from the cache entry or from getCmInfo, and replaced
     * at each failover step; startCmLogin and requestToken(VerifyListener) later read its channel,
     * appId and secret.
     */
    private Configs.ChannelInfo prefetchInfo;
    /**
     * Active call, assigned only in startAuth; notifyResult, onPageClosed and a successful
     * requestToken(boolean, ...) set it back to null, and isReady reports whether it is set.
     */
    private VerifyCall verifyCall;
    /**
     * Set only through setAppId and passed to CtLoginActivity as the "logo" extra.
     */
    private String logo;
    /**
     * Reset to false by startAuth and set to true once an operator login answer is accepted; while
     * true, notifyResult and requestToken(boolean, ...) do not report a cancel over the real
     * result.
     */
    private boolean loginDone = false;
    // Reports a timeout (2005) when the login page gives no answer in time
    private Handler timeoutHandler = new Handler(Looper.getMainLooper()) {
        @Override // android.os.Handler
        public void handleMessage(Message message) {
            super.handleMessage(message);
            // A null verifyCall means the page was already closed or a result already ended the
            // call, so a late timeout does nothing.
            if (message.what == 2005 && UICmAuthHelper.this.verifyCall != null) {
                // The listener gets a fixed (0, "", "", null) answer and is then dropped, so the
                // login callback's own listener call at the end is skipped if the operator answers
                // after the timeout.
                if (UICmAuthHelper.this.verifyListener != null) {
                    UICmAuthHelper.this.verifyListener.onResult(0, "", "", null);
                    UICmAuthHelper.this.verifyListener = null;
                }
                LoginViewInspector.resumeLoginUi();
                UICmAuthHelper.this.verifyCall.sendMessage(2005);
                // With autoCheck the login page is closed both through LoginViewInspector and
                // through the SDK's quit command.
                if (UICmAuthHelper.this.verifyCall.autoCheck) {
                    LoginViewInspector.finishLoginActivity(null, null);
                    CmAuthHelper.sdkInstance.handleCommand(AuthOperator.CMD_QUIT_ACTIVITY, null);
                }
            }
        }
    };
    /**
     * Supplied by requestToken(VerifyListener) and told the login has ended, either by the login
     * callback or by the timeout; cleared by the timeout, notifyResult and onPageClosed.
     */
    private VerifyListener verifyListener;

    @Override // cn.jiguang.verifysdk.operator.CmAuthHelper
    public void setAppId(String logo) {
        this.logo = logo;
    }

    @Override // cn.jiguang.verifysdk.operator.CmAuthHelper
    public void setPhoneNumber(String phone) {
        VerifyCall verifyCall = this.verifyCall;
        if (verifyCall != null) {
            verifyCall.phone = phone;
        }
    }

    @Override // cn.jiguang.verifysdk.operator.CmAuthHelper
    public boolean isAuthActivity(Activity activity) {
        return ((Boolean) CmAuthHelper.sdkInstance.handleCommand(AuthOperator.CMD_IS_LOGIN_ACTIVITY, activity)).booleanValue();
    }

    @Override // cn.jiguang.verifysdk.operator.CmAuthHelper
    public void startLogin(String appId, String appSecret, final VerifyCall verifyCall) {
        TestLog.logError(4001, "getToken调用", "CM", "CM");
        CmAuthHelper.sdkInstance.updateAppInfo(appId, appSecret, (int) verifyCall.timeoutMs, null);
        CmAuthHelper.sdkInstance.getToken(new AuthCallback() {
            @Override // cn.jiguang.verifysdk.operator.telecom.AuthCallback
            public void onResult(String channel, String resultData, int what, String operator, int code, String msg, String token, String extra1, String extra2, Bundle bundle) {
                try {
                    verifyCall.removeMessages(2005);
                    Logger.verbose("UICmAuthHelper", "cm getToken= channel:" + channel + ",what:" + what + ",resultMsg:" + msg);
                    // An answer arriving after the call already finished is only logged, so the
                    // call never gets a second result.
                    if (verifyCall.done) {
                        Logger.fatal("UICmAuthHelper", "alreadyDone sendMsg\uff0ccm getToken= channel:" + channel + ",what:" + what + ",resultMsg:" + msg);
                        return;
                    }
                    CachedPhone cachedPhone = new CachedPhone("CM");
                    // The channel returned by the SDK becomes the session token even on failure,
                    // so the report names the channel that answered.
                    verifyCall.session.token = channel;
                    cachedPhone.channel = channel;
                    // The auth type is read from the bundle under "cm_authtype" and is "" when no
                    // bundle came back.
                    cachedPhone.fillResult(code, token, operator, msg, extra2, bundle != null ? bundle.getString("cm_authtype", "") : "");
                    verifyCall.operator = operator;
                    // Only code 2000 copies the parsed result text into the call's message; other
                    // codes keep the message already set and just forward the code.
                    if (2000 == what) {
                        verifyCall.message = cachedPhone.resultMsg;
                    }
                    verifyCall.sendMessage(what);
                } catch (Throwable th) {
                    Logger.warn("UICmAuthHelper", "cmcc getToken e:" + th);
                    verifyCall.sendMessage(2001);
                }
            }
        });
    }

    @Override // cn.jiguang.verifysdk.operator.CmAuthHelper
    public void startAuth(String appId, String appSecret, final VerifyCall verifyCall) {
        Logger.debug("UICmAuthHelper", "start cm loginAuth");
        // Both fields are set before any async work, because the prefetch callbacks and the page
        // lifecycle methods read them.
        this.loginDone = false;
        this.verifyCall = verifyCall;
        // The default SIM identifier keys the cache, so a cached number is reused only for the
        // same SIM.
        final String identifierDefault = SimInfoFetcher.getIdentifierDefault(CmAuthHelper.appContext);
        CachedPhone cached = cache.get(identifierDefault);
        // Cache hit: the prefetch step is skipped and the cached channel info drives the login
        // directly.
        if (cached != null && cache.isValid(cached)) {
            verifyCall.removeMessages(2005);
            // If the call already finished, the cached entry is dropped and 2005 is sent rather
            // than opening a page.
            if (verifyCall.done) {
                cache.clear();
                verifyCall.sendMessage(2005);
                return;
            }
            Configs.ChannelInfo channelInfo = cached.channelInfo;
            // An entry with no channel info or an empty appId cannot start a login, so the cache
            // is cleared and 2021 is reported.
            if (channelInfo == null || TextUtils.isEmpty(channelInfo.appId)) {
                cache.clear();
                verifyCall.sendMessage(2021);
                return;
            }
            TestLog.logTrace(3002, "预取号使用的是缓存", "CM", channelInfo.channel);
            this.prefetchInfo = channelInfo;
            verifyCall.appId = channelInfo.appId;
            verifyCall.phone = cached.phone;
            verifyCall.session.token = channelInfo.channel;
            // Channels MOBILE_ALT and MOBILE2 use the operator's own login UI through
            // startCmLogin; every other channel opens CtLoginActivity with the cached number.
            if (AuthOperator.MOBILE_ALT.equals(this.prefetchInfo.channel) || AuthOperator.MOBILE2.equals(this.prefetchInfo.channel)) {
                startCmLogin(verifyCall);
                return;
            } else {
                startLoginActivity(this.prefetchInfo.appId, this.prefetchInfo.secret, cached);
                return;
            }
        }
        // No cached entry: the call's config supplies the first CM channel; an empty appId or a
        // missing entry falls through to the 2017 "fetch config failed" report at the end.
        final Configs.ChannelInfo cmInfo = verifyCall.config.loginInfo.getCmInfo(null, true);
        if (cmInfo != null && !TextUtils.isEmpty(cmInfo.appId)) {
            this.prefetchInfo = cmInfo;
            preGetPhoneInfo(cmInfo, verifyCall, new AuthCallback() {
                @Override // cn.jiguang.verifysdk.operator.telecom.AuthCallback
                public void onResult(String channel, String resultData, int what, String operator, int code, String msg, String token, String extra1, String extra2, Bundle bundle) {
                    try {
                        Logger.verbose("UICmAuthHelper", "cm loginAuth preGetPhoneInfo=" + resultData);
                        Logger.debug("UICmAuthHelper", "loginAuth appid: " + cmInfo.appId);
                        verifyCall.session.token = channel;
                        CachedPhone cachedPhone = new CachedPhone("CM");
                        cachedPhone.channel = channel;
                        cachedPhone.channelInfo = UICmAuthHelper.this.prefetchInfo;
                        cachedPhone.setResult("CM", code, msg, token, extra1, extra2);
                        // Every code other than 7000 is a failure: the channel is marked failed
                        // and, when autoChannel is 1, the next CM channel is tried. For example,
                        // if channel A fails with 6006, the pre-login cache is cleared, A is
                        // marked failed, and getCmInfo(null, false) may return B, so prefetch runs
                        // again on B with this same callback.
                        if (7000 != what) {
                            // 6006 triggers clearPreLoginCache even when failover follows.
                            if (6006 == what) {
                                UICmAuthHelper.this.clearPreLoginCache();
                            }
                            Configs.LoginInfo loginInfo = verifyCall.config.loginInfo;
                            loginInfo.markFailed(channel);
                            if (1 == loginInfo.autoChannel) {
                                Configs.ChannelInfo nextCmInfo = verifyCall.config.loginInfo.getCmInfo(null, false);
                                // Failover stops when no further channel exists or getCmInfo
                                // returns the same channel again; the failure is then reported
                                // below.
                                if (nextCmInfo != null && !channel.equals(nextCmInfo.channel)) {
                                    if (verifyCall.done) {
                                        Logger.fatal("UICmAuthHelper", "alreadyDone sendMsg1\uff0ccu loginAuth preGetPhoneInfo=" + resultData);
                                        return;
                                    }
                                    // The failed attempt's result is kept in tokenResponses, so
                                    // the final report lists every channel that was tried.
                                    verifyCall.session.tokenResponses.add(cachedPhone);
                                    UICmAuthHelper.this.prefetchInfo = nextCmInfo;
                                    UICmAuthHelper.this.preGetPhoneInfo(nextCmInfo, verifyCall, this);
                                    return;
                                }
                            }
                        }
                        // The call's timeout is removed only here, after the last answer, so it
                        // stays armed across failover retries.
                        verifyCall.removeMessages(2005);
                        if (verifyCall.done) {
                            Logger.fatal("UICmAuthHelper", "alreadyDone sendMsg\uff0ccm loginAuth preGetPhoneInfo=" + resultData);
                            return;
                        }
                        if (7000 == what) {
                            // A successful prefetch is cached under the SIM identifier, so a later
                            // startAuth can take the cache path; phoneNumber gets the result text.
                            UICmAuthHelper.this.cache.put(identifierDefault, cachedPhone);
                            UICmAuthHelper.this.phoneNumber = cachedPhone.resultMsg;
                            verifyCall.operator = "CM";
                            verifyCall.appId = UICmAuthHelper.this.prefetchInfo.appId;
                            verifyCall.phone = cachedPhone.phone;
                            verifyCall.session.token = UICmAuthHelper.this.prefetchInfo.channel;
                            if (AuthOperator.MOBILE_ALT.equals(UICmAuthHelper.this.prefetchInfo.channel) || AuthOperator.MOBILE2.equals(UICmAuthHelper.this.prefetchInfo.channel)) {
                                UICmAuthHelper.this.startCmLogin(verifyCall);
                                return;
                            } else {
                                UICmAuthHelper.this.startLoginActivity(UICmAuthHelper.this.prefetchInfo.appId, UICmAuthHelper.this.prefetchInfo.secret, cachedPhone);
                                return;
                            }
                        }
                        // Failure path: the error text and result are recorded before the code is
                        // sent.
                        verifyCall.message = cachedPhone.errorMsg;
                        verifyCall.session.tokenResponses.add(cachedPhone);
                        // 7001 is reported as 6001; every other failure code is forwarded
                        // unchanged.
                        if (7001 == what) {
                            what = 6001;
                        }
                        verifyCall.sendMessage(what);
                    } catch (Throwable th) {
                        // Any exception in the prefetch callback ends the call with 6001.
                        Logger.warnWithThrowable("UICmAuthHelper", "cmcc getAccesscode3 e: ", th);
                        verifyCall.sendMessage(6001);
                    }
                }
            });
            return;
        }
        // No usable CM channel in the config: a 2006 entry is recorded in tokenResponses and the
        // call ends with 2017.
        CachedPhone cachedPhone = new CachedPhone("CM");
        cachedPhone.code = 2006;
        cachedPhone.errorMsg = "fetch config failed";
        verifyCall.session.tokenResponses.add(cachedPhone);
        verifyCall.sendMessage(2017);
    }

    @Override // cn.jiguang.verifysdk.operator.CmAuthHelper
    public void setAuthListener(LoginTokenRequester loginTokenRequester) {
    }

    @Override // cn.jiguang.verifysdk.operator.CmAuthHelper
    public void notifyResult(int code) {
        VerifyCall verifyCall = this.verifyCall;
        if (verifyCall != null && !this.loginDone) {
            if (code == 6002) {
                verifyCall.message = "用户取消登录";
            } else if (code == 6003) {
                verifyCall.message = "UI 资源加载异常";
            }
            verifyCall.session.token = "CM";
            verifyCall.operator = "CM";
            CachedPhone cachedPhone = new CachedPhone("CM");
            cachedPhone.setCodeResult("CM", 6010, "用户取消登录", null);
            cachedPhone.channel = "CM";
            this.verifyCall.session.tokenResponses.add(cachedPhone);
            this.verifyCall.sendMessage(code);
        }
        this.verifyCall = null;
        this.verifyListener = null;
    }

    @Override // cn.jiguang.verifysdk.operator.CmAuthHelper
    public void requestToken(boolean needCloseAnim, RequestCallback<String> requestCallback) {
        VerifyCall verifyCall = this.verifyCall;
        if (verifyCall != null && verifyCall.requestType == VerifyCall.RequestType.LoginAuth && !this.loginDone) {
            verifyCall.message = "用户取消登录";
            verifyCall.session.token = "CM";
            verifyCall.operator = "CM";
            CachedPhone cachedPhone = new CachedPhone("CM");
            cachedPhone.setCodeResult("CM", 6010, "用户取消登录", null);
            cachedPhone.channel = "CM";
            this.verifyCall.session.tokenResponses.add(cachedPhone);
            this.verifyCall.sendMessage(6002);
        }
        try {
            // needCloseAnim is passed to finishLoginActivity with the callback; then the SDK's
            // quit command runs.
            LoginViewInspector.finishLoginActivity(Boolean.valueOf(needCloseAnim), requestCallback);
            CmAuthHelper.sdkInstance.handleCommand(AuthOperator.CMD_QUIT_ACTIVITY, null);
            // Reached only when both close steps succeed; if either throws, the exception is
            // logged and verifyCall stays set.
            this.verifyCall = null;
        } catch (Throwable th) {
            Logger.warn("UICmAuthHelper", "cmcc closeLoginAuthView e:" + th);
        }
    }

    @Override // cn.jiguang.verifysdk.operator.CmAuthHelper
    public void clearAuthListener() {
    }

    @Override // cn.jiguang.verifysdk.operator.CmAuthHelper
    public void onPageShown() {
        VerifyCall verifyCall = this.verifyCall;
        if (verifyCall != null) {
            // Auth state 1 is recorded on the call only while one is active.
            verifyCall.setAuthState(1);
        }
    }

    @Override // cn.jiguang.verifysdk.operator.CmAuthHelper
    public void onPageClosed() {
        // Clearing the call here makes the requestToken callback ignore any later operator answer;
        // the startCmLogin callback holds its own reference and checks done instead.
        if (this.verifyCall != null) {
            this.verifyCall = null;
        }
        this.verifyListener = null;
    }

    @Override // cn.jiguang.verifysdk.operator.CmAuthHelper
    public void onLoginClick() {
        // Restarts timing for a new login click: the call is reset, the helper's 2005 timeout is
        // armed with the call's timeoutMs, and the session timer starts; nothing happens without a
        // call or session.
        VerifyCall verifyCall = this.verifyCall;
        if (verifyCall != null && verifyCall.session != null) {
            verifyCall.reset();
            this.timeoutHandler.sendEmptyMessageDelayed(2005, this.verifyCall.timeoutMs);
            this.verifyCall.session.startTimer();
        }
    }

    @Override // cn.jiguang.verifysdk.operator.CmAuthHelper
    public boolean checkChannel(Context context) {
        try {
            if (!CmAuthHelper.hasInstance()) {
                return true;
            }
            return ((Boolean) CmAuthHelper.sdkInstance.handleCommand(AuthOperator.CMD_HAS_ACTIVITY, context)).booleanValue();
        } catch (Throwable th) {
            Logger.errorWithThrowable("UICmAuthHelper", "hasActivityResolves", th);
            return false;
        }
    }

    @Override // cn.jiguang.verifysdk.operator.CmAuthHelper
    public boolean isReady() {
        // True from startAuth until a page-close or result path clears the call.
        return this.verifyCall != null;
    }

    @Override // cn.jiguang.verifysdk.operator.CmAuthHelper
    public void requestToken(VerifyListener verifyListener) {
        this.verifyCall.reset();
        this.timeoutHandler.sendEmptyMessageDelayed(2005, this.verifyCall.timeoutMs);
        this.verifyListener = verifyListener;
        this.verifyCall.session.startTimer();
        AuthCallback authCallback = new AuthCallback() {
            @Override // cn.jiguang.verifysdk.operator.telecom.AuthCallback
            public void onResult(String channel, String resultData, int what, String operator, int code, String msg, String token, String extra1, String extra2, Bundle bundle) {
                try {
                    Logger.verbose("UICmAuthHelper", "cm login channel=" + channel + " ,what=" + what + " ,resultMsg=" + msg + " ,resultData=" + resultData);
                    // The helper timeout is removed first, so it cannot also report 2005 after
                    // this answer.
                    UICmAuthHelper.this.timeoutHandler.removeMessages(2005);
                    // A null call means the page was closed or notifyResult ran, so the answer is
                    // dropped.
                    if (UICmAuthHelper.this.verifyCall == null) {
                        Logger.debug("UICmAuthHelper", "[loginAuth] mVerifyCall == null. when got cm resp. channel=" + channel + " ,what=" + what + " ,resultMsg=" + msg + " ,resultData=" + resultData);
                        return;
                    }
                    if (UICmAuthHelper.this.verifyCall.done) {
                        Logger.debug("UICmAuthHelper", "[loginAuth] is done. when got cm resp. channel=" + channel + " ,what=" + what + " ,resultMsg=" + msg + " ,resultData=" + resultData);
                        return;
                    }
                    UICmAuthHelper.this.verifyCall.session.token = channel;
                    // From here on the cancel paths in notifyResult and requestToken(boolean, ...)
                    // stay silent.
                    UICmAuthHelper.this.loginDone = true;
                    CachedPhone cachedPhone = new CachedPhone("CM");
                    cachedPhone.channel = channel;
                    cachedPhone.setResult("CM", code, msg, token, extra2);
                    String extraInfo = operator;
                    String message = cachedPhone.errorMsg;
                    // On 6000 the operator is reported as "CM" and the message is the result text.
                    // For channel MOBILE3 the SIM's cache entry is replaced with null, so the next
                    // startAuth does not take the cached path for that entry. A 6006 clears the
                    // pre-login cache.
                    if (6000 == what) {
                        extraInfo = "CM";
                        message = cachedPhone.resultMsg;
                        if (AuthOperator.MOBILE3.equals(UICmAuthHelper.this.prefetchInfo.channel)) {
                            UICmAuthHelper.this.cache.put(SimInfoFetcher.getIdentifierDefault(CmAuthHelper.appContext), null);
                        }
                    } else if (6006 == what) {
                        UICmAuthHelper.this.clearPreLoginCache();
                    }
                    if (UICmAuthHelper.this.verifyCall != null) {
                        // This overwrites the token set from the callback channel above with the
                        // prefetch channel.
                        UICmAuthHelper.this.verifyCall.session.token = UICmAuthHelper.this.prefetchInfo.channel;
                        UICmAuthHelper.this.verifyCall.message = message;
                        UICmAuthHelper.this.verifyCall.operator = extraInfo;
                        UICmAuthHelper.this.verifyCall.session.tokenResponses.add(cachedPhone);
                        UICmAuthHelper.this.verifyCall.sendMessage(what);
                    }
                    // The listener gets a fixed (0, "", "", null) answer whatever the result code,
                    // and it is not cleared here.
                    if (UICmAuthHelper.this.verifyListener != null) {
                        UICmAuthHelper.this.verifyListener.onResult(0, "", "", null);
                    }
                } catch (Throwable th) {
                    Logger.warn("UICmAuthHelper", "cmcc loginAuth e: " + th);
                    // An exception is reported as 6001 only if the call is still active.
                    if (UICmAuthHelper.this.verifyCall != null) {
                        UICmAuthHelper.this.verifyCall.sendMessage(6001);
                    }
                }
            }
        };
        // The operator is looked up by the prefetch channel and given its app info and the call's
        // timeout before login; an unregistered channel is logged and ends with 6001.
        AuthOperator authOperator = CmAuthHelper.channelMap.get(this.prefetchInfo.channel);
        Configs.ChannelInfo channelInfo = this.prefetchInfo;
        if (authOperator != null && channelInfo != null) {
            authOperator.setAppInfo(channelInfo.appId, channelInfo.secret, (int) this.verifyCall.timeoutMs, null);
            authOperator.login(authCallback);
            return;
        }
        String channel = "CM";
        // The log falls back to "CM" when no channel info is known.
        if (channelInfo != null) {
            channel = channelInfo.channel;
        }
        Logger.warn("UICmAuthHelper", "cmcc loginAuth no channel: " + channel);
        VerifyCall verifyCall = this.verifyCall;
        if (verifyCall != null) {
            verifyCall.sendMessage(6001);
        }
    }

    /**
     * Login through the operator's own UI. It first checks the environment: checkVerifyEnable
     * fills message.what, which becomes resultArg, and any non-zero result is sent as the call's
     * code and stops here.
     */
    private void startCmLogin(final VerifyCall verifyCall) {
        Message message = new Message();
        int envResult = VerifyManager.getInstance().checkVerifyEnable(CmAuthHelper.appContext, false, message, false);
        verifyCall.resultArg = message.what;
        if (envResult != 0) {
            verifyCall.sendMessage(envResult);
        } else {
            // Entries gathered during prefetch and failover are cleared, so the report holds only
            // this login's result; the call's timeout is removed as well.
            verifyCall.session.tokenResponses.clear();
            verifyCall.removeMessages(2005);
            final AuthOperator authOperator = CmAuthHelper.channelMap.get(this.prefetchInfo.channel);
            // The channel must have a registered operator that supportsUi.
            if (authOperator != null && authOperator.supportsUi()) {
                authOperator.setAppInfo(this.prefetchInfo.appId, this.prefetchInfo.secret, (int) verifyCall.timeoutMs, null);
                authOperator.login(new AuthCallback() {
                    @Override // cn.jiguang.verifysdk.operator.telecom.AuthCallback
                    public void onResult(String channel, String resultData, int what, String operator, int code, String msg, String token, String extra1, String extra2, Bundle bundle) {
                        try {
                            Logger.verbose("UICmAuthHelper", "cm loginAuth channel=" + channel + ",resultMsg=" + msg);
                            Logger.debug("UICmAuthHelper", "login appid: " + UICmAuthHelper.this.prefetchInfo.appId + "channel=" + channel);
                            // This clears the helper's own timeout, while the removeMessages call
                            // above cleared the call's 2005.
                            UICmAuthHelper.this.timeoutHandler.removeMessages(2005);
                            // An answer after the call finished is only logged; the helper's
                            // timeout was already removed above.
                            if (verifyCall.done) {
                                Logger.debug("UICmAuthHelper", "[loginAuth] is done. when got cm resp.  channel=" + channel + ",resultMsg=" + msg);
                                return;
                            }
                            // The answer is accepted, so the cancel paths stay silent from here
                            // on.
                            UICmAuthHelper.this.loginDone = true;
                            CachedPhone cachedPhone = new CachedPhone("CM");
                            cachedPhone.channel = channel;
                            cachedPhone.channelInfo = UICmAuthHelper.this.prefetchInfo;
                            // The bundle's "cm_authtype" value, or "" without a bundle, goes into
                            // the result along with code, token, operator and message.
                            cachedPhone.fillResult(code, token, operator, msg, bundle != null ? bundle.getString("cm_authtype", "") : "");
                            verifyCall.session.tokenResponses.add(cachedPhone);
                            verifyCall.session.token = channel;
                            // In both branches the operator comes from cachedPhone.extra. Only
                            // 6000 sets the message from the result text, 6003 gets the UI
                            // resource message, and 103902 also clears the pre-login cache.
                            if (6000 == what) {
                                verifyCall.message = cachedPhone.resultMsg;
                                verifyCall.operator = cachedPhone.extra;
                            } else {
                                verifyCall.operator = cachedPhone.extra;
                                if (6003 == what) {
                                    verifyCall.message = "UI 资源加载异常";
                                } else if (what == 103902) {
                                    UICmAuthHelper.this.clearPreLoginCache();
                                }
                            }
                            // The code goes out before any page closing; with autoCheck the page
                            // is closed through the operator's quit command and
                            // LoginViewInspector.
                            verifyCall.sendMessage(what);
                            if (verifyCall.autoCheck) {
                                if (authOperator != null) {
                                    authOperator.handleCommand(AuthOperator.CMD_QUIT_ACTIVITY, null);
                                }
                                LoginViewInspector.finishLoginActivity(null, null);
                            }
                            // The login UI is resumed after every accepted answer, whether it
                            // succeeded or failed.
                            LoginViewInspector.resumeLoginUi();
                        } catch (Throwable th) {
                            Logger.warn("UICmAuthHelper", "cmcc loginAuth e:" + th);
                            // An exception while handling the answer ends the call with 6001.
                            verifyCall.sendMessage(6001);
                        }
                    }
                });
            } else {
                // No operator with a login UI is registered for the channel, so 6001 is reported.
                verifyCall.sendMessage(6001);
            }
        }
    }

    /**
     * Opens CtLoginActivity for channels that do not use the operator's UI.
     */
    private void startLoginActivity(String appId, String appSecret, CachedPhone cachedPhone) {
        // Any failure here is logged and reported as 6001.
        try {
            // The call is taken from the field set in startAuth; appId, phone and session token
            // are written to it before the page opens.
            VerifyCall verifyCall = this.verifyCall;
            verifyCall.appId = appId;
            verifyCall.phone = cachedPhone.phone;
            verifyCall.session.token = cachedPhone.channel;
            Intent intent = new Intent();
            // The activity is started from the application context, which Android only allows with
            // FLAG_ACTIVITY_NEW_TASK set.
            intent.setClass(appContext, CtLoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The page gets the number, operator "CM", the channel's appId and secret, and
            // autoFinish taken from the call's autoCheck.
            intent.putExtra("mobile", cachedPhone.phone);
            intent.putExtra("operator", "CM");
            intent.putExtra("appId", appId);
            intent.putExtra("appSecret", appSecret);
            intent.putExtra("autoFinish", this.verifyCall.autoCheck);
            String logo = this.logo;
            // The logo comes from setAppId and is left out when none was given.
            if (logo != null) {
                intent.putExtra("logo", logo);
            }
            appContext.startActivity(intent);
        } catch (Throwable th) {
            Logger.error("UICmAuthHelper", "CM startLoginActivity failed:" + th);
            this.verifyCall.sendMessage(6001);
        }
    }
}
