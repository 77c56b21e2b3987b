/*
 * Gives the verification SDK one abstract, process-wide entry point: initialization, a pre-login
 * that fetches a login result ahead of time, and the login-authorization flow. init runs localInit
 * first and then configPreload, which waits on a config task up to a clamped timeout. preLogin and
 * loginAuth share the same steps: check the environment and manifest, claim an AtomicBoolean
 * running flag, set the shared verifyType, arm a CODE_TIME_OUT, and then pick a carrier helper on
 * a worker thread from the operator string ("CT", "CM" or "CU"). Result codes reach LoginHandler
 * as messages whose obj is the request. LoginHandler fills in the message text, and for a login
 * success it builds the token, then posts GOT_LOGIN_RESULT to mainHandler, which calls back on the
 * main thread. Subclasses supply the UI, the manifest check and the auth-page listener hooks.
 */
package cn.jiguang.verifysdk.api;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import cn.jiguang.api.JCoreInterface;
import cn.jiguang.verifysdk.b.a.b;
import cn.jiguang.verifysdk.b.c;
import cn.jiguang.verifysdk.b.f;
import cn.jiguang.verifysdk.b_2;
import cn.jiguang.verifysdk.e.g;
import cn.jiguang.verifysdk.e.h;
import cn.jiguang.verifysdk.e.i;
import cn.jiguang.verifysdk.f.a_2;
import cn.jiguang.verifysdk.i.e;
import cn.jiguang.verifysdk.i.k;
import cn.jiguang.verifysdk.i.o;
import cn.jiguang.verifysdk.i.p;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * Subclasses implement the abstract UI, manifest and listener hooks. One instance must be
 * registered through setVerifySDK, because LoginHandler posts results through getInstance().
 */
public abstract class VerifySDK {

    /**
     * Passed as the first argument of every k call in this file.
     */
    private static final String TAG = "JVerificationInterface";

    /**
     * 为true时不切换wifi，默认为true
     */
    private boolean controlWifiSwitch = true;

    /**
     * The three WHAT_*_TOKEN_FAIL values are not reported as they are. LoginHandler folds them,
     * like CODE_LOGIN_FAILED, into 6001 or 7001 depending on the current verifyType.
     */
    public static final int WHAT_CM_TOKEN_FAIL = 1;
    public static final int WHAT_CU_TOKEN_FAIL = 2;
    public static final int WHAT_CT_TOKEN_FAIL = 3;

    /**
     * When LoginHandler sees this code it also submits cn.jiguang.verifysdk.b.g.a().a(context,
     * null) to VERIFYCATION_EXECUTOR, and then reports the code.
     */
    public static final int CODE_APP_NOT_EXIST = 2017;//没有找到应用或不支持该功能

    //初始化结果码
    public static final int CODE_INIT_SUCCESS = 8000;//初始化成功
    public static final int CODE_INIT_FAIL = 8004;//初始化失败
    /**
     * configPreload produces this code when task.get times out. init then maps it to the message
     * "init timeout".
     */
    public static final int CODE_INIT_TIMEOUT = 8005;//初始化超时

    //登录CODE
    public static final int CODE_LOGIN_SUCCEED = 6000;//成功
    public static final int CODE_LOGIN_FAILED = 6001;//其他错误
    public static final int CODE_LOGIN_CANCLED = 6002;//取消登录
    public static final int CODE_LOGIN_UI_ERROR = 6003;//弹起授权页失败
    public static final int CODE_NEED_PRELOGIN = 6005;//需要先调用预登录
    public static final int CODE_LOGIN_PRELOGIN_EXPIRE = 6006;//预登录结果过期
    public static final int CODE_LOGIN_CANCEL_MANUAL = 6010;//手动取消loginAuth的code

    public static final int CODE_NOT_VERIFY_USER = 4031;//账号未通过校验
    public static final int CODE_NOT_LOGIN_USER = 4033;//没有开通调用登录的权限

    //group00 验证结果返回
    public static final int GOT_RESULT = 11;
    /**
     * Only LoginHandler sends this code. mainHandler routes it to request.d() or request.e(),
     * depending on verifyType at delivery time.
     */
    private static final int GOT_LOGIN_RESULT = 12;

    public static final int CODE_VERIFY_CONSISTENT = 1000;   //号码一致
    public static final int CODE_VERIFY_NOT_CONSISTENT = 1001;//号码不一致


    //group1 正常逻辑
    public static final int CODE_GET_TOKEN_SUCCEED = 2000;  //获取token成功
    public static final int CODE_GET_TOKEN_FAILED = 2001;   //获取token失败，其他原因
    public static final int CODE_INIT_FAILED = 2002;        //初始化失败
    public static final int CODE_NO_NETWORK = 2003;         //网络未开启
    public static final int CODE_MISSING_UID = 2004;        //缺少uid
    public static final int CODE_TIME_OUT = 2005;           //操作超时
    public static final int CODE_CONFIG_INVALID = 2006;     //获取不到正确的运营商配置
    public static final int CODE_VERIFY_EXCEPTION = 2007;   //运行异常
    public static final int CODE_IS_GET_TOKEN_RUNNING = 2008;   //获取token接口正在运行
    public static final int CODE_IS_VERIFY_RUNNING = 2009;      //验证接口正在运行
    public static final int CODE_NO_READ_PHONE_PERMISSION = 2010;  //无READ_PHONE_STATE权限
    public static final int CODE_CONFIG_EXCEPTION = 2011;           //配置异常
    public static final int CODE_GET_TOKEN_EXCEPTION = 2012;    //获取token异常
    public static final int CODE_NET_EXCEPTION = 2013;
    public static final int CODE_INTERNAL_ENCRYPT_ERROR = 2014; //token加密异常
    public static final int CODE_NETWORK_NOT_SUPPORT_ERROR = 2016; //网络制式不支持

    public static final int CODE_IS_LOGIN_RUNNING = 6004;      //登录接口正在运行
    public static final int CODE_PRE_LOGIN_SUCCEED = 7000;  //预登录token成功
    public static final int CODE_PRE_LOGIN_FAILED = 7001;   //预登录失败
    public static final int CODE_IS_PRE_LOGIN_RUNNING = 7002;   //预登录接口正在运行

    public static final String VERIFY_TYPE_MOBILE = "verify_info";//验证号码
    public static final String VERIFY_TYPE_LOGIN = "logintoken_info";//一键登录
    public static final String VERIFY_TYPE_PRE_LOGIN = "prelogin_info";//一键登录 预登录

    /**
     * getTimeOutUse uses these bounds. A value of 0 or less, or above 30000, becomes 10000, while
     * exactly 30000 is kept.
     */
    public static final int TIMEOUT_DEFAULT = 10000;
    public static final int TIMEOUT_MIN = 0;
    public static final int TIMEOUT_MAX = 30000;

    public Context context;
    public HandlerThread handlerThread;
    public Handler mainHandler;
    private Handler loginHandler;
    /**
     * Written once by setVerifySDK and read by LoginHandler for each result. It is volatile so the
     * double-checked set is seen by every thread.
     */
    private static volatile VerifySDK instance;

    /**
     * localInit sets these flags in the order cm, cu, ct. Each one is written only after the one
     * before it succeeded.
     */
    private boolean cmSucceed = false;
    private boolean cuSucceed = false;
    private boolean ctSucceed = false;
    /**
     * Five threads shared by the main-process startup task, config loading, the preLogin and
     * loginAuth worker runnables and the refresh on CODE_APP_NOT_EXIST. A preLogin runnable holds
     * one thread while it waits on TIMEOUT_EXECUTOR.
     */
    public ExecutorService VERIFYCATION_EXECUTOR = Executors.newFixedThreadPool(5);
    /**
     * A single thread, so PreLoginTask instances run one at a time. A queued task's wait time
     * counts from the moment it was submitted, not from when it starts.
     */
    public ExecutorService TIMEOUT_EXECUTOR = Executors.newSingleThreadExecutor();
    /**
     * Runs the runnable that blocks on the config task in configPreload, so the caller of init is
     * not held for the timeout.
     */
    private ExecutorService INIT_TIMEOUT_EXECUTOR = Executors.newCachedThreadPool();

    private boolean cmDebugMode = false;
    /**
     * Written by preLogin and loginAuth, and read both by mainHandler and by LoginHandler's
     * failure mapping. The running flags stop one flow from starting while the other is marked as
     * running.
     */
    public String verifyType;

    /**
     * callLogin hands these names to the matching helper's a(String) before it starts login. A
     * null name is passed on as it is.
     */
    public String logoNameCM;
    public String logoNameCU;
    public String logoNameCT;

    /**
     * preLogin claims this flag with getAndSet, and its VerifyListener clears it. loginAuth only
     * reads it, and refuses with 7002 while it is set.
     */
    public AtomicBoolean isPreLoginRunning = new AtomicBoolean(false);
    /**
     * loginAuth claims this flag. Its VerifyListener clears it only when isLoginActivityStarted()
     * returns false; otherwise it stays set after the callback.
     */
    public AtomicBoolean isLoginRunning = new AtomicBoolean(false);


    /**
     * init sets this from the Boolean that configPreload returns. isInitSuccess needs it together
     * with localInit.
     */
    public final AtomicBoolean configInit = new AtomicBoolean();
    /**
     * Set true only at the very end of a fully successful localInit. It is never reset in this
     * class.
     */
    public final AtomicBoolean localInit = new AtomicBoolean();


    /**
     * Double-checked set: the first non-null sdk wins and later calls are ignored. Passing null
     * leaves the slot empty, so a later call can still fill it.
     */
    public static void setVerifySDK(VerifySDK sdk) {
        if (instance == null) {
            synchronized (VerifySDK.class) {
                if (instance == null) {
                    instance = sdk;
                }
            }
        }
    }

    public VerifySDK() {
        // Bound to the main looper, so request callbacks run on the UI thread whatever thread sent
        // the result.
        mainHandler = new Handler(Looper.getMainLooper()) {

            @Override
            public void handleMessage(Message msg) {
                // The cast runs before the switch, so any message sent to this handler must carry
                // an f as obj.
                f request = (f) msg.obj;
                switch (msg.what) {
                    // Records the code with request.a(arg1) and then calls c(). Nothing in this
                    // class sends GOT_RESULT; subclasses or other callers may.
                    case GOT_RESULT:
                        request.a(msg.arg1);
                        request.c();
                        break;
                    case GOT_LOGIN_RESULT:
                        request.a(msg.arg1);
                        // verifyType is read when the message is handled. If it is neither login
                        // nor pre-login, only the code is recorded and no completion method runs.
                        if (VerifySDK.VERIFY_TYPE_LOGIN.equals(verifyType)) {
                            request.d();
                        } else if (VerifySDK.VERIFY_TYPE_PRE_LOGIN.equals(verifyType)) {
                            request.e();
                        }
                        break;
                }
            }
        };
    }

    //set cu authHelper
    public static void setCuAuthHelper(i.a helper) {
        // This setter and the three below it are static, so they can be called before any instance
        // is registered.
        i.a(helper);
    }

    //set ct authHelper
    public static void setCtAuthHelper(h.a helper) {
        h.a(helper);
    }

    //set cm authHelper
    public static void setCmAuthHelper(g.a helper) {
        g.a(helper);
    }

    //set verify configCallback.
    public static void setVerifyConfig(cn.jiguang.verifysdk.b.g.b configCallback) {
        cn.jiguang.verifysdk.b.g.a(configCallback);
    }


    public static VerifySDK getInstance() {
        return instance;
    }

    /**
     * 打开Debug模式，在初始化前调用，开启后，日志会变多\n
     *
     * @param debug 是否开启debug
     */
    public static void setDebugMode(boolean debug) {
        // Sets the JCore flag and b_2.a together. localInit passes b_2.a to the CM helper, so this
        // must be called before init for the helper to see it.
        JCoreInterface.setDebugMode(debug);
        b_2.a = debug;
    }

    /**
     * 设置移动(CM)的debug模式
     *
     * @param debug 是否在移动设备开启debug模式
     */
    public void setCMDebug(boolean debug) {
        // Before localInit has stored a context, only the field is written. Afterwards the value
        // is also pushed to the helper right away.
        this.cmDebugMode = debug;
        if (context != null) {
            g cmHelper = g.a(context);
            if (cmHelper != null) {
                cmHelper.a(debug);
            }
        }
    }

    /**
     * 释放授权页UI配置
     */
    public abstract void releaseUIConfig(long time);

    /**
     * Example: timeOut -5 or 45000 both give 10000, and 2500 is kept. The lower bound is exclusive
     * and the upper bound inclusive.
     */
    protected int getTimeOutUse(int timeOut) {
        int timeOutUse = timeOut;
        if (timeOutUse <= TIMEOUT_MIN || timeOutUse > TIMEOUT_MAX) {
            timeOutUse = TIMEOUT_DEFAULT;
        }
        return timeOutUse;
    }

    /**
     * 初始化SDK
     *
     * @param context  application context
     * @param callback 初始化的回调
     */
    public void init(Context context, RequestCallback<String> callback) {
        init(context, TIMEOUT_DEFAULT, callback);
    }

    /**
     * 初始化SDK
     *
     * @param context  application context
     * @param timeOut  初始化接口超时时间设置0-30000ms，默认10000ms。如果小于等于0 或者大于30000ms，默认使用10000ms
     * @param callback 初始化的回调
     */
    public void init(final Context context, final int timeOut, final RequestCallback<String> callback) {
        // The report uses epoch seconds. d() marks the start, and the config callback later adds
        // the raw code, calls e() and sends the report with a(context).
        final b report = new b(System.currentTimeMillis() / 1000L);
        report.d();
        // A local failure is returned at once on the caller's thread with 8004. configPreload
        // never runs, and the report is never sent.
        if (false == localInit(context)) {
            if (null != callback) {
                callback.onResult(CODE_INIT_FAIL, "init failed.");
            }
            return;
        }

        // Clamped once here so the config wait uses the same value that getTimeOutUse would
        // produce.
        final int timeOutUse = getTimeOutUse(timeOut);
        // Outside the main process doInMainProcess skips its callback. In that case init returns
        // without ever calling the caller's callback, even after localInit succeeded.
        doInMainProcess(this.context, new RequestCallback<Void>() {
            @Override
            public void onResult(int code, Void
                    result) {
                // This callback runs either on the thread that called init, when the config is
                // already usable, or on an INIT_TIMEOUT_EXECUTOR thread.
                configPreload(context, timeOutUse, new RequestCallback<Boolean>() {
                    @Override
                    public void onResult(int code, Boolean result) {
                        // A timeout or failure stores false here, so isInitSuccess stays false
                        // until a later init succeeds.
                        configInit.set(result);

                        int resultCode = code;
                        String msg = "init failed.";
                        // Success needs both flags. Otherwise the configPreload code passes
                        // through unchanged: for example, 8005 becomes "init timeout" and 8004
                        // keeps "init failed.".
                        if (localInit.get() && configInit.get()) {
                            resultCode = CODE_INIT_SUCCESS;
                            msg = "init success";
                        } else if (resultCode == CODE_INIT_TIMEOUT) {
                            msg = "init timeout";
                        }

                        // The report gets the raw configPreload code, not resultCode.
                        report.a(code);
                        report.e();
                        report.a(context);

                        if (null != callback) {
                            callback.onResult(resultCode, msg);
                        }
                    }
                });
            }
        });
    }


    /**
     * 本地初始化
     */
    public boolean localInit(Context ctx) {

        // Once localInit has succeeded, later calls return true at once and repeat no work. Before
        // that, each call runs every step again.
        if (localInit.get()) {
            return true;
        }
        if (ctx == null) {
            return false;
        }

        k.c(TAG, "JVerificationInterface localInit..." + "version:" + e.b + " ,buildId:" + (e.d + e.c));
        // The application context is stored in the shared context field. The helper lookups in
        // clearPreLoginCache, callLogin and LoginHandler use it later.
        final Context context = ctx.getApplicationContext();
        this.context = context;

        // If JCore fails, the method returns false before the app-key check and helper setup,
        // though context has already been stored.
        boolean jcoreInit = JCoreInterface.init(context, true);
        if (!jcoreInit) {
            k.f(TAG, "localInit failed, please check integration");
            return false;
        }
        a_2.a().a(context);
        // Compares the app key before the carrier helpers are created, so any stored data tied to
        // the old key is cleared first.
        checkAppKeyChanged(context);

        // Started only in the main process. This work is submitted again each time localInit runs
        // before it has succeeded.
        doInMainProcess(context, new RequestCallback<Void>() {
            @Override
            public void onResult(int code, Void result) {
                VERIFYCATION_EXECUTOR.execute(new cn.jiguang.verifysdk.d.a().a());
                cn.jiguang.verifysdk.g.a.a(context);
                registerLifeCircleCallback(context);
            }
        });

        // The helpers are created in a fixed chain, cm then cu then ct, and each step returns
        // false at once if it gets null. For example, a null CU helper returns false without
        // trying CT.
        g cmHelper = g.a(context);

        // On success the CM helper gets the global debug flag b_2.a, not cmDebugMode.
        cmSucceed = cmHelper != null;
        if (cmSucceed) {
            cmHelper.a(b_2.a);
            cuSucceed = i.a(context) != null;
            if (!cuSucceed) {
                k.c(TAG, "localInit sdk failed: cu localInit failed");
                return false;
            } else {
                ctSucceed = h.a(context) != null;
                if (!ctSucceed) {
                    k.c(TAG, "localInit sdk failed: ct localInit failed");
                    return false;
                } else {
                    // All three helpers exist at this point. Only now is localInit marked true and
                    // JCore registration called.
                    k.c(TAG, "localInit sdk result: cm=" + cmSucceed + " cu=" + cuSucceed + " ct=" + ctSucceed);
                    localInit.set(true);
                    k.c(TAG, "localInit sdk done");
                    JCoreInterface.register(context);
                    return true;
                }
            }
        } else {
            k.c(TAG, "localInit sdk failed: cm localInit failed");
            return false;
        }
    }


    private void configPreload(final Context context, final int timeOut, final RequestCallback<Boolean> callback) {

        // The task is obtained before the branch so both paths can submit it to
        // VERIFYCATION_EXECUTOR.
        final FutureTask<Boolean> task = cn.jiguang.verifysdk.b.g.a().a(context);

        // When c() reports true, success is returned at once, before the task runs. The task still
        // runs in the background, and changeWifi uses the current b() value.
        if (cn.jiguang.verifysdk.b.g.a().c()) {
            callback.onResult(CODE_INIT_SUCCESS, true);
            runInExecutor(task);
            c configInfo = cn.jiguang.verifysdk.b.g.a().b();
            changeWifi(context, configInfo.g);
        } else {
            // The task is submitted first so the waiting runnable below has something running to
            // time out on.
            runInExecutor(task);


            // Runs on its own pool so the blocking get does not take up one of
            // VERIFYCATION_EXECUTOR's five threads while the task itself runs there.
            INIT_TIMEOUT_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    // Defaults mean an interrupt or a task exception reports 8004 with false.
                    int code = CODE_INIT_FAIL;
                    boolean res = false;
                    try {
                        // Blocks for at most timeOut ms. Example: with 10000 and a task that takes
                        // 12 s, a TimeoutException gives 8005 and false. The task is not cancelled
                        // and may still finish later.
                        res = task.get(timeOut, TimeUnit.MILLISECONDS);
                        code = res ? CODE_INIT_SUCCESS : CODE_INIT_FAIL;
                        c configInfo = cn.jiguang.verifysdk.b.g.a().b();
                        if (configInfo != null) {
                            changeWifi(context, configInfo.g);
                        }

                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                    } catch (TimeoutException e) {
                        // res stays false on timeout, so configInit is set false even if the task
                        // succeeds afterwards.
                        k.f(TAG, "[configPreload] TimeoutException.");
                        code = CODE_INIT_TIMEOUT;
                    }


                    // The callback, and so init's result callback, runs on an
                    // INIT_TIMEOUT_EXECUTOR thread, not the main thread.
                    if (null != callback) {
                        callback.onResult(code, res);
                    }
                }
            });
        }
    }


    @SuppressLint("MissingPermission")
    private void changeWifi(Context context, int wifiControl) {
        // Both early returns mean nothing happens unless controlWifiSwitch is false and the
        // config's g field is nonzero.
        if (controlWifiSwitch) {
            return;
        }
        if (wifiControl == 0) {
            return;
        }
        try {
            String deviceName = android.os.Build.MANUFACTURER;
            // Only the first character of the release string is parsed. "8.1.0" gives 8, while
            // "10" gives 1 and falls outside the 6 to 9 range. A non-digit first character throws
            // and is caught below.
            String systemVersion = android.os.Build.VERSION.RELEASE.substring(0, 1);
            int version = Integer.parseInt(systemVersion);
            // Matches the manufacturer case-insensitively against the literal, for major versions
            // 6 to 9 inclusive.
            if (deviceName != null && deviceName.toLowerCase().equals("oppo") && version >= 6 && version <= 9) {
                //获取保存的流量开关状态
                boolean mobileDataSetClose = cn.jiguang.verifysdk.b.i.a().c(context);
                // The log line labels these values, but the code only requires the stored flag to
                // be false and the other two checks to be true.
                boolean mobileDataEnable = cn.jiguang.verifysdk.i.c.a(context, true);
                boolean dataConnection = cn.jiguang.verifysdk.i.c.e(context);
                k.c(TAG, "mobileDataAllow = " + mobileDataSetClose + " mobileDataEnable " + mobileDataEnable + " isWifiConnected " + dataConnection);


                // When all three checks pass, the Wi-Fi connection is dropped and re-established
                // through WifiManager.
                if (!mobileDataSetClose && mobileDataEnable && dataConnection) {
                    WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                    wifiManager.disconnect();
                    wifiManager.reconnect();


                }
            }
        } catch (Throwable e) {
            // Any Throwable is logged and swallowed, including parse and SecurityException
            // failures, so config loading is never aborted from here.
            k.g(TAG, "change wifi error:" + e.getMessage());
        }
    }


    /**
     * Also accepts FutureTask instances, as configPreload passes them here.
     */
    public void runInExecutor(Runnable runnable) {
        VERIFYCATION_EXECUTOR.execute(runnable);
    }


    /**
     * 清除预取号缓存
     */
    public void clearPreLoginCache() {
        // Does nothing before local init, because the helper lookups need the stored context.
        if (!localInit.get()) {
            return;
        }
        // Each helper that exists gets its a() call on its own, so a missing helper does not skip
        // the others.
        g cmHelper = g.a(context);
        if (null != cmHelper) {
            cmHelper.a();
        }

        i cuHelper = i.a(context);
        if (null != cuHelper) {
            cuHelper.a();
        }

        h ctHelper = h.a(context);
        if (null != ctHelper) {
            ctHelper.a();
        }
    }

    /**
     * 只在主进程中执行回调
     */
    private synchronized void doInMainProcess(Context context, RequestCallback<Void> callback) {

        // The process counts as the main process only when c.k's name equals the package name. A
        // null name takes the skip branch.
        String processName = cn.jiguang.verifysdk.i.c.k(context);
        String packageName = context.getPackageName();
        if (processName != null && (packageName != null && context.getPackageName().equals(processName))) {
            //MainProcess
            callback.onResult(0, null);
        } else {
            k.b(TAG, "need not do this in other process :" + processName);
        }
    }

    /**
     * 注册生命周期的回调函数
     *
     * @param context
     */
    public abstract void registerLifeCircleCallback(Context context);


    /**
     * @return true 已经初始化成功
     */
    public boolean isInitSuccess() {
        // Both local and config init must have succeeded. A localInit success followed by a config
        // timeout returns false.
        return localInit.get() && configInit.get();
    }


    /**
     * app key 是否改了
     *
     * @param context
     */
    private synchronized void checkAppKeyChanged(Context context) {
        // The stored key comes from b.i, and the current key from JCore.
        String currentAppkey = cn.jiguang.verifysdk.b.i.a().a(context);
        String newAppKey = JCoreInterface.getAppKey();
        // 若 appKey 为空 或者 "null" 或者 appKey不一样，那么就清理缓存
        if (p.a(currentAppkey) || "null".equals(currentAppkey) || !currentAppkey.equalsIgnoreCase(newAppKey)) {
            k.c(TAG, "We found the appKey is changed, will re-register");
            cn.jiguang.verifysdk.b.i.a().b(context);
            cn.jiguang.verifysdk.b.i.a().a(context, newAppKey);
        }
    }

    /**
     * 检查当前网络环境是否支持认证
     *
     * @param context
     * @param needReport 是否上报检查结果
     * @return true 支持认证
     */
    public boolean checkVerifyEnable(Context context, boolean needReport) {
        // Created before the null check, but sent only later and only when needReport is true.
        cn.jiguang.verifysdk.b.a.a report = new cn.jiguang.verifysdk.b.a.a(System.currentTimeMillis() / 1000L);
        boolean enable = false;
        if (null == context) {
            k.h(TAG, "[checkVerifyEnable] - context is null!");
            return false;
        }
        boolean hasSimCard = cn.jiguang.verifysdk.i.c.i(context);
        boolean airMode = cn.jiguang.verifysdk.i.c.j(context);
        boolean mobileDataEnable = cn.jiguang.verifysdk.i.c.a(context, false);
        int networkType = cn.jiguang.verifysdk.i.c.g(context);
        // A SIM, no airplane mode and mobile data all have to hold. Otherwise the method logs and
        // enable stays false.
        if (hasSimCard && !airMode && mobileDataEnable) {
            String operator = cn.jiguang.verifysdk.i.c.c(context);
            // An unknown operator or a network type of 0 is treated as supported.
            if (operator != null && networkType != 0) {
                // Each operator string has its own minimum type: "CM" needs at least 2, "CU" at
                // least 3 and "CT" at least 4. Example: "CU" with 2 gives false. Any other
                // operator string with a nonzero type gives false.
                k.b(TAG, "check netOperator is :" + operator + ",  network type :" + networkType);
                // 各运营商要求的最低网络类型
                if (operator.equals("CM") && networkType >= 2) {
                    enable = true;
                } else if (operator.equals("CU") && networkType >= 3) {
                    enable = true;
                } else if (operator.equals("CT") && networkType >= 4) {
                    enable = true;
                }
            } else {
                enable = true;
            }
        } else {
            k.c(TAG, "has sim card = " + hasSimCard + " air mode = " + airMode + " mobile network enable " + mobileDataEnable);
        }
        // The report is filled in every time the checks run, but a(context) sends it only when
        // needReport is true.
        report.c(mobileDataEnable);
        report.b(cn.jiguang.verifysdk.i.c.e(context));
        report.a(networkType);
        report.a(enable);
        if (needReport) {
            report.a(context);
        }
        return enable;
    }

    /**
     * 准备数据和检查环境
     *
     * @param context
     * @param listener 结果回调
     * @param report   上报信息
     * @return 环境是否可用
     */
    public boolean checkVerifyEnvironment(Context context, ListenerWrapper listener, cn.jiguang.verifysdk.b.e report) {
        //环境检查
        int errorCode = 0;
        // The checks run in order and the first failure wins. A null context, a missing local init
        // or a failed re-init gives 2002, and no network gives 2003.
        String errorMsg = "";
        boolean result = true;
        if (null == context) {
            result = false;
            errorCode = CODE_INIT_FAILED;
            errorMsg = "sdk init failed";
        } else if (!localInit.get()) {
            result = false;
            errorCode = CODE_INIT_FAILED;
            errorMsg = "sdk init failed";
        } else if (!localInit(context)) {
            result = false;
            errorCode = CODE_INIT_FAILED;
            errorMsg = "sdk init failed";
        } else if (!cn.jiguang.verifysdk.i.c.a(context)) {
            result = false;
            errorCode = CODE_NO_NETWORK;
            errorMsg = "network not reachable";
        }

        // The listener gets the two-argument callback, without an operator.
        if (false == result) {
            // The failure is reported only when both context and report exist. The listener is
            // still notified when they don't.
            if (null != context && null != report) {
                report.a_3 = errorCode;
                report.b = errorMsg;
                report.g();
                report.a(context);
            }
            if (null != listener) {
                listener.safetyCallback(errorCode, errorMsg);
            }
        }

        return result;
    }

    /**
     * preLogin and loginAuth return without any further callback when this returns false. Any
     * listener notice therefore has to come from the implementation.
     */
    public abstract boolean checkManifest(ListenerWrapper listener, cn.jiguang.verifysdk.b.e report);


    /**
     * get verify token
     *
     * @param listener 结果回调
     * @param timeout  millisecond
     */
    public abstract void getToken(final Context context, final int timeout, final ListenerWrapper listener);

    /**
     * 预登录
     *
     * @param timeout  超时时间
     * @param listener 结果回调
     */

    public void preLogin(final Context context, final int timeout, final ListenerWrapper listener) {

        try {

            final int timeOutUse = getTimeOutUse(timeout);
            Handler loginHandler = getLoginHandler();

            // The request is bound to loginHandler, so its result and timeout messages are handled
            // on the VERIFY_HANDLE thread.
            final f request = new f(context, loginHandler, f.a.PreLogin,
                    System.currentTimeMillis() / 1000, timeOutUse);

            // The report is built from the request's i, n, m and l fields. Unlike in loginAuth,
            // f() is called on it here.
            request.e = new cn.jiguang.verifysdk.b.e(request.i, request.n, request.m, request.l);
            request.e.f();
            if (!checkVerifyEnvironment(context, listener, request.e)) {
                return;
            }

            if (!checkManifest(listener, request.e)) {
                return;
            }

            // Checked before the pre-login flag is claimed, so refusing here cannot leave
            // isPreLoginRunning set.
            if (isLoginRunning.get()) {
                int code = CODE_IS_LOGIN_RUNNING;
                String message = "authorization requesting, please try again later";

                request.e.a_3 = code;
                request.e.b = message;
                listener.safetyCallback(code, message);
                request.e.a(context);
                return;
            }

            // getAndSet claims the flag atomically. Of two racing calls, the second gets 7002 and
            // sends its report.
            if (isPreLoginRunning.getAndSet(true)) {
                int code = CODE_IS_PRE_LOGIN_RUNNING;
                String message = "preLogin requesting, please try again later";
                request.e.a_3 = code;
                request.e.b = message;
                listener.safetyCallback(code, message);
                request.e.a(context);
                return;
            }

            // Set only after the flag has been claimed. LoginHandler and mainHandler read it when
            // mapping codes and picking d() or e().
            verifyType = VERIFY_TYPE_PRE_LOGIN;


            // Clears the running flag before notifying the listener, and passes request.k_2 as the
            // fourth argument.
            request.a(new VerifyListener() {
                @Override
                public void onResult(int code, String content, String operator) {
                    k.b(TAG, "preLogin verifyCall done:" + request);
                    isPreLoginRunning.set(false);
                    listener.safetyCallback(code, content, operator, request.k_2);

                }
            });

            k.b(TAG, "preLogin verifyCall:" + request);
            // Called with CODE_TIME_OUT and the clamped timeout before any work is submitted.
            // LoginHandler removes pending CODE_TIME_OUT messages for this request once a result
            // is handled.
            request.a(CODE_TIME_OUT, timeOutUse);

            // Runs on VERIFYCATION_EXECUTOR, which lets the caller return at once while this
            // thread waits on TIMEOUT_EXECUTOR.
            VERIFYCATION_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    final FutureTask<Boolean> preLoginTask =
                            new FutureTask<Boolean>(new PreLoginTask(request));
                    // The single-thread executor queues this behind any earlier pre-login task
                    // still running.
                    TIMEOUT_EXECUTOR.execute(preLoginTask);
                    try {
                        // The Boolean result is ignored. Only exceptions and timeouts change what
                        // happens next.
                        preLoginTask.get(timeOutUse, TimeUnit.MILLISECONDS);
                    } catch (TimeoutException exception) {
                        // Interrupts the task. This block sends no code; the CODE_TIME_OUT armed
                        // earlier is left to report the timeout.
                        preLoginTask.cancel(true);
                    } catch (Throwable throwable) {
                        // Covers interrupt and ExecutionException. Exceptions inside doPreLogin
                        // are caught there and never reach this block.
                        request.c(CODE_PRE_LOGIN_FAILED);
                    }

                }
            });
        } catch (Throwable throwable) {
            // An exception here is only logged, and the listener gets no callback.
            k.h(TAG, "preLogin unknown error :" + throwable.getMessage());
        }

    }

    public Handler getLoginHandler() {
        // The handler is rebuilt whenever the thread is missing or has died, for example after
        // VerifyHandlerThread ended on an uncaught Throwable.
        if (loginHandler == null || handlerThread == null || !handlerThread.isAlive()) {
            if (handlerThread == null || !handlerThread.isAlive()) {
                handlerThread = new VerifyHandlerThread("VERIFY_HANDLE");
                handlerThread.start();
            }
            // getLooper blocks until the new thread has prepared its looper. It returns null only
            // for a thread that is not alive, and then the main looper is used instead.
            Looper looper = handlerThread.getLooper();
            if (looper == null) {
                looper = Looper.getMainLooper();
            }
            loginHandler = new LoginHandler(looper);
        }
        return loginHandler;
    }

    /**
     * Run through a FutureTask on TIMEOUT_EXECUTOR, so the interrupt from cancel(true) can reach
     * it.
     */
    private class PreLoginTask implements Callable {

        private f request;

        public PreLoginTask(f preLoginRequest) {
            request = preLoginRequest;
        }

        @Override
        public Object call() throws Exception {
            return doPreLogin();
        }

        public Boolean doPreLogin() {
            // The first call must return true before the request is used. It gets
            // VERIFY_TYPE_LOGIN and the request, and on false the task returns false and sends no
            // code.
            try {
                //开始请求服务端
                if (!cn.jiguang.verifysdk.b.g.a().a(true, VerifySDK.VERIFY_TYPE_LOGIN, request)) {
                    return false;
                }
                if (request == null) {
                    return false;
                }
                // The config from request.f must allow login. Otherwise the request gets 4033 with
                // the message set first.
                if (!request.f.b(VerifySDK.VERIFY_TYPE_LOGIN)) {
                    request.b = "appkey is not support login";
                    request.c(CODE_NOT_LOGIN_USER);
                    return false;
                }

                // The operator is read from request.a and then used to pick the helper in
                // callPreLogin.
                String operator = cn.jiguang.verifysdk.i.c.c(request.a);
                k.b(TAG, "android get net operator=" + operator);

                callPreLogin(operator, request);
                return true;
            } catch (Throwable e) {
                k.c(TAG, "run PreLoginTaskCallable error:", e);
                return false;
            }

        }
    }


    private void callPreLogin(String operator, f request) {
        k.b(TAG, "callPreLogin  ,operator is :" + operator);
        // A null config fails at once with 2006.
        c config = request.f;
        if (config == null) {
            request.c(CODE_CONFIG_INVALID);
            return;
        }
        // Uses the CT helper from request.a with config.b.c and d. If h.a returns null, this
        // branch sends no code.
        if ("CT".equals(operator)) {// 预登录电信上来就预取号
            h ctHelper = h.a(request.a);
            if (ctHelper != null) {
                ctHelper.a(context, config.b.c, config.b.d, request, null);
            }
        } else if ("CM".equals(operator)) {
            // The CM and CU branches look up their helpers through the context field stored by
            // localInit, not request.a.
            g cmHelper = g.a(context);
            if (cmHelper != null) {
                // When c.b returns true, the request is failed with 2010, and both the report code
                // and the message are set before c().
                if (cn.jiguang.verifysdk.i.c.b(request.a)) {
                    request.e.a_3 = CODE_NO_READ_PHONE_PERMISSION;
                    request.b = "don't have READ_PHONE_STATE permission";
                    request.c(CODE_NO_READ_PHONE_PERMISSION);
                } else {
                    k.b(TAG, "callPreLogin ,operator is :" + operator);
                    // The first argument is true here, and the helper gets config.b.a and b.
                    cmHelper.a(true, config.b.a, config.b.b, request, null);
                }
            } else {
                request.c(CODE_PRE_LOGIN_FAILED);
            }
        } else if ("CU".equals(operator)) {
            // The CU helper gets config.b.e and f. A null helper fails the request with 7001.
            i cuHelper = i.a(context);
            if (cuHelper != null) {
                cuHelper.a(config.b.e, config.b.f, request, null);
            } else {
                request.c(CODE_PRE_LOGIN_FAILED);
            }
        } else {
            // An unknown or null operator fails with 7001.
            request.c(CODE_PRE_LOGIN_FAILED);
        }
    }


    /**
     * 登录授权
     *
     * @param settings 登录授权的配置
     * @param listener 返回结果和授权页动作监听
     */
    public void loginAuth(final Context context, LoginSettings settings, final ListenerWrapper listener) {

        try {

            // The raw timeout is clamped below through getTimeOutUse, like in preLogin.
            final int timeOut = settings.getTimeout();
            final boolean autoFinish = settings.isAutoFinish();
            // Wraps the auth-page listener so setAuthPageEventListener can unwrap it with
            // getListener.
            final ListenerWrapper authPageListener = new ListenerWrapper(settings.getAuthPageEventListener(), ListenerWrapper.Type.AUTHPAGEEVENTLISTENER);


            final int timeOutUse = getTimeOutUse(timeOut);
            Handler loginHandler = getLoginHandler();
            final f request = new f(context, loginHandler,
                    f.a.LoginAuth, System.currentTimeMillis() / 1000, timeOutUse);

            // Unlike in preLogin, f() is not called on this report.
            request.e = new cn.jiguang.verifysdk.b.e(request.i, request.n, request.m, request.l);

            if (!checkVerifyEnvironment(context, listener, request.e)) {
                return;
            }

            if (!checkManifest(listener, request.e)) {
                return;
            }

            // Checked before the login flag is claimed, so refusing here cannot leave
            // isLoginRunning set.
            if (isPreLoginRunning.get()) {
                int code = CODE_IS_PRE_LOGIN_RUNNING;
                String message = "preLogin requesting, please try again later";

                request.e.a_3 = code;
                request.e.b = message;
                listener.safetyCallback(code, message);
                request.e.a(context);
                return;
            }

            // getAndSet claims the flag atomically. A second concurrent call gets 6004.
            if (isLoginRunning.getAndSet(true)) {
                int code = CODE_IS_LOGIN_RUNNING;
                String message = "authorization requesting, please try again later";

                request.e.a_3 = code;
                request.e.b = message;
                listener.safetyCallback(code, message);
                request.e.a(context);
                return;
            }

            // request.j carries the autoFinish setting from the LoginSettings.
            verifyType = VERIFY_TYPE_LOGIN;
            request.j = autoFinish;

            k.b(TAG, "loginAuth verifyCall:" + request);
            // Installed before the work is submitted, and cleared with false in the result
            // listener below.
            setAuthPageEventListener((AuthPageEventListener) authPageListener.getListener());

            request.a(new VerifyListener() {
                @Override
                public void onResult(int code, String content, String operator) {
                    clearAuthPageEventListener(false);
                    k.b(TAG, "loginAuth verifyCall done:" + request);
                    // While the login activity is up, the flag stays set and the listener is still
                    // notified.
                    if (!isLoginActivityStarted()) {
                        isLoginRunning.set(false);
                    }
                    listener.safetyCallback(code, content, operator);
                }
            });
            // Arms the CODE_TIME_OUT path before the work is submitted, as in preLogin.
            request.a(CODE_TIME_OUT, timeOutUse);

            // loginAuth has no wait on a separate executor. The subclass's isNeedCallLogin decides
            // whether callLogin runs at all.
            VERIFYCATION_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    if (isNeedCallLogin(request)) {
                        callLogin(request.f, request);
                    }
                }
            });
        } catch (Throwable throwable) {
            k.b(TAG, "loginAuth error:" + throwable);
        }
    }

    protected abstract boolean isNeedCallLogin(f request);

    protected abstract boolean isLoginActivityStarted();

    protected abstract void clearAuthPageEventListener(boolean clearCallback);

    protected abstract void setAuthPageEventListener(AuthPageEventListener pageEventListener);


    private void callLogin(c config, f request) {


        // The operator is read from request.a, like in PreLoginTask.
        String operator = cn.jiguang.verifysdk.i.c.c(request.a);
        k.b(TAG, "android get net operator=" + operator);
        k.b(TAG, "callLogin  11 ,operator is :" + operator);

        // The CT helper gets logoNameCT and then config.b.c and d. If h.a returns null, no code is
        // sent from this branch.
        if ("CT".equals(operator)) {
            h ctHelper = h.a(request.a);
            if (ctHelper != null) {
                ctHelper.a(logoNameCT);
                ctHelper.b(context, config.b.c, config.b.d, request);
            }
        } else if ("CM".equals(operator)) {
            // The CM branch fails with 2010 when c.b returns true, and with 6001 when there is no
            // helper. Otherwise it sets the logo and calls b with config.b.a and b.
            g cmHelper = g.a(context);
            if (cmHelper != null) {
                if (cn.jiguang.verifysdk.i.c.b(request.a)) {
                    request.e.a_3 = CODE_NO_READ_PHONE_PERMISSION;
                    request.b = "don't have READ_PHONE_STATE permission";
                    request.c(CODE_NO_READ_PHONE_PERMISSION);
                } else {
                    k.b(TAG, "callLogin ,operator is :" + operator);
                    cmHelper.a(logoNameCM);
                    cmHelper.b(config.b.a, config.b.b, request);
                }
            } else {
                request.c(CODE_LOGIN_FAILED);
            }
        } else if ("CU".equals(operator)) {
            // The CU helper gets logoNameCU and config.b.e and f. A null helper fails with 6001.
            i cuHelper = i.a(context);
            if (cuHelper != null) {
                cuHelper.a(logoNameCU);
                cuHelper.b(config.b.e, config.b.f, request);
            } else {
                request.c(CODE_LOGIN_FAILED);
            }
        } else {
            // An unknown or null operator fails with 6001.
            request.c(CODE_LOGIN_FAILED);
        }
    }

    public static class VerifyHandlerThread extends HandlerThread {
        public VerifyHandlerThread(String name) {
            super(name);
        }

        @Override
        public void run() {
            // A Throwable escaping the looper is logged, and the thread then ends. isAlive turns
            // false, so getLoginHandler starts a replacement thread.
            try {
                super.run();
            } catch (Throwable e) {
                k.g(TAG, "handler thread run e:" + e);
            }

        }
    }

    /**
     * 关闭应用内授权界面
     *
     * @param animated 界面关闭过程是否需要动画
     * @param callback 关闭结果的回调
     */

    public abstract void dismissLoginAuthActivity(final boolean animated, final RequestCallback<String> callback);

    /**
     * 三个运营商使用同一个授权页logo
     */
    public void setLoginAuthLogo(String logoName) {
        // All three carrier fields get the same name.
        this.logoNameCT = logoName;
        logoNameCU = logoName;
        logoNameCM = logoName;
    }

    /**
     * 分别设置各运营商授权页logo
     */
    public void setLoginAuthLogo(String logoNameCM, String logoNameCU, String logoNameCT) {
        this.logoNameCM = logoNameCM;
        this.logoNameCU = logoNameCU;
        this.logoNameCT = logoNameCT;
    }

    /**
     * Runs on the looper from getLoginHandler and turns each raw code into request.b text and a
     * notify code before handing off to the main thread.
     */
    public class LoginHandler extends Handler {
        LoginHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            k.b(TAG, "login handler got msg:" + msg.what);
            f request = (f) msg.obj;

            // When request.h is true, the message is dropped before any field is touched.
            if (request.h) {
                k.b(TAG, "alreadyDone Login not send:" + msg.what);
                return;
            }
            // The report first takes the raw code. An encoding failure below overwrites it with
            // 2014.
            request.e.a_3 = msg.what;
            boolean isEncodeError = false;
            // The notify code starts as the raw code. Only the failure group below remaps it, and
            // an encoding error replaces it at the end.
            int notifyCode = msg.what;

            switch (msg.what) {

                case CODE_LOGIN_SUCCEED:
                    // Both login success and pre-login success call b.i.a().a(context, true)
                    // before building any message.
                    cn.jiguang.verifysdk.b.i.a().a(context, true);

                    String appKey = JCoreInterface.getAppKey();
                    long uid = JCoreInterface.getUid();
                    String result = "";
                    // An empty app key skips the token build, so result stays empty and the
                    // encoding-error path follows.
                    if (!TextUtils.isEmpty(appKey)) {
                        try {
                            JSONObject dataJson = new JSONObject();
                            dataJson.put("version", 4);
                            dataJson.put("uid", uid);
                            dataJson.put("token", request.b);

                            // A carrier of "ct", in any case, is written as "CT2". Other values,
                            // including null, are written as they are.
                            if (null != request.c && request.c.equalsIgnoreCase("ct")) {
                                dataJson.put("carrier", "CT2");
                            } else {
                                dataJson.put("carrier", request.c);
                            }

                            dataJson.put("gwAuth", request.d);
                            dataJson.put("platform", "a");
                            dataJson.put("time", System.currentTimeMillis() / 1000);
                            dataJson.put("type", "login");
                            dataJson.put("sdk_ver", "2.6.0");
                            // For a non-empty value, si keeps characters 8 to 23 of p.b's output,
                            // 16 characters in all. The ci value below is handled the same way.
                            String si = o.c(context, "");
                            if (!"".equals(si)) {
                                si = p.b(si).substring(8, 24);
                            }
                            dataJson.put("si", si);
                            String ci = o.b(context, "");
                            if (!"".equals(ci)) {
                                ci = p.b(ci).substring(8, 24);
                            }
                            dataJson.put("ci", ci);
                            // Example: "12**34" has its stars removed, is trimmed and parsed to
                            // 1234, and is shifted left by 2 to give 4936. A parse failure or an
                            // empty value leaves tp at 0.
                            String number = request.k_2;
                            int tp = 0;
                            try {
                                if (!TextUtils.isEmpty(number)) {
                                    number = number.replaceAll("\\*", "");
                                    number = number.trim();
                                    tp = Integer.parseInt(number) << 2;
                                }
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                            dataJson.put("tp", tp);
                            // A null device id is written as an empty string so the JSON always
                            // has the "di" field.
                            String deviceId = JCoreInterface.getDeviceId(context);
                            if (null == deviceId) {
                                deviceId = "";
                            }
                            dataJson.put("di", deviceId);
                            dataJson.put("sm", cn.jiguang.verifysdk.i.c.a(context, ""));
                            dataJson.put("sd", o.a(context, ""));
                            k.b(TAG, "CODE_LOGIN_SUCCEED dataJson built");

                            // The key is characters 8 to 23 of p.b(appKey). i.a.a's output
                            // replaces request.b as the returned token.
                            String key = p.b(appKey).substring(8, 24);
                            result = cn.jiguang.verifysdk.i.a.a(dataJson.toString(), key);
                        } catch (Throwable throwable) {
                            k.b(TAG, "token encrypt error:" + throwable.getMessage());
                        }
                    } else {
                        k.b(TAG, "token not encrypted , appKey is:  " + appKey + " , uid is :  " + uid);
                    }

                    // An empty result, from an empty app key or a caught exception, sets the
                    // encoding-error state, and request.b keeps its previous value.
                    if (!TextUtils.isEmpty(result)) {
                        request.b = result;
                    } else {
                        isEncodeError = true;
                        request.e.a_3 = CODE_INTERNAL_ENCRYPT_ERROR; //token加密失败
                        request.e.b = "internal error while requesting token";
                    }
                    break;

                case CODE_PRE_LOGIN_SUCCEED:
                    cn.jiguang.verifysdk.b.i.a().a(context, true);
                    request.b = "preLogin success";
                    break;
                case CODE_LOGIN_CANCLED:
                    request.b = "fetch loginToken canceled";
                    break;
                // These four codes fall through to one mapping. For example, WHAT_CU_TOKEN_FAIL
                // during pre-login is reported as 7001 with "preLogin failed". If verifyType is
                // neither login nor pre-login, the raw code and request.b pass through unchanged.
                case WHAT_CM_TOKEN_FAIL:
                case WHAT_CU_TOKEN_FAIL:
                case WHAT_CT_TOKEN_FAIL:
                case CODE_LOGIN_FAILED:
                    if (VERIFY_TYPE_LOGIN.equals(verifyType)) {
                        notifyCode = CODE_LOGIN_FAILED;
                        request.b = "fetch loginToken failed";
                    } else if (VERIFY_TYPE_PRE_LOGIN.equals(verifyType)) {
                        notifyCode = CODE_PRE_LOGIN_FAILED;
                        request.b = "preLogin failed";
                    }
                    break;

                case CODE_TIME_OUT:
                    request.b = "request timeout";
                    break;

                case CODE_CONFIG_INVALID:
                    request.b = "fetch config failed";
                    break;

                case CODE_APP_NOT_EXIST:// 没有找到应用或不支持该功能
                    request.b = "carrier config invalid.";
                    // The refresh runs on VERIFYCATION_EXECUTOR, so the handler thread does not
                    // wait for it.
                    runInExecutor(new Runnable() {
                        @Override
                        public void run() {
                            //刷新配置
                            cn.jiguang.verifysdk.b.g.a().a(context, null);
                        }
                    });
                    break;

                case CODE_NETWORK_NOT_SUPPORT_ERROR:
                    request.b = "network type not supported";
                    break;

                case CODE_PRE_LOGIN_FAILED:
                    request.b = "preLogin failed";
                    break;

                case CODE_LOGIN_PRELOGIN_EXPIRE:
                    request.b = "prelogin scrip expired.";
                    break;
                case CODE_NEED_PRELOGIN:
                    request.b = "login failed.Should invoke preLogin before loginAuth.";
                    break;

            }

            // The request is used as the token, so only this request's pending timeout message is
            // removed.
            removeMessages(CODE_TIME_OUT, request);
            request.b();
            // The message goes through getInstance(), so the registered instance's mainHandler
            // delivers it on the main thread.
            Message callbackMsg = VerifySDK.getInstance().mainHandler.obtainMessage();
            callbackMsg.what = GOT_LOGIN_RESULT;
            callbackMsg.obj = request;
            // An encoding error overrides the notify code, so a login that succeeded but could not
            // build its token reports 2014.
            if (isEncodeError) {
                callbackMsg.arg1 = CODE_INTERNAL_ENCRYPT_ERROR;
            } else {
                callbackMsg.arg1 = notifyCode;
            }
            VerifySDK.getInstance().mainHandler.sendMessage(callbackMsg);
        }
    }
}
