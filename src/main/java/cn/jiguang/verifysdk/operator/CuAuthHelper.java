/*
 * Manages the China Unicom side of one-tap phone number prefetch as a lazily built process-wide
 * singleton. getInstance registers the available Unicom operator channels in the shared static
 * channelNames and channelMap, picks the first one as currentChannel, and asks the factory set
 * through setFactory to build the concrete subclass. preGetPhoneInfo first answers from
 * phoneCache, which is keyed by the default SIM identifier. Otherwise it runs the enable check,
 * resolves the channel config and drives the chosen AuthOperator. Its callback records each
 * response on the VerifyCall, falls over to the next configured channel when autoChannel is 1, and
 * caches a successful result.
 */
package cn.jiguang.verifysdk.operator;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import cn.jiguang.verifysdk.api.VerifyListener;
import cn.jiguang.verifysdk.config.CachedPhone;
import cn.jiguang.verifysdk.config.Configs;
import cn.jiguang.verifysdk.config.VerifyCall;
import cn.jiguang.verifysdk.impl.VerifyManager;
import cn.jiguang.verifysdk.operator.telecom.AuthCallback;
import cn.jiguang.verifysdk.operator.telecom.AuthOperator;
import cn.jiguang.verifysdk.test.TestLog;
import cn.jiguang.verifysdk.util.Logger;
import cn.jiguang.verifysdk.util.SimInfoFetcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 联通鉴权助手
 *
 */
public abstract class CuAuthHelper implements AuthPageController {
    /**
     * Written and read under the class lock in getInstance; volatile so the unlocked first null
     * check sees a fully built helper.
     */
    private static volatile CuAuthHelper instance;
    /**
     * Channel type to operator, shared with subclasses; preGetPhoneInfo looks up the operator by
     * the configured channel name here.
     */
    protected static Map<String, AuthOperator> channelMap = new HashMap<>(3);
    /**
     * First registered channel, chosen in getInstance; setDebugMode and clearPreLoginCache act on
     * it.
     */
    private static AuthOperator currentChannel;
    /**
     * Registration order of channels; index 0 becomes currentChannel.
     */
    private static ArrayList<String> channelNames = new ArrayList<>(3);
    /**
     * Must be set before the first successful getInstance; if it is null, factory.create throws
     * inside the try, the error is logged and instance stays null, so a later call tries again.
     */
    private static ChannelFactory factory;
    public String sessionId;

    public final Object lock = new Object();

    public Context context;
    public CacheStore<CachedPhone> phoneCache;

    public CuAuthHelper(Context context) {
        // Each helper gets its own cache, and it exists even when context is null.
        phoneCache = new SmsTimeoutProvider();
        if (context != null) {
            // Keeps the application context so the helper does not hold an Activity; with a null
            // context the field stays null.
            this.context = context.getApplicationContext();
        }
    }

    public static void setFactory(ChannelFactory channelFactory) {
        factory = channelFactory;
    }

    /**
     * check instance
     *
     * @return true already instance
     */
    public static boolean hasInstance() {
        return instance != null;
    }

    /**
     * 无可用实例时返回 true，否则返回 checkSupport 的结果
     */
    public static boolean tryInitialize(Context context) {
        // Null when the Unicom channel is unavailable or no channel could be registered.
        CuAuthHelper helper = getInstance(context);
        if (helper == null) {
            return true;
        }
        return helper.checkSupport(context);
    }

    public static CuAuthHelper getInstance(Context context) {
        //check if exist unicom sdk
        if (!AuthHelperManager.isChannelAvailable(AuthOperator.UNICOM_ALT)) {
            Logger.verbose("CuAuthHelper", "isSupportLoacl CU false");
            return null;
        }
        if (instance == null) {
            synchronized (CuAuthHelper.class) {
                if (instance == null) {
                    // Names left by an earlier attempt that built no instance are not added twice.
                    channelNames.clear();
                    try {
                        // With AuthOperator.enabled true, no channel is registered, channelNames
                        // stays empty and no instance is built.
                        if (!AuthOperator.enabled) {
                            try {
                                // A failure to load or construct this operator is caught below and
                                // only logged, leaving the list empty.
                                AuthOperator unicom2 = cn.jiguang.verifysdk.operator.unicom.auth.UnicomAuth.getInstance(context);
                                if (unicom2 != null) {
                                    channelNames.add(unicom2.getType());
                                    channelMap.put(unicom2.getType(), unicom2);
                                }
                            } catch (Throwable e) {
                                Logger.debug("CuAuthHelper", e.getLocalizedMessage() + ": cu2 instance exception");
                            }
                        }

                        if (channelNames.size() > 0) {
                            currentChannel = channelMap.get(channelNames.get(0));
                            // The instance is published only after currentChannel is set, so any
                            // helper returned has a channel to act on.
                            instance = factory.create(context);
                        } else {
                            Logger.verbose("CuAuthHelper", "init Did not find cucc sdk all");
                        }
                    } catch (Throwable e) {
                        Logger.warnWithThrowable("CuAuthHelper", "init cucc sdk failed:", e);
                    }
                }
            }
        }
        return instance;
    }

    /**
     * check AuthHelper is support current device
     */
    public abstract boolean checkSupport(Context context);

    /**
     * get Enable channel name list
     */
    public List<String> getChannelNames() {
        // Returns the shared static list itself, not a copy.
        return channelNames;
    }

    /**
     * 判断是否有可用的有效预取号缓存
     */
    public boolean hasValidCache() {
        // The cache is per SIM: a different default SIM gives a different key and so a miss.
        String simId = SimInfoFetcher.getIdentifierDefault(context);
        CachedPhone cachedPhone = phoneCache.get(simId);
        return cachedPhone != null && phoneCache.isValid(cachedPhone);
    }

    public abstract void doPreGetPhone(Configs.ChannelInfo cuInfo, VerifyCall call);

    /**
     * preGetPhoneInfo
     *
     * @param cuInfo   指定 preLogin 的 channel 信息，为空时从配置中获取
     * @param call     本次请求
     * @param callback 结果回调，为空时新建
     */
    public void preGetPhoneInfo(final Configs.ChannelInfo cuInfo, final VerifyCall call, AuthCallback callback) {
        Logger.debug("CuAuthHelper", "CU start preGetPhoneInfo");
        final String simId = SimInfoFetcher.getIdentifierDefault(context);
        CachedPhone cachedPhone = phoneCache.get(simId);
        // A valid cache hit completes the call with 7000 at once, without contacting the operator.
        if (cachedPhone != null && phoneCache.isValid(cachedPhone)) {
            TestLog.logTrace(3002, "预取号使用的是缓存", "CU", cachedPhone.channel);
            call.phone = cachedPhone.userId;
            call.session.tokenResponses.add(cachedPhone);
            call.session.token = cachedPhone.channel;
            call.operator = "CU";
            call.sendMessage(7000);
            return;
        }
        Message message = new Message();
        // The enable check fills message; its what code is stored on the call before a nonzero
        // result ends the request with that result as the message code.
        int isEnable = VerifyManager.getInstance().checkVerifyEnable(context, false, message, false);
        call.resultArg = message.what;
        if (isEnable != 0) {
            call.sendMessage(isEnable);
            return;
        }

        // With no explicit channel, config picks one with its second argument true; the failover
        // below passes false to get the next candidate.
        final Configs.ChannelInfo info = cuInfo == null ? call.config.loginInfo.getCuInfo(null, true) : cuInfo;
        // No usable config: a 2006 response is recorded for the session and the call ends with
        // 2017.
        if (info == null) {
            CachedPhone result = new CachedPhone("CU");
            result.code = 2006;
            result.errorMsg = "fetch config failed";
            call.session.tokenResponses.add(result);
            call.sendMessage(2017);
            return;
        }

        // Built when no callback is passed in, as on the first attempt and on each retry, so it
        // holds the channel info of its own attempt.
        if (callback == null) {
            //保存请求结果到缓存中
            callback = new AuthCallback() {
                @Override
                public void onResult(final String channel, final String resultData, int stage, String authPageOut, int accessRet
                        , final String accessCode, final String requestId, final String processId, String uiShowTime, Bundle extra) {
                    try {
                        // Runs once per operator attempt; simId and info come from the attempt
                        // that built this callback, so a success is cached under the SIM seen when
                        // that attempt started.
                        Logger.verbose("CuAuthHelper", "cu preGetPhoneInfo channel=" + channel + " ,what=" + stage + " ,resultMsg=" + accessCode + " ,resultData=" + resultData);
                        Logger.debug("CuAuthHelper", "prelogin appid: " + info.appId);
                        final CachedPhone phone = new CachedPhone("CU");
                        phone.channel = channel;
                        phone.channelInfo = info;
                        phone.setResult("CU", accessRet, accessCode, requestId, processId, uiShowTime);
                        if (7000 != stage) {
                            if (6006 == stage) {
                                // Stage 6006 also drops the cached number and resets the current
                                // channel before failing over.
                                clearPreLoginCache();
                            }
                            // Marking the channel failed before asking for the next one keeps
                            // config from handing it back. Example: A fails and B is returned, so
                            // B is tried; if B then fails and B is returned again, the chain stops
                            // and B's stage is sent.
                            call.config.loginInfo.markFailed(channel);
                            if (1 == call.config.loginInfo.autoChannel) {
                                Configs.ChannelInfo next = call.config.loginInfo.getCuInfo(null, false);
                                // A next channel equal to the failed channel is not retried, which
                                // ends the chain.
                                if (next != null && !channel.equals(next.channel)) {
                                    if (call.done) {
                                        Logger.fatal("CuAuthHelper", "alreadyDone sendMsg1，cu preGetPhoneInfo channel=" + channel + " ,what=" + stage + " ,resultMsg=" + accessCode + " ,resultData=" + resultData);
                                        return;
                                    }
                                    // The failed attempt's response is kept in the session history
                                    // before the retry adds its own.
                                    call.session.tokenResponses.add(phone);//add result
                                    call.session.token = next.channel;
                                    // Passing a null callback makes the retry build a fresh one
                                    // bound to the next channel's info.
                                    preGetPhoneInfo(next, call, null);
                                    return;
                                } else {
                                    Logger.verbose("CuAuthHelper", "cu preGetPhoneInfo cuInfo no!");
                                }
                            } else {
                                Logger.verbose("CuAuthHelper", "cu preGetPhoneInfo autoChannel != 1");
                            }
                        }
                        // Clears any pending 2005 message on the call before the final result is
                        // delivered.
                        call.removeMessages(2005);
                        // A call already finished, for example by an earlier result, is not
                        // answered twice.
                        if (call.done) {
                            Logger.fatal("CuAuthHelper", "alreadyDone sendMsg，cu preGetPhoneInfo channel=" + channel + " ,what=" + stage + " ,resultMsg=" + accessCode + " ,resultData=" + resultData);
                            return;
                        }
                        call.session.token = channel;
                        call.session.tokenResponses.add(phone);
                        if (7000 == stage) {
                            // Only a success updates sessionId, the call's phone and the cache; a
                            // failure only copies the operator message.
                            sessionId = phone.sessionId;
                            call.phone = phone.userId;
                            phoneCache.put(simId, phone);
                            call.operator = "CU";
                        } else {
                            call.message = phone.message;
                        }
                        call.sendMessage(stage);
                    } catch (Throwable t) {
                        Logger.warn("CuAuthHelper", "cucc getAccesscode e: " + t);
                        // Any exception while handling the result still completes the call, with
                        // 7001.
                        call.sendMessage(7001);
                    }
                }
            };
        }

        Logger.debug("CuAuthHelper", "config info :" + info);
        TestLog.logTrace(3003, "预取号调用", "CU", info.channel);
        AuthOperator unicomOperator = channelMap.get(info.channel);
        if (unicomOperator != null) {
            // The call timeout is narrowed to int milliseconds for the operator.
            unicomOperator.setAppInfo(info.appId, info.secret, (int) call.timeoutMs, null);
            unicomOperator.preGetPhoneInfo(callback);
        } else {
            Logger.warn("CuAuthHelper", "cucc preGetPhoneInfo no channel: " + info.channel);
            // A configured channel with no registered operator fails the call with 7001 rather
            // than leaving it pending.
            call.sendMessage(7001);
        }
    }

    /**
     * 鉴权
     */
    public abstract void getToken(VerifyCall callback);

    /**
     * 通过 listener 方式登录
     */
    public abstract void loginWithListener(VerifyListener listener);

    @Override
    public void clearPreLoginCache() {
        // Drops every cached prefetch result, not only the entry for the current SIM.
        phoneCache.clear();
        currentChannel.reset();
        TestLog.logTrace(3004, "清除预取号缓存", "CU");
    }

    /**
     * cu设置指定channel
     *
     * @param cuChannel cu通道名称
     */
    public abstract void setAppId(String cuChannel);

    public abstract boolean isSupported();

    public void setDebugMode(boolean isDebug) {
        // Without a registered channel the debug flag is silently ignored.
        if (currentChannel != null) {
            currentChannel.handleCommand(AuthOperator.CMD_SET_DEBUG, isDebug);
        }
    }

    /**
     * Supplies the concrete helper that getInstance publishes as the singleton.
     */
    public interface ChannelFactory {
        CuAuthHelper create(Context context);
    }
}
