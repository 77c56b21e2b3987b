/*
 * Static entry point that forwards verification, pre-login, login and SMS requests to the
 * VerifyManager singleton, wrapping each caller listener in a ListenerWrapper tagged with its
 * listener type. The static initializer runs once when the class is initialized, so the operator
 * helper factories, the SMS operator manager factory, the config factory and the auth manager
 * instance are registered before any method here reaches VerifyManager. The retry variants of
 * preLogin and login filter results by code: listed codes, or any code when retry is off, go
 * straight to the caller, and the rest start an SMS login with a 30000 timeout whose result goes
 * to the caller. Network, SMS and Wi-Fi settings go to NetworkManager, OperatorUtils or
 * VerifyManager.
 */
package cn.jiguang.verifysdk.facade;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import cn.jiguang.api.JCoreInterface;
import cn.jiguang.verifysdk.api.AuthPageEventListener;
import cn.jiguang.verifysdk.api.JVerifyUIConfig;
import cn.jiguang.verifysdk.api.LoginSettings;
import cn.jiguang.verifysdk.api.PreLoginListener;
import cn.jiguang.verifysdk.api.RequestCallback;
import cn.jiguang.verifysdk.api.SmsListener;
import cn.jiguang.verifysdk.api.VerifyListener;
import cn.jiguang.verifysdk.callback.base.ResultCallback;
import cn.jiguang.verifysdk.config.ConfigManager;
import cn.jiguang.verifysdk.impl.VerifyManager;
import cn.jiguang.verifysdk.listener.ListenerWrapper;
import cn.jiguang.verifysdk.operator.CmAuthHelper;
import cn.jiguang.verifysdk.operator.CtAuthHelper;
import cn.jiguang.verifysdk.operator.CuAuthHelper;
import cn.jiguang.verifysdk.operator.OperatorManager;
import cn.jiguang.verifysdk.sms2.NetworkManager;
import cn.jiguang.verifysdk.util.OperatorUtils;

import org.json.JSONObject;

/**
 * Facade for JVerification operations, delegating to VerifyManager singleton.
 */
public class VerifyFacade {

    static {
        // Each factory below gets the Context from VerifyManager, but only the CU and CT factories
        // pass it on; the CM and manager factories build their objects without it.
        VerifyManager.setCuFactory(new CuAuthHelper.ChannelFactory() {
            @Override
            public CuAuthHelper create(Context context) {
                return new CuUiAuthHelper(context);
            }
        });
        VerifyManager.setCtFactory(new CtAuthHelper.Factory() {
            @Override
            public CtAuthHelper create(Context context) {
                return new CtUiAuthHelper(context);
            }
        });
        VerifyManager.setCmFactory(new CmAuthHelper.CmAuthFactory() {
            @Override
            public CmAuthHelper create(Context context) {
                return new UICmAuthHelper();
            }
        });
        VerifyManager.setManagerFactory(new OperatorManager.ManagerFactory() {
            @Override
            public OperatorManager create(Context context) {
                return new SmsAuthHelper();
            }
        });
        // setUIConfig and setUIConfigs reach the auth manager through this same accessor,
        // AuthManager.getInstance().
        VerifyManager.setInstance(AuthManager.getInstance());
        // The config factory builds nothing new and returns whatever
        // OperatorBaseImpl.getInstance() yields on each create call.
        VerifyManager.setConfigFactory(new ConfigManager.ConfigFactory() {
            @Override
            public ConfigManager create() {
                return OperatorBaseImpl.getInstance();
            }
        });
    }

    /**
     * Same as the two-argument init with a null callback, so no init result is reported.
     */
    public static void init(Context context) {
        VerifyManager.getInstance().init(context, null);
    }

    public static void init(Context context, RequestCallback<String> callback) {
        VerifyManager.getInstance().init(context, callback);
    }

    public static void initWithTimeout(Context context, int timeout, RequestCallback<String> callback) {
        VerifyManager.getInstance().initWithTimeout(context, timeout, callback);
    }

    public static boolean isInitialized() {
        return VerifyManager.getInstance().isInitialized();
    }

    /**
     * The flag is set on JCore first and then on VerifyManager, so both layers log at the same
     * level.
     */
    public static void setDebugMode(boolean debug) {
        JCoreInterface.setDebugMode(debug);
        VerifyManager.setDebugMode(debug);
    }

    /**
     * A nonzero result from checkVerifyEnable means not enabled; the new Message is only a holder
     * the check may fill, and false means no cached check result is consulted.
     */
    public static boolean isVerifyEnabled(Context context) {
        Message msg = new Message();
        int result = VerifyManager.getInstance().checkVerifyEnable(context, true, msg, false);
        return result == 0;
    }

    public static boolean isVerifyEnabled(Context context, boolean isCheckCacheResult) {
        Message msg = new Message();
        int result = VerifyManager.getInstance().checkVerifyEnable(context, true, msg, isCheckCacheResult);
        return result == 0;
    }

    /**
     * Asks NetworkManager whether SMS is usable, not whether one-tap verification is enabled.
     */
    public static boolean isNetworkAvailable(Context context) {
        return NetworkManager.getInstance().checkSmsEnable(context);
    }

    public static String getNetOperator(Context context) {
        return VerifyManager.getInstance().getNetOperator(context);
    }

    /**
     * Uses a fixed timeout of 10000.
     */
    public static void verify(Context context, VerifyListener listener) {
        verify(context, 10000, listener);
    }

    public static void verify(Context context, int timeout, VerifyListener listener) {
        VerifyManager.getInstance().startTokenRequest(context, timeout,
                new ListenerWrapper(listener, ListenerWrapper.Type.VERIFYLISTENER));
    }

    @Deprecated
    public static void setAppId(String appId) {
        VerifyManager.getInstance().setLoginLogo(appId);
    }

    /**
     * The channel argument is discarded.
     */
    public static void setChannel(String channel) {
        // No-op.
    }

    @Deprecated
    public static void setAppIdentity(String appId, String channel, String extra) {
        VerifyManager.getInstance().setLoginLogos(appId, channel, extra);
    }

    /**
     * Adapts PreLoginListener to ResultCallback; extra is set only when args has exactly three
     * entries and the third is a JSONObject, so args {a, b, json} gives json while {json} gives
     * null. A null listener leaves callback null, and a wrapper around null is still passed on.
     */
    public static void preLogin(Context context, int timeout, PreLoginListener listener) {
        ResultCallback callback = null;
        if (listener != null) {
            callback = new ResultCallback() {
                @Override
                public void onResult(int code, String message, Object... args) {
                    JSONObject extra = null;
                    if (args != null && 3 == args.length && args[2] != null
                            && args[2] instanceof JSONObject) {
                        extra = (JSONObject) args[2];
                    }
                    listener.onResult(code, message, extra);
                }
            };
        }
        VerifyManager.getInstance().preLoginWithCallback(context, timeout,
                new ListenerWrapper(callback, ListenerWrapper.Type.PRELOGINLISTENERBASE));
    }

    public static void preLogin(Context context, final boolean retryOnTimeout, int timeout,
                                final PreLoginListener listener) {
        ResultCallback callback = null;
        if (listener != null) {
            callback = new ResultCallback() {
                @Override
                public void onResult(int code, String message, Object... args) {
                    // Codes 2003, 4001, 4000, 7000, 6004, 2013 and 6002, or any code when
                    // retryOnTimeout is false, reach the listener directly; any other code, say
                    // 6001, starts an SMS login instead. This list has 7000, while the login list
                    // has 6000 and 7002.
                    if (!retryOnTimeout || code == 2003 || code == 4001 || code == 4000
                            || code == 7000 || code == 6004 || code == 2013 || code == 6002) {
                        JSONObject extra = null;
                        if (args != null && 3 == args.length && args[2] != null
                                && args[2] instanceof JSONObject) {
                            extra = (JSONObject) args[2];
                        }
                        listener.onResult(code, message, extra);
                    } else {
                        // The original listener, wrapped as a pre-login listener, gets the SMS
                        // outcome's code, message and token in place of the pre-login result.
                        scheduleCallback(context, 30000,
                                new ListenerWrapper(listener, ListenerWrapper.Type.PRELOGINLISTENERBASE));
                    }
                }
            };
        }
        VerifyManager.getInstance().preLoginWithCallback(context, timeout,
                new ListenerWrapper(callback, ListenerWrapper.Type.PRELOGINLISTENERBASE));
    }

    public static void clearPreLoginCache() {
        VerifyManager.getInstance().clearPreLoginCache();
    }

    /**
     * Defaults to closing the auth page automatically.
     */
    public static void login(Context context, VerifyListener listener) {
        login(context, true, listener);
    }

    public static void login(Context context, boolean isAutoFinish, VerifyListener listener) {
        login(context, isAutoFinish, listener, null);
    }

    /**
     * Builds fresh settings with a fixed 10000 timeout; pageListener may be null and is stored as
     * given.
     */
    public static void login(Context context, boolean isAutoFinish, VerifyListener listener,
                             AuthPageEventListener pageListener) {
        LoginSettings settings = new LoginSettings();
        settings.setAutoFinish(isAutoFinish);
        settings.setAuthPageEventListener(pageListener);
        settings.setTimeout(10000);
        login(context, settings, listener);
    }

    public static void login(Context context, boolean retryOnTimeout, boolean isAutoFinish,
                             VerifyListener listener, AuthPageEventListener pageListener) {
        LoginSettings settings = new LoginSettings();
        settings.setAutoFinish(isAutoFinish);
        settings.setAuthPageEventListener(pageListener);
        settings.setTimeout(10000);
        login(context, retryOnTimeout, settings, listener);
    }

    /**
     * A null settings is replaced by a default LoginSettings, so loginAuth never receives null.
     */
    public static void login(Context context, LoginSettings settings, VerifyListener listener) {
        if (settings == null) {
            settings = new LoginSettings();
        }
        VerifyManager.getInstance().loginAuth(context, settings,
                new ListenerWrapper(listener, ListenerWrapper.Type.VERIFYLISTENER));
    }

    /**
     * Routes results through a proxy listener so selected codes can be turned into an SMS login; a
     * null listener yields a null proxy.
     */
    public static void login(final Context context, final boolean retryOnTimeout,
                             LoginSettings settings, final VerifyListener listener) {
        if (settings == null) {
            settings = new LoginSettings();
        }
        VerifyListener proxy = null;
        if (listener != null) {
            proxy = new VerifyListener() {
                @Override
                public void onResult(int code, String message, String token, JSONObject extra) {
                    // Codes 2003, 4001, 4000, 6000, 7002, 6004, 2013 and 6002 pass through
                    // unchanged, as does every code when retryOnTimeout is false; anything else,
                    // for example 6001, starts an SMS login.
                    if (!retryOnTimeout || code == 2003 || code == 4001 || code == 4000
                            || code == 6000 || code == 7002 || code == 6004
                            || code == 2013 || code == 6002) {
                        listener.onResult(code, message, token, extra);
                    } else {
                        scheduleCallback(context, 30000,
                                new ListenerWrapper(listener, ListenerWrapper.Type.VERIFYLISTENER));
                    }
                }
            };
        }
        VerifyManager.getInstance().loginAuth(context, settings,
                new ListenerWrapper(proxy, ListenerWrapper.Type.VERIFYLISTENER));
    }

    /**
     * delayMs is passed to smsLogin as the SMS login timeout, so the SMS flow starts right away.
     */
    private static void scheduleCallback(Context context, int delayMs, final ListenerWrapper wrapper) {
        // Passes true for isAutoFinish.
        smsLogin(context, true, delayMs, new SmsListener() {
            @Override
            public void onResult(int code, String message, String token) {
                // SMS results are reported through the wrapper, so the caller's listener sees the
                // SMS outcome.
                wrapper.safetyCallback(code, message, token);
            }
        });
    }

    /**
     * Each call builds new settings with no page event listener set.
     */
    public static void smsLogin(Context context, boolean isAutoFinish, int timeout, SmsListener listener) {
        LoginSettings settings = new LoginSettings();
        // isAutoFinish is the SMS page's auto-finish flag; the timeout is normalized by
        // smsLoginAuth.
        settings.setAutoFinish(isAutoFinish);
        settings.setTimeout(timeout);
        VerifyManager.getInstance().smsLoginAuth(context, settings,
                new ListenerWrapper(listener, ListenerWrapper.Type.SMSLISTENER));
    }

    public static void requestToken() {
        // Same as requestToken(true, null): closes with the animation and has no callback.
        VerifyManager.getInstance().dismissLoginPage(true, null);
    }

    public static void requestToken(boolean needCloseAnim, RequestCallback<String> callback) {
        VerifyManager.getInstance().dismissLoginPage(needCloseAnim, callback);
    }

    /**
     * UI configuration goes straight to AuthManager, the same instance the static initializer
     * registers with VerifyManager.
     */
    public static void setUIConfig(JVerifyUIConfig config) {
        AuthManager.getInstance().setUIConfig(config);
    }

    /**
     * Both configs go to AuthManager in the same call.
     */
    public static void setUIConfigs(JVerifyUIConfig primaryConfig, JVerifyUIConfig secondaryConfig) {
        AuthManager.getInstance().setUIConfigs(primaryConfig, secondaryConfig);
    }

    /**
     * NetworkManager is initialized with the context on each call before sendSms, so sendSms never
     * runs on an uninitialized manager.
     */
    public static void requestLogin(Context context, String operator, String token, String authCode,
                                    RequestCallback<String> callback) {
        NetworkManager.getInstance().init(context);
        NetworkManager.getInstance().sendSms(context, operator, token, authCode, callback);
    }

    public static void setNetworkParams(String appId, String timestamp) {
        NetworkManager.getInstance().setNetworkParams(appId, timestamp);
    }

    /**
     * The timeout goes to NetworkManager, not VerifyManager, so it applies to that manager's SMS
     * requests.
     */
    public static void setTimeoutMillis(long timeoutMs) {
        NetworkManager.getInstance().setTimeout(timeoutMs);
    }

    /**
     * Sets a different VerifyManager flag from setControlWifiSwitch; the two are independent.
     */
    public static void setWifiSwitchControl(boolean enabled) {
        VerifyManager.getInstance().setWifiSwitchControl(enabled);
    }

    public static void setControlWifiSwitch(boolean enabled) {
        VerifyManager.getInstance().setControlWifiSwitch(enabled);
    }

    /**
     * Both network monitoring switches are held by OperatorUtils, not by VerifyManager.
     */
    public static void setNetworkMonitoringOptimizer(boolean enabled) {
        OperatorUtils.setNetworkMonitoringOptimizer(enabled);
    }

    public static void setHuaweiNetworkMonitoring(boolean enabled) {
        OperatorUtils.setHuaweiNetworkMonitoring(enabled);
    }

    /**
     * The state bundle is ignored.
     */
    public static void handleState(Bundle state) {
        // No-op.
    }
}
