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
import cn.jiguang.verifysdk.config.CmConfig;
import cn.jiguang.verifysdk.config.PhoneInfo;
import cn.jiguang.verifysdk.config.VerifyCall;
import cn.jiguang.verifysdk.impl.VerifyCore;
import cn.jiguang.verifysdk.operator.CmChannel;
import cn.jiguang.verifysdk.operator.CmPreLoginListener;
import cn.jiguang.verifysdk.operator.channel.sdk.cm.Cm2SdkChannel;
import cn.jiguang.verifysdk.operator.channel.sdk.cm.CmJsSdkChannel;
import cn.jiguang.verifysdk.operator.channel.sdk.cm.CmSdkChannel;
import cn.jiguang.verifysdk.test.TestReporter;
import cn.jiguang.verifysdk.util.Logger;
import cn.jiguang.verifysdk.util.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public abstract class CmAuthHelper implements AuthChannel {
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
    protected static Map<String, CmChannel> channelMap = new HashMap(3);
    private static ArrayList<String> channelNames = new ArrayList(3);
    protected static CmChannel currentChannel = null;
    private static CmAuthHelper instance;
    public static Context appContext;
    public String phoneNumber;

    public abstract boolean checkChannel(Context context);

    public static boolean isInitialized() {
        return instance != null;
    }

    /**
     * Returns true when there is no instance, whether because no CM SDK is supported or because
     * setup failed; only a built instance is asked to check its channel.
     */
    public static boolean isAvailable(Context context) {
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
        if(!ChannelSupport.isSupported(CmChannel.SDK_CM)
                &&!ChannelSupport.isSupported(CmChannel.SDK_CM2)
                &&!ChannelSupport.isSupported(CmChannel.SDK_CMJS)){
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
                    CmChannel channel;
                    try {
                        try {
                            channel = CmSdkChannel.create(appContext);
                            if (channel != null) {
                                String name = channel.getName();
                                channelNames.add(name);
                                channelMap.put(name, channel);
                            }
                        } catch (Throwable ee) {
                            Logger.info("CmAuthHelper", ee.getLocalizedMessage() + ": cm instance exception");
                        }
                        // The CM2 and CMJS channels are only tried when primarySdkOnly is false.
                        if (!CmChannel.primarySdkOnly) {
                            try {
                                channel = Cm2SdkChannel.create(appContext);
                                if (channel != null) {
                                    String name = channel.getName();
                                    channelNames.add(name);
                                    channelMap.put(name, channel);
                                }
                            } catch (Throwable ee) {
                                Logger.info("CmAuthHelper", ee.getLocalizedMessage() + ": cm2 instance exception");
                            }
                            try {

                                channel = CmJsSdkChannel.create(appContext);
                                if (channel != null) {
                                    String name = channel.getName();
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
                            currentChannel = channelMap.get(channelNames.get(0));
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
    public List<String> getChannelNames() {
        return channelNames;
    }

    public void setDebugOption(boolean debug) {
        if (currentChannel != null) {
            currentChannel.invokeOption(CmChannel.OPTION_DEBUG, debug);
        }
    }

    public interface CmAuthFactory {
        CmAuthHelper create(Context context);
    }

    /**
     * Holds PhoneInfo entries keyed by network key; their validity follows CacheExpireTimeout.
     */
    public PreloadCache<PhoneInfo> preloadCache = new CacheExpireTimeout();

    public boolean hasPreloadCache() {
        String key = NetworkUtils.getNetworkKey(appContext);
        PhoneInfo phoneInfo = preloadCache.get(key);
        return (phoneInfo != null) && preloadCache.isValid(phoneInfo);
    }

    /**
     * A valid cached entry for the current network finishes the call with 7000 and no operator
     * request. Otherwise a non-zero pre-check result is sent as the message. A missing channel
     * config is recorded as 2006 and sent as 2017. On a retry the caller passes the existing
     * listener, so it is not rebuilt and its key and cfg stay those of the first attempt.
     */
    public void preGetPhoneInfo(final CmConfig.ChannelConfig autoConfig, final VerifyCall call, CmPreLoginListener cmListener) {
        Logger.info("CmAuthHelper", "CM start preGetPhoneInfo");

        final String key = NetworkUtils.getNetworkKey(appContext);
        PhoneInfo phoneInfo = preloadCache.get(key);
        if (phoneInfo != null && preloadCache.isValid(phoneInfo)) {
            TestReporter.report(3002, "预取号使用的是缓存", new Object[]{"CM", phoneInfo.channel});
            call.serial = phoneInfo.serial;
            // Marks the call as answered from the cache.
            call.isCancelled = true;
            if (phoneInfo.channelConfig != null) {
                call.setResult("CM", phoneInfo.channelConfig.appId);
            }
            call.session.token = phoneInfo.channel;
            call.session.tokenResponses.add(phoneInfo);
            call.sendMessage(7000);
            return;
        }

        Message msg = new Message();
        int ret = VerifyCore.getInstance().preCheck(appContext, false, msg, false);
        // msg.what is stored even when the pre-check passes.
        call.resultArg = msg.what;
        if (ret != 0) {
            call.sendMessage(ret);
            return;
        }

        CmConfig.ChannelConfig cmInfo = autoConfig;
        if (cmInfo == null) {
            // With no channel given, one is chosen through the channel config's own selection.
            cmInfo = call.config.cmChannelConfig.selectChannel(null, true);
        }
        if (cmInfo != null) {
            call.setResult("CM", cmInfo.appId);
        }
        if (cmInfo == null) {
            PhoneInfo cmToken = new PhoneInfo("CM");
            cmToken.channel = "CM";
            cmToken.code = 2006;
            cmToken.message = "fetch config failed";
            call.session.tokenResponses.add(cmToken);
            call.sendMessage(2017);
            return;
        }
        if (cmListener == null) {
            final CmConfig.ChannelConfig cfg = cmInfo;
            final CmPreLoginListener listener = new CmPreLoginListener() {
                @Override
                public void onResult(String channel, String returnMsg, int what, String resultDesc, int operatorCode, String msg, String extraInfo, String vendor, String extraData, Bundle bundle) {
                    try {
                        Logger.debug("CmAuthHelper", "cm prelogin get result: channel:" + channel + ", resultData:" + returnMsg + ", resultMsg:" + msg);
                        Logger.info("CmAuthHelper", "prelogin appid: " + cfg.appId);
                        PhoneInfo cmToken = new PhoneInfo("CM");
                        cmToken.channel = channel;
                        cmToken.channelConfig = cfg;
                        cmToken.setResponse(operatorCode, msg, vendor);

                        // A failure marks its channel failed, and code 6006 also empties the
                        // preload cache. With autoChannel 1, a newly selected channel different
                        // from the failed one is tried; for example a failed channel A that yields
                        // config B retries on B and stops here. Otherwise control falls through
                        // and the failure is reported.
                        if (7000 != what) {
                            if (6006 == what) {
                                clearPreloadCache();
                            }
                            call.config.cmChannelConfig.markFailed(channel);
                            if (1 == call.config.cmChannelConfig.autoChannel) {
                                CmConfig.ChannelConfig cmInfo2 = call.config.cmChannelConfig.selectChannel(null, false);
                                if (cmInfo2 != null && !channel.equals(cmInfo2.channel)) {
                                    // A retry is skipped once the call has already finished, and
                                    // the failed response is then not recorded.
                                    if (call.alreadyDone) {
                                        Logger.warn("CmAuthHelper", "alreadyDone sendMsg1，cm preGetPhoneInfo channel=" + channel + " ,what=" + what + " ,resultMsg=" + msg + " ,resultData=" + returnMsg);
                                    } else {
                                        call.session.tokenResponses.add(cmToken);
                                        call.session.token = cmInfo2.channel;
                                        // The failed response stays in tokenResponses, so the
                                        // session keeps every attempt.
                                        call.incrementAttemptCount();
                                        preGetPhoneInfo(cmInfo2, call, this);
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
                        if (call.alreadyDone) {
                            Logger.warn("CmAuthHelper", "cm prelogin get result: channel:" + channel + ", resultData:" + returnMsg + ", resultMsg:" + msg);
                            return;
                        }
                        call.session.token = channel;
                        call.session.tokenResponses.add(cmToken);
                        // Only success (7000) stores the phone number and serial and fills the
                        // cache under the network key taken when this flow started.
                        if (7000 == what) {
                            CmAuthHelper.this.phoneNumber = cmToken.phoneNumber;
                            call.serial = cmToken.serial;
                            preloadCache.put(key, cmToken);
                            call.setResult("CM", cfg.appId);
                        }
                        call.sendMessage(what);
                    } catch (Throwable t) {
                        Logger.error("CmAuthHelper", "CM getPhoneInfo result error." + t.getMessage(), t);
                        call.sendMessage(7001);
                    }
                }
            };
            cmListener = listener;
        }
        Logger.info("CmAuthHelper", "config info :" + cmInfo);
        TestReporter.report(3003, "预取号调用", new Object[]{"CM", cmInfo.channel});
        // The channel is looked up by the config's channel name; the call timeout is narrowed to
        // int before configure, and configure always runs before preLogin.
        CmChannel channel = channelMap.get(cmInfo.channel);
        if (channel != null) {
            channel.configure(cmInfo.appId, cmInfo.appKey, (int) call.timeoutMs, null);
            channel.preLogin(cmListener);
        } else {
            // A config that names an unregistered channel ends the call with 7001.
            Logger.severe("CmAuthHelper", "cmcc preGetPhoneInfo no channel: " + cmInfo.channel);
            call.sendMessage(7001);
        }
    }

    public abstract void login(String timeoutMsg, String vendor, VerifyCall call);

    public abstract void getToken(String channel, String extra, VerifyCall call);

    public abstract void setChannel(String channelName);

    @Override
    public void clearPreloadCache() {
        preloadCache.clear();
        if (currentChannel != null)
            currentChannel.invokeOption(CmChannel.OPTION_CLEAR_CACHE, null);

        TestReporter.report(3004, "清除预取号缓存", new Object[]{"CM"});
    }

    /**
     * Returns null when there is no current channel, the context is null, or the channel gives
     * back nothing; any other result is cast to JSONObject.
     */
    public JSONObject getPhoneInfoJson(Context context) {
        if (currentChannel == null || context == null) {
            return null;
        }
        Object infoJson = currentChannel.invokeOption(CmChannel.OPTION_PHONE_INFO, context);
        if (infoJson == null) {
            return null;
        }
        return ((JSONObject) infoJson);
    }

    public abstract void releaseChannel(String channelName);

    public abstract boolean isLoginActivity(Activity activity);

    public abstract boolean isSupported();

    public abstract void setVerifyListener(VerifyListener listener);

}
