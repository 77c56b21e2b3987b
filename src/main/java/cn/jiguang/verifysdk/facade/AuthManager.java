/*
 * Runs the token request flow on top of VerifyManager. startTokenRequest checks login and network
 * preconditions, marks a request in progress, arms a 2005 timeout message and hands the work
 * through ioExecutor to singleExecutor. There, requestToken applies server config and passes the
 * call to the helper for the detected carrier. AuthHandler turns each result code for a VerifyCall
 * into message text, encrypts a successful token into a JSON payload, and forwards the result to
 * mainHandler as what 11 with the final code in arg1. The singleton also owns the portrait and
 * landscape UI configs and registers activity and configuration callbacks for the application
 * once.
 */
package cn.jiguang.verifysdk.facade;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import cn.jiguang.api.JCoreInterface;
import cn.jiguang.internal.JConstants;
import cn.jiguang.verifysdk.api.AuthPageEventListener;
import cn.jiguang.verifysdk.api.JVerifyUIConfig;
import cn.jiguang.verifysdk.api.RequestCallback;
import cn.jiguang.verifysdk.api.VerifyListener;
import cn.jiguang.verifysdk.listener.ListenerWrapper;
import cn.jiguang.verifysdk.config.ConfigCache;
import cn.jiguang.verifysdk.config.ConfigManager;
import cn.jiguang.verifysdk.config.Configs;
import cn.jiguang.verifysdk.config.TokenReport;
import cn.jiguang.verifysdk.config.VerifyCall;
import cn.jiguang.verifysdk.impl.VerifyManager;
import cn.jiguang.verifysdk.operator.AuthHelperManager;
import cn.jiguang.verifysdk.operator.AuthPageController;
import cn.jiguang.verifysdk.operator.AuthPageEventSender;
import cn.jiguang.verifysdk.operator.CmAuthHelper;
import cn.jiguang.verifysdk.operator.CtAuthHelper;
import cn.jiguang.verifysdk.operator.CuAuthHelper;
import cn.jiguang.verifysdk.operator.LoginViewInspector;
import cn.jiguang.verifysdk.operator.OrientationCallbacks;
import cn.jiguang.verifysdk.operator.OrientationUIConfig;
import cn.jiguang.verifysdk.operator.telecom.AuthOperator;
import cn.jiguang.verifysdk.test.TestLog;
import cn.jiguang.verifysdk.util.AndroidUtils;
import cn.jiguang.verifysdk.util.AesUtils;
import cn.jiguang.verifysdk.util.Logger;
import cn.jiguang.verifysdk.util.OperatorUtils;
import cn.jiguang.verifysdk.util.StringUtils;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONObject;

public class AuthManager extends VerifyManager {
    /**
     * Created lazily by getHandler and rebuilt whenever the verify thread is missing or no longer
     * alive.
     */
    private android.os.Handler handler;

    /**
     * Runs on the verify thread's looper, or the main looper as a fallback, and forwards at most
     * one result per VerifyCall to mainHandler.
     */
    class AuthHandler extends Handler {
        AuthHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message message) {
            // These two flags decide arg1 of the forwarded message, not the report code.
            boolean permissionGranted = true;
            boolean tokenFailed = false;
            Logger.verbose("UIVerifySDK", "auth handler got msg:" + message.what);
            VerifyCall dataHolder = (VerifyCall) message.obj;
            // A call already marked done is dropped here without sending anything further.
            if (dataHolder.done) {
                Logger.verbose("UIVerifySDK", "alreadyDone auth not send:" + message.what);
                return;
            }
            TokenReport tokenReport = dataHolder.session;
            int what = message.what;
            // The report starts with the raw message code; the cases below may overwrite it, as
            // 2000 does with 2014 on encryption failure.
            tokenReport.code = what;
            switch (what) {
                case 2000:
                    ConfigCache.getInstance().saveMobileDataAllow(AuthManager.this.appContext, true);
                    String appKey = JCoreInterface.getAppKey();
                    long uid = JCoreInterface.getUid();
                    String encrypted = "";
                    if (!TextUtils.isEmpty(appKey)) {
                        try {
                            // operatorType defaults to "0" and is overwritten below: CM gives "4"
                            // when the net operator is CMHK and "1" otherwise, CU gives "2" and CT
                            // gives "3". For example, dataHolder.operator "CU" sends "2". The
                            // token field carries dataHolder.message and the carrier field carries
                            // session.token.
                            JSONObject dataJson = new JSONObject().put("uid", uid).put("version", 6).put("appId", dataHolder.appId).put("token", dataHolder.message).put("carrier", dataHolder.session.token).put("platform", "a").put("type", "verify").put("sdk_ver", "3.4.5").put("ip", ConfigCache.getInstance().getLastInitIp(AuthManager.this.appContext)).put("core_sdk_ver", JConstants.SDK_VERSION).put("operatorType", "0");
                            if ("CM".equals(dataHolder.operator)) {
                                if ("CMHK".equals(AuthManager.this.getNetOperator(AuthManager.this.appContext))) {
                                    dataJson.put("operatorType", "4");
                                } else {
                                    dataJson.put("operatorType", "1");
                                }
                            } else if ("CU".equals(dataHolder.operator)) {
                                dataJson.put("operatorType", "2");
                            } else if ("CT".equals(dataHolder.operator)) {
                                dataJson.put("operatorType", "3");
                            }
                            // The data holds the plain login token, so it is not logged
                            Logger.verbose("UIVerifySDK", "code_get_token_succeed");
                            // The AES key is the 16 characters at positions 8 to 23 of the MD5 of
                            // the app key; on success the ciphertext replaces the token in
                            // dataHolder.message below.
                            encrypted = AesUtils.encrypt(dataJson.toString(), StringUtils.md5(appKey).substring(8, 24));
                        } catch (Throwable e) {
                            Logger.verbose("UIVerifySDK", "token encrypt error:" + e.getMessage());
                        }
                    } else {
                        // Without an app key, encrypted stays empty, so the 2014 path below runs.
                        Logger.verbose("UIVerifySDK", "token not encrypted , appKey is:  " + appKey + " , uid is :  " + uid);
                    }
                    // Only a non-empty ciphertext counts as success; an exception or a missing app
                    // key both end as 2014.
                    if (!TextUtils.isEmpty(encrypted)) {
                        dataHolder.message = encrypted;
                        break;
                    }
                    tokenFailed = true;
                    dataHolder.session.code = 2014;
                    dataHolder.session.errorMessage = "internal error while requesting token";
                    break;
                case 2001:
                    // Without the READ_PHONE_STATE permission this is reported as 2010 through arg1,
                    // not as 2001.
                    if (!AndroidUtils.hasPermission(dataHolder.appContext, "android.permission.READ_PHONE_STATE")) {
                        dataHolder.session.code = 2010;
                        dataHolder.message = "don't have READ_PHONE_STATE permission";
                        permissionGranted = false;
                        break;
                    }
                    dataHolder.message = "fetch token failed";
                    // Config was not fetched yet: retry once with a fresh report
                    if (!dataHolder.configFetched && dataHolder.session.isLastTokenValid()) {
                        // The failed attempt is reported as 2006 before a new report replaces it.
                        // The retry passes false for enableCache and returns without finishing the
                        // call, so the listener gets the retry's result instead.
                        dataHolder.session.code = 2006;
                        dataHolder.message = "fetch config failed";
                        dataHolder.reportGetTokenResult();
                        dataHolder.session = new TokenReport(dataHolder.requestType, dataHolder.authState, dataHolder.timestamp, dataHolder.timeoutMs);
                        AuthManager.this.requestToken(false, dataHolder);
                        return;
                    }
                    break;
                case 2005:
                    dataHolder.message = "request timeout";
                    break;
                case 2006:
                    dataHolder.message = "fetch config failed";
                    break;
                case 2017:
                    dataHolder.message = "carrier config invalid.";
                    // A config refresh is scheduled on the IO executor so the handler thread is
                    // not blocked; the current call still fails with 2017.
                    AuthManager.this.runOnIoExecutor(new Runnable() {
                        @Override
                        public void run() {
                            ConfigManager.getInstance().fetchConfig(AuthManager.this.appContext, null);
                        }
                    });
                    break;
                case 6006:
                    dataHolder.message = "prelogin scrip expired.";
                    break;
                default:
                    break;
            }
            // removeMessages matches the obj, so only this call's pending 2005 timeout is
            // cancelled.
            removeMessages(2005, dataHolder);
            dataHolder.finish();
            Message obtainMessage = AuthManager.getInstance().mainHandler.obtainMessage();
            obtainMessage.what = 11;
            obtainMessage.obj = dataHolder;
            // Precedence for the delivered code: encryption failure (2014), then the missing
            // permission (2010), then the original message code.
            if (tokenFailed) {
                obtainMessage.arg1 = 2014;
            } else if (permissionGranted) {
                obtainMessage.arg1 = message.what;
            } else {
                obtainMessage.arg1 = 2010;
            }
            AuthManager.getInstance().mainHandler.sendMessage(obtainMessage);
        }
    }

    /**
     * Built in onAppContextSet from the orientation at that time, and also registered as a
     * listener of OrientationCallbacks.
     */
    LoginViewInspector activityCallbacks;
    /**
     * Holds the portrait config and an optional landscape config; getUIConfig picks one by
     * orientation.
     */
    private OrientationUIConfig uiConfig = new OrientationUIConfig();
    private static volatile AuthManager sInstance = null;
    /**
     * onAppContextSet registers callbacks only while this is true. It becomes false after a
     * successful registration and goes back to true if registration throws, so a later context can
     * try again.
     */
    private static boolean callbacksRegistered = true;

    /**
     * A new VERIFY_HANDLE thread is started when none exists or the old one has died. getLooper
     * returns null if that thread has already quit, in which case the handler binds to the main
     * looper.
     */
    private android.os.Handler getHandler() {
        if (this.handler == null || this.verifyThread == null || !this.verifyThread.isAlive()) {
            HandlerThread handlerThread = this.verifyThread;
            if (handlerThread == null || !handlerThread.isAlive()) {
                VerifyManager.VerifyHandlerThread verifyHandlerThread = new VerifyManager.VerifyHandlerThread("VERIFY_HANDLE");
                this.verifyThread = verifyHandlerThread;
                verifyHandlerThread.start();
            }
            Looper looper = this.verifyThread.getLooper();
            this.handler = new AuthHandler(looper != null ? looper : Looper.getMainLooper());
        }
        return this.handler;
    }

    /**
     * Wraps requestToken with the cache enabled so the work can run as a FutureTask that the
     * caller waits on with a timeout.
     */
    private class TokenTask implements Callable<Boolean> {
        private VerifyCall request;

        TokenTask(VerifyCall dataHolder) {
            this.request = dataHolder;
        }

        @Override
        public Boolean call() {
            AuthManager.this.requestToken(true, this.request);
            return true;
        }
    }

    /**
     * getInstance is the only way to build the singleton; construction clears
     * AuthOperator.enabled.
     */
    private AuthManager() {
        AuthOperator.enabled = false;
    }

    /**
     * Double-checked locking; sInstance is volatile so the second thread sees a fully built
     * instance.
     */
    public static AuthManager getInstance() {
        if (sInstance == null) {
            synchronized (AuthManager.class) {
                if (sInstance == null) {
                    sInstance = new AuthManager();
                }
            }
        }
        return sInstance;
    }

    @Override
    public boolean startPreLogin(ListenerWrapper listenerWrapper, TokenReport tokenReport) {
        String message;
        int code;
        int testCode = 2002;
        if (!CtAuthHelper.checkLocalAvailable(this.appContext)) {
            testCode = 2004;
            message = "sdk init failed,AndroidManifest.xml配置没有配置好";
            TestLog.logVerbose(testCode, "电信AndroidManifest.xml配置没有配置好");
            code = 2002;
        } else if (!CuAuthHelper.tryInitialize(this.appContext)) {
            testCode = 2005;
            message = "sdk init failed,AndroidManifest.xml配置没有配置好";
            TestLog.logVerbose(testCode, "联通AndroidManifest.xml配置没有配置好");
            code = 2002;
        } else if (!CmAuthHelper.checkLocalAvailable(this.appContext)) {
            testCode = 2006;
            message = "sdk init failed,AndroidManifest.xml配置没有配置好";
            TestLog.logVerbose(testCode, "移动AndroidManifest.xml配置没有配置好");
            code = 2002;
        } else {
            code = 0;
            message = "";
            testCode = 0;
        }
        if (testCode == 0) {
            return true;
        }
        if (!(this.appContext == null || tokenReport == null)) {
            tokenReport.code = code;
            tokenReport.errorMessage = message;
            tokenReport.stopTimer();
            tokenReport.report(this.appContext);
        }
        listenerWrapper.safetyCallback(code, message);
        return false;
    }

    @Override
    protected boolean startLocalLogin(VerifyCall dataHolder) {
        if (!ConfigManager.getInstance().applyServerConfig(true, "logintoken_info", dataHolder)) {
            return false;
        }
        if (dataHolder.config.hasLocalChannels("logintoken_info")) {
            return true;
        }
        dataHolder.message = "appkey is not support login";
        dataHolder.sendMessage(4033);
        return false;
    }

    @Override
    protected boolean isAuthorizing() {
        return LoginViewInspector.loginShowing.get();
    }

    @Override
    protected void clearAuthPageListener(boolean pageClosed) {
        AuthPageEventSender.clearEventListener(pageClosed);
    }

    @Override
    protected void setAuthPageListener(AuthPageEventListener authPageEventListener) {
        AuthPageEventSender.setEventListener(authPageEventListener);
    }

    @Override
    public void releaseUIConfigs(long createTime) {
        this.uiConfig.releaseConfigs(createTime);
    }

    public void setUIConfig(JVerifyUIConfig jVerifyUIConfig) {
        this.uiConfig.setConfigs(jVerifyUIConfig, null);
    }

    public void setUIConfigs(JVerifyUIConfig jVerifyUIConfig, JVerifyUIConfig landscapeConfig) {
        this.uiConfig.setConfigs(jVerifyUIConfig, landscapeConfig);
    }

    public JVerifyUIConfig getUIConfig(int orientation) {
        return this.uiConfig.getConfig(orientation);
    }

    @Override
    public void onAppContextSet(Context context) {
        try {
            if (!callbacksRegistered || Build.VERSION.SDK_INT < 14 || !(context instanceof Application)) {
                return;
            }
            String processName = AndroidUtils.getProcessName();
            String packageName = context.getPackageName();
            int orientation = context.getResources().getConfiguration().orientation;
            this.activityCallbacks = new LoginViewInspector(orientation);
            OrientationCallbacks orientationCallbacks = new OrientationCallbacks(orientation);
            orientationCallbacks.addListener(this.activityCallbacks);
            ((Application) context).registerActivityLifecycleCallbacks(this.activityCallbacks);
            context.registerComponentCallbacks(orientationCallbacks);
            callbacksRegistered = false;
            Logger.verbose("UIVerifySDK", "registerActivityLifecycleCallbacks in main process,packageName:" + packageName + ",currentProcessName:" + processName);
        } catch (Throwable e) {
            Logger.warn("UIVerifySDK", "registerActivityLifecycleCallbacks failed:" + e);
            callbacksRegistered = true;
        }
    }

    @Override
    public void dismissLoginPage(boolean needCloseAnim, RequestCallback<String> requestCallback) {
        AuthPageController channelByName;
        if (this.localInitDone.get()) {
            for (String name : new String[]{"CM", "CT", "CU", "SMS"}) {
                if ((channelByName = AuthHelperManager.getChannelByName(this.appContext, name)) != null) {
                    channelByName.requestToken(needCloseAnim, requestCallback);
                }
            }
        }
    }

    @Override
    public void startTokenRequest(final Context context, final int requestedTimeout, final ListenerWrapper listenerWrapper) {
        try {
            final int timeout = normalizeTimeout(requestedTimeout);
            // The timestamp is in seconds; the report's timer starts before any check, so the
            // failures reported below include the elapsed time.
            final VerifyCall dataHolder = new VerifyCall(context, getHandler(), VerifyCall.RequestType.GetToken, System.currentTimeMillis() / 1000, timeout);
            dataHolder.session = new TokenReport(dataHolder.requestType, dataHolder.authState, dataHolder.timestamp, dataHolder.timeoutMs);
            dataHolder.session.startTimer();
            if (!checkLoginEnable(context, listenerWrapper, dataHolder.session)) {
                return;
            }
            registerJCore(context);
            Message message = new Message();
            // checkVerifyEnable writes an environment code into message.what, which is kept in
            // resultArg. Results 201601 to 201608 collapse to 2016 and any other non-zero result
            // passes through unchanged. For example, 201603 reports 2016 with "network type not
            // supported resultCode: 201603 envCode:" followed by the environment code.
            int envResult = checkVerifyEnable(context, false, message, false);
            dataHolder.resultArg = message.what;
            if (envResult != 0) {
                int code;
                if (envResult == 201601 || envResult == 201602 || envResult == 201603 || envResult == 201604 || envResult == 201605 || envResult == 201606 || envResult == 201607 || envResult == 201608) {
                    code = 2016;
                } else {
                    code = envResult;
                }
                String msg = "network type not supported resultCode: " + envResult + " envCode:" + message.what;
                if (!(context == null || dataHolder.session == null)) {
                    dataHolder.session.code = code;
                    dataHolder.session.errorMessage = msg;
                    dataHolder.session.stopTimer();
                    dataHolder.session.report(context);
                }
                if (listenerWrapper != null) {
                    listenerWrapper.safetyCallback(code, msg);
                }
                return;
            }
            // Only one flow runs at a time: a running authorization gives 6004, a pre-login gives
            // 7002 and an earlier token request gives 2008. Each is reported and returned to the
            // listener without changing tokenRequesting.
            if (this.authRunning.get()) {
                dataHolder.session.code = 6004;
                dataHolder.session.errorMessage = "authorization requesting, please try again later";
                listenerWrapper.safetyCallback(6004, "authorization requesting, please try again later");
                dataHolder.session.report(context);
            } else if (this.preLoginRunning.get()) {
                dataHolder.session.code = 7002;
                dataHolder.session.errorMessage = "preLogin requesting, please try again later";
                listenerWrapper.safetyCallback(7002, "preLogin requesting, please try again later");
                dataHolder.session.report(context);
            } else if (this.tokenRequesting) {
                dataHolder.session.code = 2008;
                dataHolder.session.errorMessage = "Token requesting, please try again later";
                listenerWrapper.safetyCallback(2008, "Token requesting, please try again later");
                dataHolder.session.report(context);
            } else {
                this.loginStage = "verify_info";
                // tokenRequesting is cleared by the verify listener on any result, or by the catch
                // below if setup throws.
                this.tokenRequesting = true;
                dataHolder.setVerifyListener(new VerifyListener() {
                    @Override
                    public void onResult(int code, String msg, String operator, JSONObject operatorReturn) {
                        AuthManager.this.tokenRequesting = false;
                        listenerWrapper.safetyCallback(code, msg, new Object[]{operator, operatorReturn});
                    }
                });
                // The 2005 timeout is armed before the work starts; AuthHandler removes it when a
                // result arrives first.
                dataHolder.sendDelayedMessage(2005, (long) timeout);
                this.ioExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // The token work runs on singleExecutor while this IO thread waits up to
                        // timeout ms. On timeout the task is cancelled with interruption and the
                        // delayed 2005 message delivers the result. Any other failure, such as a
                        // rejected execute or an exception from requestToken wrapped by get, is
                        // sent as 2001.
                        FutureTask futureTask = new FutureTask(new TokenTask(dataHolder));
                        try {
                            AuthManager.this.singleExecutor.execute(futureTask);
                            futureTask.get((long) timeout, TimeUnit.MILLISECONDS);
                        } catch (TimeoutException e) {
                            futureTask.cancel(true);
                        } catch (Throwable e) {
                            dataHolder.sendMessage(2001);
                        }
                    }
                });
            }
        } catch (Throwable e) {
            // Any exception during setup resets the busy flag and returns 2012 with the exception
            // text.
            this.tokenRequesting = false;
            Logger.fatal("UIVerifySDK", "getToken e：" + e);
            listenerWrapper.safetyCallback(2012, e.toString());
        }
    }

    // An unknown net operator opens the test login page
    @Override
    protected boolean shouldSkipOperator(boolean isNetOperatorUnknown, VerifyCall dataHolder) {
        // Returning true tells the caller to skip the carrier flow; the test page itself opens
        // about a second later on its own thread.
        if (isNetOperatorUnknown) {
            UiTestAuthHelper.getInstance().startTestLogin(this.appContext, dataHolder);
        }
        return isNetOperatorUnknown;
    }

    /**
     * Applies the verify_info config, from the cache when enableCache is true; if it is not
     * applied, nothing is sent here. If the config has no local verify channels, 4031 is sent.
     * Otherwise the first entry of the net operator pair picks the carrier.
     */
    private void requestToken(boolean enableCache, VerifyCall call) {
        registerJCore(this.appContext);
        if (ConfigManager.getInstance().applyServerConfig(enableCache, "verify_info", call)) {
            if (!call.config.hasLocalChannels("verify_info")) {
                call.message = "appkey is not support verify";
                call.sendMessage(4031);
                return;
            }
            String netOperator = OperatorUtils.getNetOperator(call.appContext)[0];
            Logger.verbose("UIVerifySDK", "android get net operator=" + netOperator);
            requestByOperator(call.config, netOperator, call);
        }
    }

    /**
     * CT, CM or CMHK, and CU go to their helpers with the credentials from verifyInfo. Any other
     * operator, including null, sends 2001 at once. When the matching helper's getInstance returns
     * null, control falls through to 2018 with a message such as "Local unsupported CT".
     */
    private void requestByOperator(Configs configs, String operator, VerifyCall dataHolder) {
        if ("CT".equals(operator)) {
            CtAuthHelper ctAuthHelper = CtAuthHelper.getInstance(this.appContext);
            if (ctAuthHelper != null) {
                ctAuthHelper.startLogin(dataHolder.appContext, configs.verifyInfo.ctAppId, configs.verifyInfo.ctSecret, dataHolder);
                return;
            }
            Logger.debug("UIVerifySDK", "CtAuthHelper is null");
        } else if (!"CM".equals(operator) && !"CMHK".equals(operator)) {
            if ("CU".equals(operator)) {
                CuAuthHelper cuAuthHelper = CuAuthHelper.getInstance(this.appContext);
                if (cuAuthHelper != null) {
                    cuAuthHelper.doPreGetPhone(configs.verifyInfo.getCuInfo(true), dataHolder);
                    return;
                }
                Logger.debug("UIVerifySDK", "CuAuthHelper or cuInfo is null");
            } else {
                dataHolder.sendMessage(2001);
                return;
            }
        } else {
            CmAuthHelper cmAuthHelper = CmAuthHelper.getInstance(this.appContext);
            if (cmAuthHelper != null) {
                cmAuthHelper.startLogin(configs.verifyInfo.cmAppId, configs.verifyInfo.cmSecret, dataHolder);
                return;
            }
            Logger.debug("UIVerifySDK", "CmAuthHelper is null");
        }
        dataHolder.message = "Local unsupported " + operator;
        dataHolder.sendMessage(2018);
    }
}
