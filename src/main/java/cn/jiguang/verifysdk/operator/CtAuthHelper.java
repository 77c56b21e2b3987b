/*
 * Holds one lazily built helper for a phone-number prefetch SDK and runs the prefetch flow through
 * it. getInstance first requires at least one of three channels to be enabled, then, under a class
 * lock, creates the SDK operator, registers it by type in the shared static name list and map, and
 * builds the concrete helper through the Factory set earlier. preGetPhoneInfo answers from a cache
 * keyed by SIM identifier when an entry is valid; otherwise it passes the verify gate, resolves
 * channel config and calls the operator registered for that channel. The callback records every
 * outcome in the session and, when auto channel switching is on, moves a failed attempt onto the
 * next channel. Subclasses supply readiness, login and token logic.
 */
package cn.jiguang.verifysdk.operator;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import cn.jiguang.verifysdk.api.VerifyListener;
import cn.jiguang.verifysdk.config.CachedPhone;
import cn.jiguang.verifysdk.config.Configs;
import cn.jiguang.verifysdk.config.VerifyCall;
import cn.jiguang.verifysdk.impl.VerifyManager;
import cn.jiguang.verifysdk.operator.telecom.AuthCallback;
import cn.jiguang.verifysdk.operator.telecom.AuthOperator;
import cn.jiguang.verifysdk.operator.ct.auth.CtAuthImpl;
import cn.jiguang.verifysdk.test.TestLog;
import cn.jiguang.verifysdk.util.Logger;
import cn.jiguang.verifysdk.util.SimInfoFetcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class CtAuthHelper implements AuthPageController {
    /**
     * Volatile so the unlocked null check in getInstance sees a fully built helper; it stays null
     * until a factory build succeeds.
     */
    private static volatile CtAuthHelper instance;
    /**
     * Must be set before the first getInstance call that registers an operator, because it is
     * dereferenced there without a check.
     */
    private static Factory factory;

    /**
     * Shared by all helpers and filled only inside the locked init block; keys of sdkMap are
     * operator types, which preGetPhoneInfo later matches against a config channel name.
     */
    private static ArrayList<String> sdkNames = new ArrayList<>(2);
    private static Map<String, AuthOperator> sdkMap = new HashMap<>(2);
    /**
     * The first operator registered during init.
     */
    protected static AuthOperator sdkInstance;
    public Context appContext;

    /**
     * Entries are keyed by the value of SimInfoFetcher.getIdentifierDefault, so each SIM has its
     * own cached result.
     */
    public CacheStore<CachedPhone> cache = new LoginTimeoutProvider();

    /**
     * Keeps the application context, not the one passed in; a null context leaves appContext null.
     */
    public CtAuthHelper(Context context) {
        if (context != null) {
            appContext = context.getApplicationContext();
        }
    }

    public static void setFactory(Factory factory) {
        CtAuthHelper.factory = factory;
    }

    /**
     * Returns true when no helper can be built, because no channel is enabled or init failed;
     * otherwise the subclass decides.
     */
    public static boolean checkLocalAvailable(Context context) {
        CtAuthHelper helper = CtAuthHelper.getInstance(context);
        if (helper == null) {
            return true;
        } else {
            return helper.isLocalReady(context);
        }
    }

    public static boolean hasInstance() {
        return instance != null;
    }

    public static CtAuthHelper getInstance(Context context) {
        // Returns null before taking the lock when none of the three channels is enabled, so no
        // SDK creation is attempted.
        if (!AuthHelperManager.isChannelAvailable(AuthOperator.TELECOM2) &&
                !AuthHelperManager.isChannelAvailable(AuthOperator.TELECOM3) &&
                !AuthHelperManager.isChannelAvailable(AuthOperator.TELECOM4)) {
            Logger.verbose("CtAuthHelper", "isSupportLoacl CT false");
            return null;
        }

        if (instance == null) {
            synchronized (CtAuthHelper.class) {
                if (CtAuthHelper.instance == null) {
                    // Names left by an earlier attempt that built no instance are not added twice.
                    sdkNames.clear();
                    try {
                        try {
                            // Any Throwable from create is caught just below, leaving the list
                            // empty so the else branch logs and instance stays null.
                            AuthOperator aot = CtAuthImpl.create(context);
                            if (aot != null) {
                                String type = aot.getType();
                                sdkNames.add(type);
                                sdkMap.put(type, aot);
                            }
                        } catch (Throwable t) {
                            Logger.debug("CtAuthHelper", t.getLocalizedMessage() + ": ct2 instance exception");
                        }

                        // The helper is built only when at least one operator was registered;
                        // sdkInstance is picked first so the new helper can see it.
                        if (sdkNames.size() > 0) {
                            sdkInstance = sdkMap.get(sdkNames.get(0));
                            CtAuthHelper.instance = factory.create(context);
                        } else {
                            Logger.verbose("CtAuthHelper", "init Did not find ctcc sdk all");
                        }
                    } catch (NoClassDefFoundError e) {
                        Logger.debug("CtAuthHelper", "init Did not find ctcc sdk");
                    } catch (Throwable e) {
                        Logger.warnWithThrowable("CtAuthHelper", "init ctcc sdk failed:", e);
                    }
                }
            }
        }
   
        return CtAuthHelper.instance;
    }

    public abstract boolean isLocalReady(Context context);


    /**
     * An entry that exists but fails cache.isValid counts as absent.
     */
    public boolean hasCachedPhone() {
        String sim = SimInfoFetcher.getIdentifierDefault(appContext);
        CachedPhone phone = cache.get(sim);
        return phone != null && cache.isValid(phone);
    }

    /**
     * Hands out the shared static list itself, so later init attempts change what the caller
     * holds.
     */
    public List<String> getSdkNames() {
        return sdkNames;
    }


    public abstract void startLogin(Context context, String sdkAppId, String appkey, VerifyCall call);

    public abstract void getToken(Context context, VerifyCall call);

    public abstract boolean isReady();

    public abstract void requestToken(VerifyListener listener);

    public abstract void setAppId(String sdkAppId);

    /**
     * Cache first, then verify gate, config and SDK call. Retries pass the same context back in
     * and no callback, so each attempt's callback holds its own channel info.
     */
    public void preGetPhoneInfo(final Context context, Configs.ChannelInfo modelCtInfo, VerifyCall response, AuthCallback callback) {
        
        Logger.debug("CtAuthHelper", "CT start preGetPhoneInfo");
        // Computed once and captured by the callback, so a later cache.put stores the result under
        // the SIM identifier read at call time.
        String sim = SimInfoFetcher.getIdentifierDefault(context);
        CachedPhone cachedPhone = cache.get(sim);
   
        // A valid cache hit skips the gate and the SDK entirely: the response is filled from the
        // entry, the entry is appended to tokenResponses, and 7000 is sent.
        if (cachedPhone != null && cache.isValid(cachedPhone)) {
            TestLog.logTrace(3002, "预取号使用的是缓存", "CT", cachedPhone.channel);
            response.phone = cachedPhone.userId;
            response.operator = "CT";
            response.session.token = cachedPhone.channel;
            response.session.tokenResponses.add(cachedPhone);
            response.sendMessage(7000);
            return;
        }

        final Message message = new Message();
        // checkVerifyEnable fills message; its what is kept as resultArg even when the gate
        // passes, and any nonzero return is sent as is and ends the call.
        int ret = VerifyManager.getInstance().checkVerifyEnable(context, false, message, false);
        response.resultArg = message.what;
        if (ret != 0) {
            response.sendMessage(ret);
            return;
        }

        // Only the first call normally arrives here with null; retries from the callback pass the
        // next channel's info explicitly.
        if (modelCtInfo == null) {
            modelCtInfo = response.config.loginInfo.getCtInfo(null, true);
        }
        // Missing config or an empty appId records a CT entry with code 2006 and sends 2017,
        // without touching the SDK.
        if (modelCtInfo == null || TextUtils.isEmpty(modelCtInfo.appId)) {
            CachedPhone result = new CachedPhone("CT");
            result.code = 2006;
            result.errorMsg = "fetch config failed";
            response.session.tokenResponses.add(result);
            response.sendMessage(2017);
            return;
        }

        // A copy is taken because modelCtInfo is reassigned above, and an anonymous class may only
        // capture effectively final locals.
        if (callback == null) {
            final Configs.ChannelInfo finalModelCtInfo = modelCtInfo;
            callback = new AuthCallback() {
                @Override
                public void onResult(final String channel, final String resultData, final int what, String extraData, int code, final String resultMsg, String extraInfo, String token, String gwAuth, Bundle parcel) {

                    try {
                        // Drops any pending 2005 message before handling the outcome.
                        response.removeMessages(2005);
                        Logger.verbose("CtAuthHelper", "ct prelogin get result:" + resultData);
                        Logger.verbose("CtAuthHelper", "ct prelogin get channel:" + channel);
                        Logger.verbose("CtAuthHelper", "ct prelogin get what:" + what);
                        Logger.verbose("CtAuthHelper", "ct prelogin get resultMsg:" + resultMsg);
                        Logger.debug("CtAuthHelper", "prelogin appid: " + finalModelCtInfo.appId);

                        // An outcome arriving after the response is finished is logged and
                        // ignored.
                        if (response.done) {
                            Logger.fatal("CtAuthHelper", "alreadyDone sendMsg，ct prelogin get result:" + resultData + "，resultMsg:" + resultMsg);
                            return;
                        }

                        response.session.token = channel;

                        CachedPhone result = new CachedPhone("CT");
                        result.channelInfo = finalModelCtInfo;
                        result.channel = channel;

                        String gwAuth1 = null;
                        // The value handed to setResult is read from the parcel under ct2_gwAuth;
                        // a null parcel leaves it null.
                        if (parcel != null)
                            gwAuth1 = parcel.getString("ct2_gwAuth");

                        result.setResult("CT", code, resultMsg, extraInfo, token, extraData, gwAuth1);

                        // Every what other than 7000 marks this channel failed; 6006 also empties
                        // the whole prefetch cache first.
                        if (7000 != what) {
                            if (6006 == what)
                                CtAuthHelper.this.clearPreLoginCache();
                            response.config.loginInfo.markFailed(channel);
                            // with auto channel switching, retry on the next configured channel
                            if (1 == response.config.loginInfo.autoChannel) {
                                // Asked after markFailed, so the config can skip this channel.
                                // Example: channel A fails with 6006, autoChannel is 1 and B is
                                // returned; the cache is cleared, A's result appended, the token
                                // set to B and preGetPhoneInfo rerun for B with a fresh callback.
                                Configs.ChannelInfo nextInfo = response.config.loginInfo.getCtInfo(null, false);
                                if (nextInfo != null && !channel.equals(nextInfo.channel)) {
                                    if (response.done) {
                                        Logger.fatal("CtAuthHelper", "alreadyDone sendMsg1，cu preGetPhoneInfo channel=" + channel + " ,what=" + what + " ,resultMsg=" + resultMsg + " ,resultData=" + resultData);
                                        return;
                                    } else {
                                        response.session.tokenResponses.add(result);
                                        response.session.token = nextInfo.channel;
                                        CtAuthHelper.this.preGetPhoneInfo(context, nextInfo, response, null);
                                        return;
                                    }
                                }
                                Logger.verbose("CtAuthHelper", "ct preGetPhoneInfo ctInfo no!");
                            } else {
                                Logger.verbose("CtAuthHelper", "ct preGetPhoneInfo autoChannel != 1");
                            }
                        }
                        // Reached once per final outcome, either 7000 or a failure with no
                        // different next channel.
                        response.session.tokenResponses.add(result);

                        if (7000 == what) {
                            // Only what 7000 stores the result in the cache and fills phone and
                            // operator.
                            cache.put(sim, result);
                            response.phone = result.userId;
                            response.operator = result.operator;
                        } else {
                            response.message = resultMsg;
                        }
                        response.sendMessage(what);
                    } catch (Throwable t) {
                        Logger.warn("CtAuthHelper", "ct prelogin e: " + t);
                        response.sendMessage(7001);
                    }
                }
            };
        }

        String channel = modelCtInfo.channel;
        // Looked up by the channel name from config, which must equal an operator type registered
        // in getInstance.
        AuthOperator aot = sdkMap.get(channel);
        Logger.debug("CtAuthHelper", "config info :" + modelCtInfo);
        Logger.debug("CtAuthHelper", "CT SIZE:" + sdkMap.size());
        TestLog.logTrace(3003, "预取号调用", "CT", channel);
        // timeoutMs is narrowed to int before being passed to the SDK.
        aot.setAppInfo(modelCtInfo.appId, modelCtInfo.secret, (int) response.timeoutMs, null);
        aot.preGetPhoneInfo(callback);
    }

    @Override
    public void clearPreLoginCache() {
        // Empties the cache for every SIM, not only the current one.
        cache.clear();
        TestLog.logTrace(3004, "清除预取号缓存", "CT");
    }

    /**
     * Builds the concrete subclass; getInstance calls it at most once per successful init, under
     * the class lock.
     */
    public interface Factory {
        CtAuthHelper create(Context context);
    }
}
