/*
 * Runs the telecom authorization-page flow for one VerifyCall. getToken takes a pre-login result
 * for the current SIM from the cache, or from preGetPhoneInfo using channel info from the login
 * config, moving to another channel on failure when autoChannel is 1; on success it caches the
 * result and starts CtLoginActivity. requestToken(VerifyListener) later reads that cache entry and
 * reports 6000 or 6006. The session field is the shared state: getToken sets it, while
 * onPageClosed and notifyResult clear it under lock, and isReady checks it. startLogin is a
 * separate path that passes the given credentials to sdkInstance.getToken and forwards its result
 * code. Outcomes reach the caller as session.sendMessage codes plus records added to
 * session.session.tokenResponses.
 */
package cn.jiguang.verifysdk.facade;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jiguang.verifysdk.CtLoginActivity;
import cn.jiguang.verifysdk.LoginTokenRequester;
import cn.jiguang.verifysdk.api.RequestCallback;
import cn.jiguang.verifysdk.api.VerifyListener;
import cn.jiguang.verifysdk.config.CachedPhone;
import cn.jiguang.verifysdk.config.Configs;
import cn.jiguang.verifysdk.config.VerifyCall;
import cn.jiguang.verifysdk.operator.CtAuthHelper;
import cn.jiguang.verifysdk.operator.telecom.AuthCallback;
import cn.jiguang.verifysdk.test.TestLog;
import cn.jiguang.verifysdk.util.AndroidUtils;
import cn.jiguang.verifysdk.util.Logger;
import cn.jiguang.verifysdk.util.SimInfoFetcher;

import java.lang.ref.WeakReference;

/**
 * 电信授权页流程：预取号、拉起授权页并获取登录 token
 */
public class CtUiAuthHelper extends CtAuthHelper {

    /**
     * Stored by requestToken and cleared together with the session by onPageClosed and
     * notifyResult.
     */
    private VerifyListener verifyListener;

    /**
     * The call in progress, set by getToken. Methods that read it outside the lock copy it to a
     * local first, so a single null check covers all their later uses.
     */
    private VerifyCall session;

    // 电信登录元素
    private Configs.ChannelInfo preLoginResult;

    //获取token结果回调
    private WeakReference<LoginTokenRequester> callbackRef;
    /**
     * Only reset here, in getToken, and only read by notifyResult, which skips its cancel
     * report while this is true.
     */
    private boolean resultSent = false;

    /**
     * onPageClosed and notifyResult hold this lock so the session and listener are cleared
     * together and a cancel report cannot overlap a page close.
     */
    private final Object lock = new Object();

    /**
     * getToken must run before requestToken(VerifyListener), because that method reads the
     * appContext that getToken assigns.
     */
    public CtUiAuthHelper(Context context) {
        super(context);
    }

    /**
     * Stores the app id, phone and channel on the session before launching, so they are set even
     * if the launch fails. A failure here is logged and ends the session with 6001.
     */
    private void startLoginActivity(Context context, final String mAppid, String appSecret, final CachedPhone result) {
        try {
            session.appId = mAppid;
            session.phone = result.phone;
            // session.session.token holds the channel name here, as it does everywhere else in
            // this class.
            session.session.token = result.channel;
            Intent mIntent = new Intent();
            mIntent.setClass(context, CtLoginActivity.class);
            // startActivity from a Context that is not an Activity, such as the application
            // context, needs FLAG_ACTIVITY_NEW_TASK.
            mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mIntent.putExtra("mobile", result.phone);
            mIntent.putExtra("operator", result.carrier);
            mIntent.putExtra("appId", mAppid);
            // accessCode carries the entry's message field, the same field that requestToken later
            // treats as the success marker.
            mIntent.putExtra("accessCode", result.message);
            mIntent.putExtra("appSecret", appSecret);
            mIntent.putExtra("autoFinish", session.autoCheck);

            // Set through setAppId. The extra is left out when the value is null.
            String logo = this.logoUrl;
            if (logo != null) {
                mIntent.putExtra("logo", logo);
            }

            context.startActivity(mIntent);
        } catch (Throwable e) {
            Logger.error("UICtAuthHelper", "CT startLoginActivity failed:" + e);
            session.sendMessage(6001);
        }
    }

    @Override
    public void getToken(final Context context, final VerifyCall session) {
        // appContext and the session are recorded, and resultSent is reset, before any branch, so
        // requestToken, isReady and notifyResult all see this call even when it ends early.
        appContext = context;
        Logger.debug("UICtAuthHelper", "CT start loginAuth");
        resultSent = false;
        this.session = session;
        // The SIM identifier keys the cache. requestToken looks up the same key, so both calls
        // must see the same default SIM.
        String id = SimInfoFetcher.getIdentifierDefault(context);
        CachedPhone result = cache.get(id);
        if (result != null && cache.isValid(result)) {
            // A pending 2005 is removed first. If the session has already finished, the cache is
            // dropped and 2005 is posted, so the call still ends with that code.
            session.removeMessages(2005);
            if (session.done) {
                cache.clear();
                session.sendMessage(2005);
                return;
            }
            Configs.ChannelInfo ch = result.channelInfo;
            // A cached entry is used only if its channel info has an appId. Otherwise it is
            // discarded and the call ends with 2021.
            if (ch != null && !TextUtils.isEmpty(ch.appId)) {
                preLoginResult = ch;
                TestLog.logTrace(3002, "预取号使用的是缓存", "CT", preLoginResult.channel);
                startLoginActivity(context, ch.appId, ch.secret, result);
                return;
            } else {
                cache.clear();
                session.sendMessage(2021);
                return;
            }
        }
        // Without a usable cache entry, channel info comes from the login config. A null or
        // appId-less result records a 2006 'fetch config failed' response and ends with 2017.
        final Configs.ChannelInfo ctInfo = session.config.loginInfo.getCtInfo(null, true);
        if (ctInfo == null || TextUtils.isEmpty(ctInfo.appId)) {
            CachedPhone r = new CachedPhone("CT");
            r.code = 2006;
            r.errorMsg = "fetch config failed";
            session.session.tokenResponses.add(r);
            session.sendMessage(2017);
            return;
        }

        // preLoginResult tracks the channel currently being tried. The callback moves it on
        // failover and reads its credentials when launching the page.
        preLoginResult = ctInfo;
        // The callback passes itself on a retry, so it can run once for each channel tried.
        preGetPhoneInfo(context, ctInfo, session, new AuthCallback() {
            @Override
            public void onResult(String channel, String resultData, int what, String operator, int resultCode, String resultMsg, String token, String extra1, String extra2, Bundle jsonData) {
                try {
                    session.removeMessages(2005);
                    Logger.verbose("UICtAuthHelper", "ct loginAuth prelogin get result:" + resultData);
                    Logger.verbose("UICtAuthHelper", "ct loginAuth prelogin get channel:" + channel);
                    Logger.debug("UICtAuthHelper", "loginAuth appid: " + ctInfo.appId);
                    // A result that arrives after the session has finished is only logged. Nothing
                    // is cached or sent.
                    if (session.done) {
                        Logger.fatal("UICtAuthHelper", "alreadyDone sendMsg，ct loginAuth prelogin get result:" + resultData + ",resultMsg:" + resultMsg);
                        return;
                    }

                    session.session.token = channel;
                    CachedPhone r = new CachedPhone("CT");
                    r.channel = channel;
                    r.channelInfo = preLoginResult;

                    String gwAuth = null;
                    // jsonData may be null, in which case gwAuth stays null.
                    if (jsonData != null) {
                        gwAuth = jsonData.getString("ct2_gwAuth");
                    }
                    r.setResult("CT", resultCode, resultMsg, token, extra1, operator, gwAuth);
                    // 7000 is the only success code. Any other code marks this channel failed, and
                    // 6006 also clears the pre-login cache.
                    if (7000 != what) {
                        if (6006 == what) {
                            clearPreLoginCache();
                        }
                        Logger.verbose("UICtAuthHelper", "ct loginAuth fail:");
                        session.config.loginInfo.markFailed(channel);
                        // With autoChannel 1, getCtInfo(null, false) picks another channel.
                        // Example: channel A fails and B is returned, so A's record is kept,
                        // preLoginResult becomes B, B is retried and nothing is sent yet. If A is
                        // returned again, control falls through and the failure is reported.
                        if (1 == session.config.loginInfo.autoChannel) {
                            //如果自动切换，选下一个接口
                            Configs.ChannelInfo change = session.config.loginInfo.getCtInfo(null, false);
                            // A null change throws here, and the catch block sends 6001.
                            Logger.verbose("UICtAuthHelper", "ct loginAuth autoChange :" + change.toString());
                            if (!channel.equals(change.channel)) {
                                if (session.done) {
                                    Logger.fatal("UICtAuthHelper", "alreadyDone sendMsg1，ct preGetPhoneInfo channel=" + channel + " ,what=" + what + " ,resultMsg=" + resultMsg + " ,resultData=" + resultData);
                                    return;
                                }
                                preLoginResult = change;
                                session.session.tokenResponses.add(r);
                                preGetPhoneInfo(context, change, session, this);
                                return;
                            }

                        }
                    }
                    if (7000 == what) {
                        // On success the entry is cached under the SIM id for requestToken, then
                        // the page is launched with the current channel's appId and secret.
                        cache.put(id, r);
                        session.operator = r.carrier;
                        startLoginActivity(context, preLoginResult.appId, preLoginResult.secret, r);
                    } else {
                        session.session.tokenResponses.add(r);
                        session.message = resultMsg;
                        // Example: 7001 is sent as 6001, while 6006 or any other failure code is
                        // sent unchanged, after its record and resultMsg are stored.
                        if (7001 == what) {
                            what = 6001;
                        }
                        session.sendMessage(what);
                    }
                } catch (Throwable e) {
                    Logger.warn("UICtAuthHelper", "ct loginAuth prelogin e: " + e);
                    // Any exception while handling a pre-login result ends the call with 6001.
                    session.sendMessage(6001);
                }
            }
        });
    }

    @Override
    public void requestToken(VerifyListener verifyListener) {

        try {

            String id = SimInfoFetcher.getIdentifierDefault(appContext);
            // A null session means the page was closed or notifyResult already ran. Nothing is
            // sent then, but the listener is still called and the cache is cleared.
            VerifyCall session = this.session;
            if (session != null) {
                session.reset();

                // Expects the entry cached by getToken for the same SIM. A non-empty message
                // means success (6000); otherwise 6006 is sent.
                CachedPhone result = cache.get(id);
                session.session.startTimer();
                // If no entry exists for this SIM, this dereference throws and the catch block
                // sends 6001.
                Logger.debug("UICtAuthHelper", "login appid: " + result.channelInfo.appId + "channel=" + result.channel);
                if (!TextUtils.isEmpty(result.message)) {
                    session.session.tokenResponses.add(result);
                    session.message = result.message;
                    session.gwAuth = result.sessionId;
                    session.operator = result.carrier;
                    session.session.token = result.channel;
                    // The entry's message, sessionId, carrier and channel are copied onto the
                    // session before 6000 is posted.
                    session.sendMessage(6000);
                } else {
                    Logger.warn("UICtAuthHelper", "ct login e . prelogin result invalid . " + result);
                    session.sendMessage(6006);
                }

            } else {
                Logger.error("UICtAuthHelper", "ct login . verifyCall is null . give up to login");
            }

            // The listener always receives code 0 with empty strings, whether 6000 or 6006 was
            // queued just before.
            this.verifyListener = verifyListener;
            if (verifyListener != null) {
                verifyListener.onResult(0, "", "", null);
            }

            // Runs after both the 6000 and the 6006 paths.
            clearPreLoginCache();

        } catch (Throwable e) {
            Logger.warn("UICtAuthHelper", "ct login e: " + e);
            VerifyCall c = this.session;
            if (c != null) {
                c.sendMessage(6001);
            }
        }
    }

    @Override
    public void requestToken(boolean needCloseAnim, RequestCallback<String> callback) {
        // Asks the live page to dismiss itself and passes callback on, then drops the reference.
        // If the page was never set or has been collected, nothing happens and callback is never
        // invoked.
        WeakReference<LoginTokenRequester> tmp = this.callbackRef;
        if (tmp != null && tmp.get() != null) {
            this.callbackRef.get().dismissPage(needCloseAnim, callback);
            clearAuthListener();
        }
    }

    @Override
    public void setAuthListener(LoginTokenRequester callback) {
        // Held weakly, so this helper does not keep the requester reachable. The caller must keep
        // its own strong reference.
        this.callbackRef = new WeakReference<>(callback);
    }

    @Override
    public void clearAuthListener() {
        // Clears the reference and nulls the field, so a later requestToken(boolean, ...) does
        // nothing.
        WeakReference<LoginTokenRequester> tmp = callbackRef;
        if (tmp != null) {
            tmp.clear();
            callbackRef = null;
        }
    }

    @Override
    public void onPageShown() {
        VerifyCall session = this.session;
        if (session != null) {
            // Marks the page as shown with state 1. This is skipped if the session was already
            // dropped.
            session.setAuthState(1);
        }
    }

    @Override
    public void onPageClosed() {
        // Drops the session without sending any message, so isReady turns false and notifyResult
        // will report nothing.
        synchronized (lock) {
            if (session != null) {
                // 页面关闭，不需要执行其他内容
                session = null;
            }
            verifyListener = null;
        }
    }

    @Override
    public void onLoginClick() {

    }

    @Override
    public void notifyResult(int pageType) {
        synchronized (lock) {
            VerifyCall vcall = session;
            if (vcall != null) {

                // Records a 6010 cancel response and sends pageType as the session message. Only
                // 6002 and 6003 replace the message text. This relies on preLoginResult having
                // been set by getToken.
                if (!resultSent) {
                    if (pageType == 6002) {
                        vcall.message = "用户取消登录";
                    } else if (pageType == 6003) {
                        vcall.message = "UI 资源加载异常";
                    }
                    // Example: pageType 6002 records a 6010 response under the current channel,
                    // sets the message to the cancel text and posts 6002. Any other value is
                    // posted as is, with the earlier message kept.
                    vcall.session.token = preLoginResult.channel;
                    vcall.operator = "CT";
                    CachedPhone cache = new CachedPhone("CT");
                    cache.setCodeResult("CT", 6010, "用户取消登录", null);
                    cache.channel = preLoginResult.channel;
                    // Using the field here is equivalent to using vcall, because both reads happen
                    // under the same lock.
                    session.session.tokenResponses.add(cache);
                    session.sendMessage(pageType);
                }
            }
            // Cleared in every case, so a second call, or a call after onPageClosed, sends
            // nothing.
            session = null;
            verifyListener = null;
        }
    }

    /**
     * Set by setAppId and sent to CtLoginActivity as the logo extra when it is not null.
     */
    private String logoUrl;

    @Override
    public void setAppId(String logo) {
        this.logoUrl = logo;
    }

    @Override
    public void startLogin(final Context context, final String mAppid, String appSecret, final VerifyCall session) {
        try {
            // An empty appId or secret records a 2006 response on channel CT2 and ends with 2017,
            // without calling the SDK.
            if (TextUtils.isEmpty(mAppid) || TextUtils.isEmpty(appSecret)) {
                CachedPhone r = new CachedPhone("CT");
                r.channel = "CT2";
                r.code = 2006;
                r.errorMsg = "fetch config failed";
                session.session.token = "CT2";
                session.session.tokenResponses.add(r);
                session.sendMessage(2017);
                return;

            }
            Logger.debug("UICtAuthHelper", "start ct getToken");
            TestLog.logError(4001, "getToken调用", "CT", "CT2");
            // The cast to int truncates timeoutMs. Values above Integer.MAX_VALUE wrap around.
            sdkInstance.updateAppInfo(mAppid, appSecret, (int) session.timeoutMs, null);
            sdkInstance.getToken(new AuthCallback() {
                @Override
                public void onResult(String channel, String resultData, int what, String operator, int resultCode, String resultMsg, String token, String extra1, String extra2, Bundle jsonData) {
                    try {
                        // Late results are only logged. Every other result is recorded and
                        // forwarded with its own code.
                        session.removeMessages(2005);
                        Logger.debug("UICtAuthHelper", "ct getToken what=" + what + " token=" + token + " message=" + resultMsg + " op=" + operator);
                        if (session.done) {
                            Logger.warn("UICtAuthHelper", "alreadyDone sendMsg，ct getToken what=" + what + " token=" + token + " message=" + resultMsg + " op=" + operator);
                            return;
                        }
                        session.session.token = channel;
                        CachedPhone r = new CachedPhone("CT");
                        r.channel = channel;
                        r.setResult(resultCode, token, resultMsg, operator);
                        session.session.tokenResponses.add(r);
                        // 2000 copies the record's message and carrier. 6006 clears the pre-login
                        // cache and leaves them unchanged. Any other code copies the carrier and
                        // resultMsg.
                        if (2000 == what) {
                            session.message = r.message;
                            session.operator = r.carrier;
                        } else {
                            if (6006 == what) {
                                clearPreLoginCache();
                            } else {
                                session.operator = r.carrier;
                                session.message = resultMsg;
                            }
                        }
                        session.sendMessage(what);
                    } catch (Throwable e) {
                        Logger.warn("UICtAuthHelper", "ct getToken e:" + e + " what=" + what + " msg=" + token);
                        // An exception while handling the callback ends the call with 2001.
                        session.sendMessage(2001);
                    }
                }
            });
        } catch (Throwable e) {
            Logger.warn("UICtAuthHelper", "ct getToken e:" + e);
            // An exception before the callback is registered records a CT2 response holding the
            // exception text and ends with 2001.
            CachedPhone r = new CachedPhone("CT");
            r.channel = "CT2";
            r.errorMsg = e.toString();
            session.session.token = "CT2";
            session.session.tokenResponses.add(r);
            session.sendMessage(2001);
        }
    }

    @Override
    public boolean isReady() {
        // True from getToken until the page is closed or notifyResult runs.
        return session != null;
    }

    @Override
    public boolean isLocalReady(Context context) {
        // Returns true without any check when hasInstance() is false. Otherwise CtLoginActivity
        // must resolve from the manifest, and any exception counts as not ready.
        try {
            if (!hasInstance()) {
                return true;
            }
            // 清单中未声明授权页 Activity
            if (!AndroidUtils.hasActivityResolved(context, CtLoginActivity.class)) {
                Logger.error("UICtAuthHelper", "AndroidManifest.xml missing required activity: " + CtLoginActivity.class.getCanonicalName());
                return false;
            }
        } catch (Throwable e) {
            Logger.errorWithThrowable("UICtAuthHelper", "hasActivityResolves", e);
            return false;
        }
        return true;
    }

}
