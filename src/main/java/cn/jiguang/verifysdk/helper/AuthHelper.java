/*
 * Holds the single CM carrier helper built around a loaded channel, and fetches the phone number
 * ahead of login through it. create checks that the channel is supported, loads a ChannelHelper
 * with the application context, and has the factory from setHelperFactory build the subclass,
 * which keeps that channel. preGetPhoneInfo answers from the pre-login cache for the current
 * operator, or else calls the channel and stores a successful result back into that cache.
 * onComplete clears both that cache and the channel's own cache. Subclasses supply loginAuth and
 * onChannelSelected.
 */
package cn.jiguang.verifysdk.helper;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jiguang.verifysdk.helper.channel.ChannelCallback;
import cn.jiguang.verifysdk.helper.channel.ChannelHelper;
import cn.jiguang.verifysdk.helper.channel.cm.loader.ChannelLoader;
import cn.jiguang.verifysdk.impl.AuthImpl;
import cn.jiguang.verifysdk.model.LoginSession;
import cn.jiguang.verifysdk.model.PreLoginResult;
import cn.jiguang.verifysdk.test.TestReporter;
import cn.jiguang.verifysdk.util.Logger;
import cn.jiguang.verifysdk.util.OperatorUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public abstract class AuthHelper implements AuthCallback {

    /**
     * Application context taken in create; preGetPhoneInfo reads it for the operator key and the
     * precondition check.
     */
    public static Context appContext;


    private static AuthHelper instance;
    private static HelperFactory factory;
    /**
     * Static and shared by every AuthHelper; create adds the loaded channel's name when it keeps a
     * new instance.
     */
    private static ArrayList<String> channelNames = new ArrayList<String>(1);
    protected ChannelHelper channel;

    /**
     * Pre-login results keyed by operator key; entries age out after the time PreGetCacheExpiry
     * reads from config.
     */
    public ExpiringCache<PreLoginResult> cache = new PreGetCacheExpiry();


    public static void setHelperFactory(HelperFactory helperFactory) {
        factory = helperFactory;
    }


    /**
     * Returns null when the channel is not supported or no channel could be loaded; in the latter
     * case instance stays null, so a later call tries again. Load failures, including
     * NoClassDefFoundError for a missing carrier class, are logged, not thrown.
     */
    public static AuthHelper create(Context context) {
        if (!AuthHelperManager.isChannelSupported(ChannelHelper.CM_CHANNEL)) {
            Logger.info("CmAuthHelper", "isSupportLoacl CM false ");
            return null;
        }
        // The second check inside the lock stops a caller that waited on the lock from building
        // another helper.
        if (instance == null) {
            synchronized (AuthHelper.class) {
                if (instance == null) {
                    try {
                        // With a null context, appContext keeps its earlier value, which may
                        // itself be null.
                        if (null != context) {
                            appContext = context.getApplicationContext();
                        }
                        ChannelHelper channelHelper = ChannelLoader.load(appContext);

                        // When no channel loads, no instance is stored and create returns null.
                        if (null != channelHelper) {
                            // The factory must be set through setHelperFactory first. If it is not, the
                            // resulting exception is caught below and no instance is kept.
                            AuthHelper helper = factory.createHelper(context);
                            helper.channel = channelHelper;
                            channelNames.add(channelHelper.getName());
                            instance = helper;
                        }
                    } catch (NoClassDefFoundError e) {
                        Logger.debug("CmAuthHelper", "init Did not find cmcc sdk");
                    } catch (Throwable e) {
                        Logger.info("CmAuthHelper", "init cmcc sdk failed:", e);
                    }
                }
            }
        }
        return instance;
    }

    public List<String> getChannelNames() {
        return channelNames;
    }

    public void setPreGetCache(boolean enable) {
        if (channel != null)
            channel.invoke(ChannelHelper.SET_PRE_GET_CACHE, enable);
    }

    /**
     * The cache flag decides whether a valid cached result may answer at once. Example: with cache
     * true and a valid entry for the operator key, the session takes that entry and completes with
     * 7000 without any channel call. With cache true but no valid entry, onComplete first clears
     * both caches, and then a fresh request is made.
     */
    public void preGetPhoneInfo(boolean cache, String appId, String appKey, final LoginSession session, ChannelCallback channelCallback) {
        Logger.debug("CmAuthHelper", "CM start preGetPhoneInfo");
        TestReporter.report(3001, "预取号是否用缓存", "CM", cache);

        final String operatorKey = OperatorUtils.getOperatorKey(appContext);
        PreLoginResult result = this.cache.get(operatorKey);
        if (cache && null != result && this.cache.isValid(result)) {
            TestReporter.report(3002, "预取号使用的是缓存", "CM", result.channel);
            session.tokenTimeout = result.tokenTimeout;
            session.operator = "CM";
            session.sessionInfo.channel = result.channel;
            session.sessionInfo.results.add(result);
            session.complete(7000);
        } else {

            if (cache) {
                onComplete();
            }
            // A failed precondition completes with 2016 before credentials are checked or the
            // channel is called.
            if (!AuthImpl.getInstance().checkPrecondition(appContext, false)) {
                session.complete(2016);
                return;
            }

            try {
                // Missing credentials are recorded as a result with code 2006, so the session
                // carries the reason, and the session then completes with 2017.
                if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
                    PreLoginResult error = new PreLoginResult("CM");
                    error.channel = "CM";
                    error.code = 2006;
                    error.message = "fetch config failed";
                    session.sessionInfo.results.add(error);
                    session.complete(2017);
                    return;
                }

                // Only this default callback writes to the cache; a callback supplied by the
                // caller is used as given.
                if (channelCallback == null) channelCallback = new ChannelCallback() {

                    @Override
                    public void onResult(String channel, String resultData, int what, String operator, int code, String message, String token, String errorMsg, String errorDesc, Bundle msg) {
                        try {
                            // The status is set before the done check, so even a late result
                            // updates it; a result that arrives after the session has finished is
                            // only logged.
                            session.setStatus(2005);
                            Logger.info("CmAuthHelper", "cm prelogin get result: channel:" + channel + ", resultData:" + resultData + ", resultMsg:" + message);
                            if (session.done) {
                                Logger.warn("CmAuthHelper", "cm prelogin get result: channel:" + channel + ", resultData:" + resultData + ", resultMsg:" + message);
                                return;
                            }
                            session.sessionInfo.channel = channel;
                            PreLoginResult cmResult = new PreLoginResult("CM");
                            cmResult.channel = channel;
                            session.sessionInfo.results.add(cmResult);
                            cmResult.setResult(code, message, errorMsg);
                            // Only what 7000 stores the result, under the operator key captured
                            // when the request started, so a later call with cache true can reuse
                            // it until it expires.
                            if (7000 == what) {
                                session.tokenTimeout = cmResult.tokenTimeout;
                                AuthHelper.this.cache.put(operatorKey, cmResult);
                                session.operator = "CM";
                            }
                            session.complete(what);
                        } catch (Throwable e) {
                            Logger.info("CmAuthHelper", "CM getPhoneInfo result error." + e.getMessage(), e);
                            session.complete(7001);
                        }
                    }

                };

                TestReporter.report(3003, "预取号调用", "CM", "CM");
                // Credentials and the session timeout go to the channel before the fetch is
                // started.
                channel.requestLogin(appId, appKey, (int) session.timeout, null);
                channel.preGetPhoneInfo(channelCallback);
            } catch (Throwable e) {
                Logger.error("CmAuthHelper", "cmcc getToken e:" + e);
                session.complete(7001);
            }
        }
    }

    public abstract void loginAuth(String appId, String appKey, final LoginSession session);

    public abstract void onChannelSelected(String channel);

    /**
     * Drops every cached pre-login result, here and in the channel, so the next fetch has to go to
     * the carrier.
     */
    @Override
    public void onComplete() {
        cache.clear();
        if (null != channel) {
            channel.invoke(ChannelHelper.CLEAR_CACHE, null);
        }
        TestReporter.report(3004, "清除预取号缓存", "CM");
    }

    /**
     * 获取移动运营商配置
     */
    public JSONObject getCarrierConfig(Context context) {
        // Returns null when there is no channel or no context, or when the channel returns null;
        // otherwise returns the channel's answer cast to JSONObject.
        if (null != channel && null != context) {
            Object result = channel.invoke(ChannelHelper.GET_CARRIER_CONFIG, context);
            return null == result ? null : (JSONObject) result;
        }
        return null;
    }

    /**
     * Builds the concrete subclass for create; it must be registered through setHelperFactory
     * before the first create.
     */
    public interface HelperFactory {
        AuthHelper createHelper(Context context);
    }

}
