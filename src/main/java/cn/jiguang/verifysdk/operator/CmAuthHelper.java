/*
 * Finds which CM SDK channels can be created and keeps them in a static name-to-channel map, with
 * the first one as the current channel. It builds the single subclass instance through a factory
 * that must be set beforehand. The main flow is preGetPhoneInfo: it answers from a per-network
 * preload cache when it can, otherwise runs the core pre-check, picks a channel config and asks
 * that channel to pre-login. Its listener caches success, retries another channel when
 * auto-selection allows, and reports the outcome code to the VerifyCall. Channel state is static
 * and shared by everyone; the cache belongs to the instance.
 */
package cn.jiguang.verifysdk.operator;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import cn.jiguang.verifysdk.api.VerifyListener;
import cn.jiguang.verifysdk.config.Configs;
import cn.jiguang.verifysdk.config.CachedPhone;
import cn.jiguang.verifysdk.config.VerifyCall;
import cn.jiguang.verifysdk.impl.VerifyManager;
import cn.jiguang.verifysdk.operator.telecom.AuthOperator;
import cn.jiguang.verifysdk.operator.telecom.AuthCallback;
import cn.jiguang.verifysdk.operator.telecom.cmcc.Cm2AuthImpl;
import cn.jiguang.verifysdk.operator.telecom.cmcc.CmJsAuthImpl;
import cn.jiguang.verifysdk.operator.telecom.cmcc.CmAuthImpl;
import cn.jiguang.verifysdk.test.TestLog;
import cn.jiguang.verifysdk.util.Logger;
import cn.jiguang.verifysdk.util.SimInfoFetcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public abstract class CmAuthHelper implements AuthPageController {
    /**
     * Must be set before the first getInstance that finds a channel; if it is null, create throws,
     * the Throwable handler logs it, and the instance stays null.
     */
    private static CmAuthFactory factory;

    public static void setFactory(CmAuthFactory f) {
        factory = f;
    }

    /**
     * Channel registry shared by every caller; names are added in creation order, CM first, then
     * CM2 and CMJS.
     */
    protected static Map<String, AuthOperator> channelMap = new HashMap(3);
    private static ArrayList<String> channelNames = new ArrayList(3);
    protected static AuthOperator sdkInstance = null;
    private static volatile CmAuthHelper instance;
    public static Context appContext;
    public String phoneNumber;

    public abstract boolean checkChannel(Context context);

    public static boolean hasInstance() {
        return instance != null;
    }

    /**
     * Returns true when there is no instance, whether because no CM SDK is supported or because
     * setup failed; only a built instance is asked to check its channel.
     */
    public static boolean checkLocalAvailable(Context context) {
        CmAuthHelper h = CmAuthHelper.getInstance(context);
        if (h == null) {
            return true;
        } else {
            return h.checkChannel(context);
        }
    }


    /**
     * Returns null at once when none of the three SDKs is supported. Each channel is created in
     * its own try, so one failing SDK does not stop the others. When no channel appears, instance
     * stays null and the next call tries again.
     */
    public static CmAuthHelper getInstance(Context context) {
        if(!AuthHelperManager.isChannelAvailable(AuthOperator.MOBILE_ALT)
                &&!AuthHelperManager.isChannelAvailable(AuthOperator.MOBILE2)
                &&!AuthHelperManager.isChannelAvailable(AuthOperator.MOBILE_A)){
            Logger.debug("CmAuthHelper", "isSupportLoacl CM false ");
            return null;
        }
        if (instance == null) {
            synchronized (CmAuthHelper.class) {
                if (instance == null) {
                    // With a null context, appContext keeps whatever value it already had.
                    if (context != null) {
                        appContext = context.getApplicationContext();
                    }
                    AuthOperator channel;
                    // Names left by an earlier attempt that built no instance are not added twice.
                    channelNames.clear();
                    try {
                        try {
                            channel = CmAuthImpl.create(appContext);
                            if (channel != null) {
                                String name = channel.getType();
                                channelNames.add(name);
                                channelMap.put(name, channel);
                            }
                        } catch (Throwable ee) {
                            Logger.info("CmAuthHelper", ee.getLocalizedMessage() + ": cm instance exception");
                        }
                        // The CM2 and CMJS channels are only tried when AuthOperator.enabled is false.
                        if (!AuthOperator.enabled) {
                            try {
                                channel = Cm2AuthImpl.create(appContext);
                                if (channel != null) {
                                    String name = channel.getType();
                                    channelNames.add(name);
                                    channelMap.put(name, channel);
                                }
                            } catch (Throwable ee) {
                                Logger.info("CmAuthHelper", ee.getLocalizedMessage() + ": cm2 instance exception");
                            }
                            try {

                                channel = CmJsAuthImpl.getInstance(appContext);
                                if (channel != null) {
                                    String name = channel.getType();
                                    channelNames.add(name);
                                    channelMap.put(name, channel);
                                }
                            } catch (Throwable ee) {
                                Logger.info("CmAuthHelper", ee.getLocalizedMessage() + ": cmjs instance exception");
                            }
                        }
                        if (channelNames.size() > 0) {
                            // The first created channel becomes current, so CM wins over CM2 and
                            // CMJS when it exists.
                            sdkInstance = channelMap.get(channelNames.get(0));
                            instance = factory.create(context);
                        } else {
                            Logger.debug("CmAuthHelper", "init Did not find cmcc sdk all");
                        }

                    } catch (NoClassDefFoundError e) {
                        Logger.info("CmAuthHelper", "init Did not find cmcc sdk");
                    } catch (Throwable ex) {
                        Logger.error("CmAuthHelper", "init cmcc sdk failed:", ex);
                    }
                }
            }

        }

        return instance;
    }

    /**
     * Returns the shared static list itself, so changes made by a caller reach the registry.
     */
    public List<String> getSdkNames() {
        return channelNames;
    }

    public void setDebugMode(boolean debug) {
        if (sdkInstance != null) {
            sdkInstance.handleCommand(AuthOperator.CMD_SET_DEBUG, debug);
        }
    }

    public interface CmAuthFactory {
        CmAuthHelper create(Context context);
    }

    /**
     * Holds CachedPhone entries keyed by network key; their validity follows PreLoginTimeoutProvider.
     */
    public CacheStore<CachedPhone> cache = new PreLoginTimeoutProvider();

    public boolean hasCachedPhone() {
        String key = SimInfoFetcher.getIdentifierDefault(appContext);
        CachedPhone phoneInfo = cache.get(key);
        return (phoneInfo != null) && cache.isValid(phoneInfo);
    }

    /**
     * A valid cached entry for the current network finishes the call with 7000 and no operator
     * request. Otherwise a non-zero pre-check result is sent as the message. A missing channel
     * config is recorded as 2006 and sent as 2017. A retry passes no listener, so a new one is
     * built with the retried channel's cfg.
     */
    public void preGetPhoneInfo(final Configs.ChannelInfo autoConfig, final VerifyCall call, AuthCallback cmListener) {
        Logger.info("CmAuthHelper", "CM start preGetPhoneInfo");

        final String key = SimInfoFetcher.getIdentifierDefault(appContext);
        CachedPhone phoneInfo = cache.get(key);
        if (phoneInfo != null && cache.isValid(phoneInfo)) {
            TestLog.logInfo(3002, "预取号使用的是缓存", new Object[]{"CM", phoneInfo.channel});
            call.gwAuth = phoneInfo.sessionId;
            call.phone = phoneInfo.phone;
            // Marks the call as answered from the cache.
            call.preloginCacheHit = true;
            if (phoneInfo.channelInfo != null) {
                call.setResult("CM", phoneInfo.channelInfo.appId);
            }
            call.session.token = phoneInfo.channel;
            call.session.tokenResponses.add(phoneInfo);
            call.sendMessage(7000);
            return;
        }

        Message msg = new Message();
        int ret = VerifyManager.getInstance().checkVerifyEnable(appContext, false, msg, false);
        // msg.what is stored even when the pre-check passes.
        call.resultArg = msg.what;
        if (ret != 0) {
            call.sendMessage(ret);
            return;
        }

        Configs.ChannelInfo cmInfo = autoConfig;
        if (cmInfo == null) {
            // With no channel given, one is chosen through the channel config's own selection.
            cmInfo = call.config.loginInfo.getCmInfo(null, true);
        }
        if (cmInfo != null) {
            call.setResult("CM", cmInfo.appId);
        }
        if (cmInfo == null) {
            CachedPhone cmToken = new CachedPhone("CM");
            cmToken.channel = "CM";
            cmToken.code = 2006;
            cmToken.message = "fetch config failed";
            call.session.tokenResponses.add(cmToken);
            call.sendMessage(2017);
            return;
        }
        if (cmListener == null) {
            final Configs.ChannelInfo cfg = cmInfo;
            cmListener = new AuthCallback() {
                @Override
                public void onResult(String channel, String returnMsg, int what, String resultDesc, int operatorCode, String msg, String extraInfo, String vendor, String extraData, Bundle bundle) {
                    try {
                        Logger.debug("CmAuthHelper", "cm prelogin get result: channel:" + channel + ", resultData:" + returnMsg + ", resultMsg:" + msg);
                        Logger.info("CmAuthHelper", "prelogin appid: " + cfg.appId);
                        CachedPhone cmToken = new CachedPhone("CM");
                        cmToken.channel = channel;
                        cmToken.channelInfo = cfg;
                        cmToken.setResult("CM", operatorCode, msg, extraInfo, vendor, extraData);

                        // A failure marks its channel failed, and code 6006 also empties the
                        // preload cache. With autoChannel 1, a newly selected channel different
                        // from the failed one is tried; for example a failed channel A that yields
                        // config B retries on B and stops here. Otherwise control falls through
                        // and the failure is reported.
                        if (7000 != what) {
                            if (6006 == what) {
                                clearPreLoginCache();
                            }
                            call.config.loginInfo.markFailed(channel);
                            if (1 == call.config.loginInfo.autoChannel) {
                                Configs.ChannelInfo cmInfo2 = call.config.loginInfo.getCmInfo(null, false);
                                if (cmInfo2 != null && !channel.equals(cmInfo2.channel)) {
                                    // A retry is skipped once the call has already finished, and
                                    // the failed response is then not recorded.
                                    if (call.done) {
                                        Logger.warn("CmAuthHelper", "alreadyDone sendMsg1，cm preGetPhoneInfo channel=" + channel + " ,what=" + what + " ,resultMsg=" + msg + " ,resultData=" + returnMsg);
                                    } else {
                                        call.session.tokenResponses.add(cmToken);
                                        call.session.token = cmInfo2.channel;
                                        // The failed response stays in tokenResponses, so the
                                        // session keeps every attempt.
                                        call.incrementAttemptCount();
                                        preGetPhoneInfo(cmInfo2, call, null);
                                    }
                                    return;
                                }
                                Logger.debug("CmAuthHelper", "cm preGetPhoneInfo cmInfo no!");
                            } else {
                                Logger.debug("CmAuthHelper", "cm preGetPhoneInfo autoChannel != 1");
                            }
                        }

                        // The call's pending 2005 message is removed before any outcome is
                        // reported, even for a late result.
                        call.removeMessages(2005);

                        // A result that arrives after the call has finished is only logged: it is
                        // not cached or reported.
                        if (call.done) {
                            Logger.warn("CmAuthHelper", "cm prelogin get result: channel:" + channel + ", resultData:" + returnMsg + ", resultMsg:" + msg);
                            return;
                        }
                        call.session.token = channel;
                        call.session.tokenResponses.add(cmToken);
                        // Only success (7000) stores the phone number and serial and fills the
                        // cache under the network key taken when this flow started.
                        if (7000 == what) {
                            CmAuthHelper.this.phoneNumber = cmToken.phone;
                            call.phone = cmToken.phone;
                            call.gwAuth = cmToken.sessionId;
                            cache.put(key, cmToken);
                            call.setResult("CM", cfg.appId);
                        }
                        call.sendMessage(what);
                    } catch (Throwable t) {
                        Logger.error("CmAuthHelper", "CM getPhoneInfo result error." + t.getMessage(), t);
                        call.sendMessage(7001);
                    }
                }
            };
        }
        Logger.info("CmAuthHelper", "config info :" + cmInfo);
        TestLog.logInfo(3003, "预取号调用", new Object[]{"CM", cmInfo.channel});
        // The channel is looked up by the config's channel name; the call timeout is narrowed to
        // int before configure, and configure always runs before preLogin.
        AuthOperator channel = channelMap.get(cmInfo.channel);
        if (channel != null) {
            channel.setAppInfo(cmInfo.appId, cmInfo.secret, (int) call.timeoutMs, null);
            channel.preGetPhoneInfo(cmListener);
        } else {
            // A config that names an unregistered channel ends the call with 7001.
            Logger.error("CmAuthHelper", "cmcc preGetPhoneInfo no channel: " + cmInfo.channel);
            call.sendMessage(7001);
        }
    }

    public abstract void startAuth(String appId, String appKey, VerifyCall call);

    public abstract void startLogin(String appId, String secret, VerifyCall call);

    public abstract void setAppId(String appId);

    @Override
    public void clearPreLoginCache() {
        cache.clear();
        if (sdkInstance != null)
            sdkInstance.handleCommand(AuthOperator.CMD_DEL_SCRIP, null);

        TestLog.logInfo(3004, "清除预取号缓存", new Object[]{"CM"});
    }

    /**
     * Returns null when there is no current channel, the context is null, or the channel gives
     * back nothing; any other result is cast to JSONObject.
     */
    public JSONObject getGatewayInfo(Context context) {
        if (sdkInstance == null || context == null) {
            return null;
        }
        Object infoJson = sdkInstance.handleCommand(AuthOperator.CMD_GET_NETWORK_TYPE, context);
        if (infoJson == null) {
            return null;
        }
        return ((JSONObject) infoJson);
    }

    public abstract void setPhoneNumber(String phoneNumber);

    public abstract boolean isAuthActivity(Activity activity);

    public abstract boolean isReady();

    public abstract void requestToken(VerifyListener listener);

}
