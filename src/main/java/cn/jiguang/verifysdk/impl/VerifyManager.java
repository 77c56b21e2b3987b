/*
 * Holds the process-wide state of the verification SDK and drives its init, pre-login, one-tap
 * login and SMS login flows. Init runs localInit, then a main-process check, then config
 * preloading through ConfigInitCallback. Each request builds a VerifyCall bound to the login
 * handler, passes readiness checks and the shared busy flags, schedules a 2005 timeout and does
 * operator work on ioExecutor. LoginResultHandler turns each result message into text and a final
 * code and forwards it as what 12 to mainHandler, where loginStage picks the listener call and the
 * report. Subclasses supply the UI and local-login hooks.
 */
package cn.jiguang.verifysdk.impl;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import cn.jiguang.api.JCoreInterface;
import cn.jiguang.api.JCoreManager;
import cn.jiguang.api.SdkType;
import cn.jiguang.internal.JConstants;
import cn.jiguang.verifysdk.api.AuthPageEventListener;
import cn.jiguang.verifysdk.api.JVerifyCollectControl;
import cn.jiguang.verifysdk.api.LoginSettings;
import cn.jiguang.verifysdk.api.RequestCallback;
import cn.jiguang.verifysdk.api.SmsListener;
import cn.jiguang.verifysdk.api.VerifyListener;
import cn.jiguang.verifysdk.config.ConfigCache;
import cn.jiguang.verifysdk.config.ConfigManager;
import cn.jiguang.verifysdk.config.Configs;
import cn.jiguang.verifysdk.config.TokenReport;
import cn.jiguang.verifysdk.config.VerifyCall;
import cn.jiguang.verifysdk.listener.ListenerWrapper;
import cn.jiguang.verifysdk.operator.AuthHelperManager;
import cn.jiguang.verifysdk.operator.AuthPageController;
import cn.jiguang.verifysdk.operator.CmAuthHelper;
import cn.jiguang.verifysdk.operator.CtAuthHelper;
import cn.jiguang.verifysdk.operator.CuAuthHelper;
import cn.jiguang.verifysdk.operator.OperatorManager;
import cn.jiguang.verifysdk.prefs.ConfigPrefs;
import cn.jiguang.verifysdk.dns.DNSPreFetcher;
import cn.jiguang.verifysdk.report.SdkTypeReport;
import cn.jiguang.verifysdk.report.VerifyEnvReport;
import cn.jiguang.verifysdk.report.VerifyInitReport;
import cn.jiguang.verifysdk.test.TestLog;
import cn.jiguang.verifysdk.util.AesUtils;
import cn.jiguang.verifysdk.util.AndroidUtils;
import cn.jiguang.verifysdk.util.EventReporter;
import cn.jiguang.verifysdk.util.Logger;
import cn.jiguang.verifysdk.util.OperatorUtils;
import cn.jiguang.verifysdk.util.SdkVersion;
import cn.jiguang.verifysdk.util.SimInfoFetcher;
import cn.jiguang.verifysdk.util.StringUtils;

import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class VerifyManager {

	private static final String TAG = "JVerificationInterface";

	/**
	 * Set once through setInstance and null until then. LoginResultHandler, registerJCore and
	 * resolveAppKey reach the manager through it.
	 */
	private static volatile VerifyManager instance;

	/**
	 * Read by syncCollectConfig to choose which disable list is sent; changed by setSecureControl.
	 */
	static boolean secureControlEnabled = true;
	static JVerifyCollectControl collectControl;

	public static String customAppKey = "";

	/**
	 * Second gate in isSdkEnabled, consulted only after the core library's own answer is true.
	 */
	private static boolean verifyEnabled = true;

	private static boolean initStarted = false;

	/**
	 * Passed to shouldSkipOperator in requestToken; it stays false in this class.
	 */
	private boolean localOnly = false;
	/**
	 * Cleared by the first registerJCore call, so the core registration task is queued once per
	 * manager.
	 */
	private boolean needInit = true;
	public HandlerThread verifyThread;
	/**
	 * Bound to verifyThread's looper; getLoginHandler rebuilds it when the thread is missing or
	 * dead.
	 */
	private Handler loginHandler;

	/**
	 * While true, applyWifiSwitch returns at once and never touches Wi-Fi.
	 */
	private boolean controlWifiSwitch = true;

	public Handler mainHandler;
	/**
	 * Set by localInit only after operator channels load; together with configReady it forms
	 * isInitialized.
	 */
	public final AtomicBoolean localInitDone = new AtomicBoolean();
	/**
	 * Three workers shared by DNS prefetch, core registration, request work and the blocking waits
	 * for prelogin futures and the prelogin latch, so each such wait occupies one of the three
	 * threads.
	 */
	public ExecutorService ioExecutor = Executors.newFixedThreadPool(3);
	/**
	 * Only PreLoginTask bodies run here, one at a time.
	 */
	public ExecutorService singleExecutor = Executors.newSingleThreadExecutor();
	/**
	 * Set by each flow just before its work starts and read when a result is handled, not captured
	 * per call.
	 */
	public String loginStage;
	public Context appContext;
	public String ctLogo;
	public String cuLogo;
	public String cmLogo;

	/**
	 * Created by initWithTimeout. ConfigInitResultCallback records the config code and finish time
	 * on it, and the registerJCore task reports it.
	 */
	VerifyInitReport initTimer = null;
	/**
	 * preLoginWithCallback and loginAuth reject with 2008 while this is true.
	 */
	public boolean tokenRequesting = false;
	/**
	 * preLoginRunning is claimed in preLoginWithCallback and cleared by its listener or a 7003
	 * reject. authRunning and smsAuthRunning are claimed by getAndSet in loginAuth and
	 * smsLoginAuth, so only one caller wins each.
	 */
	public AtomicBoolean preLoginRunning = new AtomicBoolean(false);
	public AtomicBoolean authRunning = new AtomicBoolean(false);
	public AtomicBoolean smsAuthRunning = new AtomicBoolean(false);  // 是否正在进行短信验证
	/**
	 * Holds the preload result written by ConfigInitResultCallback. checkLoginEnable and
	 * smsLoginAuth refuse to proceed until it is true.
	 */
	public final AtomicBoolean configReady = new AtomicBoolean();
	/**
	 * Created by loginAuth when a prelogin is in flight. releaseLoginLatch counts it down when
	 * that prelogin's result is delivered or it is rejected with 7003.
	 */
	public CountDownLatch preloginLatch = null;

	/**
	 * Used only by checkConfigPreload for the ConfigPreloadTask wait, which keeps that blocking
	 * wait off ioExecutor.
	 */
	private ExecutorService cachedExecutor = Executors.newCachedThreadPool();

	/**
	 * Today's prelogin count as this process knows it. It is seeded from the saved cache on the
	 * first uncached prelogin and then incremented in memory.
	 */
	private int preloginCount = 0;

	/**
	 * Identifies this process's SDK session in reports.
	 */
	private final String sessionId = java.util.UUID.randomUUID().toString();

	public VerifyManager() {
		// Runs on the main thread. what 11 delivers a plain result. For what 12, loginStage at
		// delivery time picks the delivery, so a stage set by a newer call decides where an older
		// result goes; an SMS login result that no stage matches still goes to the SMS branch.
		mainHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				VerifyCall verifyCall = (VerifyCall) msg.obj;
				int what = msg.what;
				if (what == 11) {
					verifyCall.session.code = msg.arg1;
					verifyCall.notifyResult(msg.arg1);
					verifyCall.reportGetTokenResult();
				} else if (what == 12) {
					verifyCall.session.code = msg.arg1;
					if ("logintoken_info".equals(loginStage)) {
						verifyCall.notifyResult(msg.arg1);
						verifyCall.reportLoginAuthResult();
					} else if ("prelogin_info".equals(loginStage)) {
						verifyCall.notifyResult(msg.arg1);
						verifyCall.reportPreLoginResult();
						// Lets a loginAuth that is waiting on preloginLatch go on now that this
						// prelogin result is out.
						releaseLoginLatch();
					} else if ("smslogin_get".equals(loginStage)) {
						verifyCall.notifyResult(msg.arg1);
						verifyCall.reportSmsAuthResult();
					} else if ("smslogin_verify".equals(loginStage) || verifyCall.requestType == VerifyCall.RequestType.SmsAuth) {
						verifyCall.notifyResult(msg.arg1);
						verifyCall.reportSmsAuthResult();
					}
				}
			}
		};
	}

	/**
	 * Double-checked locking on the class: the first non-null manager wins and later calls are
	 * ignored, so the instance cannot be swapped.
	 */
	public static void setInstance(VerifyManager manager) {
		if (VerifyManager.instance == null) {
			synchronized (VerifyManager.class) {
				if (VerifyManager.instance == null) {
					VerifyManager.instance = manager;
				}
			}
		}
	}

	/**
	 * These factory setters forward to the static setFactory of each helper class.
	 */
	public static void setCuFactory(CuAuthHelper.ChannelFactory factory) {
		CuAuthHelper.setFactory(factory);
	}

	public static void setCtFactory(CtAuthHelper.Factory factory) {
		CtAuthHelper.setFactory(factory);
	}

	public static void setCmFactory(CmAuthHelper.CmAuthFactory factory) {
		CmAuthHelper.setFactory(factory);
	}

	public static void setManagerFactory(OperatorManager.ManagerFactory factory) {
		OperatorManager.setFactory(factory);
	}

	public static void setConfigFactory(ConfigManager.ConfigFactory factory) {
		ConfigManager.setFactory(factory);
	}

	public static VerifyManager getInstance() {
		return instance;
	}

	/**
	 * Turns logging on or off for both the core library and this SDK's Logger.
	 */
	public static void setDebugMode(boolean enabled) {
		JCoreInterface.setDebugMode(enabled);
		Logger.enabled = enabled;
	}

	public abstract void releaseUIConfigs(long createTime);

	/**
	 * Keeps timeouts in (5000, 30000] ms and replaces anything else with 10000. For example, 3000
	 * and 5000 become 10000, 5001 and 30000 stay as they are, and 30001 becomes 10000.
	 */
	protected int normalizeTimeout(int timeoutMillis) {
		if ((timeoutMillis <= 5000) || (timeoutMillis > 30000)) {
			timeoutMillis = 10000;
		}
		return timeoutMillis;
	}

	public void init(Context context, RequestCallback<String> callback) {
		// 10000 ms is inside the range normalizeTimeout keeps, so it passes through unchanged.
		initWithTimeout(context, 10000, callback);
	}

	/**
	 * Starts the init timer and runs localInit, which must succeed or the callback gets 8004. It
	 * then resets cached operator info and, in the main process only, has ConfigInitCallback
	 * preload config, with ConfigInitResultCallback building the final result. In any other
	 * process checkMainProcess skips the callback, so this callback is never invoked there.
	 */
	public void initWithTimeout(final Context context, int timeout, final RequestCallback<String> callback) {
		initTimer = new VerifyInitReport(System.currentTimeMillis() / 1000);
		initTimer.markStart();
		if (!localInit(context)) {
			if (callback != null) {
				callback.onResult(8004, "local init failed.");
			}
			return;
		}

		// Clears cached operator info and re-registers its cache listener before config loading
		// starts.
		OperatorUtils.clearOperatorInfo(context);
		OperatorUtils.updateCacheListener(context);

		final int safeTimeout = normalizeTimeout(timeout);
		// Uses the application context stored by localInit rather than the caller's context.
		checkMainProcess(appContext, new ConfigInitCallback(this, context, safeTimeout, callback));
	}  

	/**
	 * Idempotent once it has succeeded: later calls return true without redoing work. A failed
	 * channel load leaves localInitDone false so the next call tries again, although appContext
	 * has already been replaced by then.
	 */
	public boolean localInit(final Context context) {
		if (localInitDone.get()) {
			return true;
		}

		if (context == null) {
			return false;
		}

		Logger.verbose(TAG, "JVerificationInterface localInit...version:" + SdkVersion.VERSION + " ,buildId:" + (SdkVersion.BUILD_PREFIX + SdkVersion.BUILD_ID));
		TestLog.logInfo(7001,"sdk 版本号", SdkVersion.VERSION);

		TestLog.logInfo(7002,"buildId 版本号",SdkVersion.BUILD_PREFIX + SdkVersion.BUILD_ID);
		final Context appContext = context.getApplicationContext();
		this.appContext = appContext;
		// Setup that runs only in the app's main process: DNS prefetch, prefs, the app-key change
		// check, the subclass hook and an SDK type report.
		checkMainProcess(appContext, new RequestCallback<Void>() {
			@Override
			public void onResult(int code, Void info) {
				ioExecutor.execute(new DNSPreFetcher().createPrefetchTask());
				ConfigPrefs.init(appContext);
				checkAppKeyChange(appContext);
				onAppContextSet(appContext);

				SdkTypeReport initReport = new SdkTypeReport(System.currentTimeMillis() / 1000,0,0);
				initReport.report(appContext);
			}
		});

		// A successful channel load is the only condition for marking local init done; false makes
		// initWithTimeout report 8004.
		boolean ret = AuthHelperManager.loadChannels(appContext); //加载厂商

		if (!ret) {
			Logger.debug(TAG, "localInit sdk failed: aut localInit failed, local mobile channel init fail");
			TestLog.logWtf(1006,"本地没有供应商，初始化失败");
			return false;
		}

		Logger.debug(TAG, "localInit sdk result:aut=" + ret);

		localInitDone.set(true);
		Logger.debug(TAG, "localInit sdk done");	
		return true;
	}

	public abstract boolean startPreLogin(ListenerWrapper listener, TokenReport request);

	/**
	 * Queues core registration once per manager. needInit flips on the first call, so later calls
	 * do nothing even if the queued task fails. The task reports initTimer, so initWithTimeout
	 * must have created it first.
	 */
	public void registerJCore(final Context context) {
		if (needInit) {
			needInit = false;
			initStarted = true;
			runOnIoExecutor(new Runnable() {
				@Override
				public void run() {
					JCoreInterface.initAction(SdkType.JVERIFICATION.name(), JVerificationAction.class);
					JCoreInterface
							.putSingleExecutor("VERIFY");
					// Registers with the custom app key when one is set, and otherwise with the
					// key read by AndroidUtils.
					JCoreManager.register(context, VerifyManager.getInstance().resolveAppKey(context));
					JCoreInterface.init(context, true);

					initTimer.report(context);
					EventReporter.reportEvent(context);
				}
			});
		}
	}       

	public abstract void startTokenRequest(Context context, int timeout, ListenerWrapper listener);

	public void runOnIoExecutor(Runnable task) {
		ioExecutor.execute(task);
	}

	public abstract void dismissLoginPage(boolean needCloseAnim, RequestCallback<String> callback);

	/**
	 * Does nothing before local init. After it, asks each operator helper that exists to drop its
	 * prelogin cache.
	 */
	public void clearPreLoginCache()
	{
		Logger.debug(TAG, "clearPreLoginCache");
		if (!localInitDone.get()) {
			return;
		}
		AuthPageController cmController = CmAuthHelper.getInstance(appContext);
		if (cmController != null) {
			cmController.clearPreLoginCache();
		}

		AuthPageController cuController = CuAuthHelper.getInstance(appContext);
		if (cuController != null) {
			cuController.clearPreLoginCache();
		}

		CtAuthHelper ctController = CtAuthHelper.getInstance(appContext);
		if (ctController != null) {
			ctController.clearPreLoginCache();
		}
	}

	/**
	 * Asks the helper for the cached operator: CT and CM use hasCachedPhone, CU uses
	 * hasValidCache, and CMHK shares the CM helper. An unknown operator, a missing helper or any
	 * throwable gives false.
	 */
	public boolean isPreloginCacheValid(Context context)
	{
		String netOperator = OperatorUtils.getCachedNetOperator(context)[0];
		Logger.verbose(TAG, "isValidePreloginCache android get net operator=" + netOperator);

		try {
			CtAuthHelper ctAuthHelper;
			CmAuthHelper cmAuthHelper;
			CuAuthHelper cuAuthHelper;

			if ("CT".equals(netOperator)) {
				ctAuthHelper = CtAuthHelper.getInstance(context);
				if (ctAuthHelper != null) {
					return ctAuthHelper.hasCachedPhone();
				}
			} else if ("CM".equals(netOperator) || "CMHK".equals(netOperator)) {
				cmAuthHelper = CmAuthHelper.getInstance(context);
				if (cmAuthHelper != null) {
					return cmAuthHelper.hasCachedPhone();
				}
			} else if ("CU".equals(netOperator)) {
				cuAuthHelper = CuAuthHelper.getInstance(context);
				if (cuAuthHelper != null) {
					return cuAuthHelper.hasValidCache();
				}
			}
			return false;
		} catch (Throwable e) {
			Logger.warn(TAG, "android call isValidePreloginCache throwable:" + e.getMessage());
			return false;
		}
	}

	public abstract void onAppContextSet(Context context);

	public String getSessionId() {
		return sessionId;
	}

	public boolean isInitialized() {
		return localInitDone.get() && configReady.get();
	}

	/**
	 * Checks SIM, mobile data and airplane mode in that order and returns the first failing code,
	 * or 0. The null-context case returns 201601 early. Otherwise the network record and
	 * message.what are filled in whether the check passes or fails.
	 */
	public int checkVerifyEnable(Context context, boolean report,Message message,boolean isSupportActivity) {
		VerifyEnvReport networkRecord = new VerifyEnvReport(System.currentTimeMillis() / 1000);
		int resultCode = 0;
		if (context == null) {
			Logger.error(TAG, "[checkVerifyEnable] - context is null!");
			Log.i(TAG, "[checkVerifyEnable] - context is null!");

			return 201601;
		}

		boolean hasSimCard = AndroidUtils.hasSimCard(context);
		boolean isAirplaneMode = AndroidUtils.isAirplaneModeOn(context);
		String[] netOperator =OperatorUtils.getCachedNetOperator(context);
		String operatorCache = netOperator[0]; //获取网络运营商（CM、CT、CU)

		// The second cached operator entry is parsed here, so a non-numeric value throws.
		int netWorkType=Integer.valueOf(netOperator[1]).intValue();  //获取网络数据类型

		// Types 0 and 2 count as no mobile data, and types 2 and 3 count as slow. For example,
		// type 2 makes isMobileNetEnable false, so a device with a SIM gets 201603.
		boolean isMobileNetEnable =(netWorkType !=0)&&
				(netWorkType!=2);

		boolean isSlowMobileNet = (netWorkType ==2) ||
				(netWorkType == 3);

		TestLog.logInfo(7003,"是否有sim卡",hasSimCard);
		TestLog.logInfo(7004,"是否为飞行模式",isAirplaneMode);
		TestLog.logInfo(7005,"是否打开数据流量",isMobileNetEnable);
		TestLog.logInfo(7006,"网络数据类型",netWorkType);

		// Precedence: no SIM gives 201602, then no mobile data 201603, then airplane mode 201604.
		// Only when all three pass does a null or UNKNOWN operator give 201605.
		if (!hasSimCard) {
			Logger.debug(TAG, " mobile network enable " + isMobileNetEnable);
			Log.i(TAG, " mobile network enable " + isMobileNetEnable);
			resultCode = 201602;
		} else if (!isMobileNetEnable) {
			resultCode = 201603;
		} else if (isAirplaneMode) {
			resultCode = 201604;
		} else {
			if (operatorCache == null || operatorCache.equals("UNKNOWN")){
				resultCode = 201605;
			}

			Logger.verbose(TAG, "check netOperator is :" + operatorCache + ", "
					+ " network type :" + netWorkType +",result："+resultCode+",isMobileNetEnable:"+isMobileNetEnable);
		}

		networkRecord.setMobileNetEnabled(isMobileNetEnable);
		networkRecord.setSlowMobileNet(isSlowMobileNet);
		networkRecord.addEnvCode(netWorkType);
		networkRecord.setEnvCheckPassed(resultCode == 0);

		// message must be non-null. Its what carries the env flags back to the caller, while the
		// return value carries the result code.
		message.what=networkRecord.getEnvFlags();

		// The network record is reported only when report is set.
		if (report) { 
			networkRecord.report(context);
		}

		Log.i(TAG, resultCode + "");
		return resultCode;
	}

	public String getNetOperator(Context context) {
		return OperatorUtils.getCachedNetOperator(context)[0];
	}

	/**
	 * Lazily starts VERIFY_HANDLE and binds a LoginResultHandler to it. A missing or dead thread
	 * is replaced, and the handler is rebuilt whenever the handler is null or the thread needed
	 * replacing. getLooper waits for a started thread's looper; the main looper is the fallback if
	 * it returns null.
	 */
	public Handler getLoginHandler() {
		if (loginHandler == null || verifyThread == null || !verifyThread.isAlive()) {
			if (verifyThread == null || !verifyThread.isAlive()) {
				verifyThread = new VerifyHandlerThread("VERIFY_HANDLE");
				verifyThread.start();
			}

			Looper looper = verifyThread.getLooper();
			if (looper == null) {
				looper = Looper.getMainLooper();
			}

			loginHandler = new LoginResultHandler(looper);
		}
		return loginHandler;
	}

	public void setControlWifiSwitch(boolean enabled) {
		Logger.verbose(TAG, "setControlWifiSwitch:" + enabled);
		this.controlWifiSwitch = enabled;
	}

	/**
	 * Reconnects Wi-Fi only when all of these hold: controlWifiSwitch is false, changeWifiFlag is
	 * nonzero, the maker is oppo in any case, and the first release character is 6 to 9. Mobile
	 * data must also be not yet marked allowed but enabled, with Wi-Fi connected. Any throwable is
	 * logged.
	 */
	@SuppressLint("MissingPermission")
	void applyWifiSwitch(Context context, int changeWifiFlag){
		TestLog.logFatal(6001, "wifi切换开关---本地配置", controlWifiSwitch);
		if (controlWifiSwitch){
			return;
		}

		boolean keepWifi = (changeWifiFlag == 0);
		TestLog.logFatal(6002, "wifi切换开关---后台配置", keepWifi);
		if (keepWifi){
			return;
		}

		try {
			String manufacturer = Build.MANUFACTURER;
			String version = Build.VERSION.RELEASE;
			// Only the first character is read: release 8.1 gives 8 and passes, while release 10
			// gives 1 and is skipped. A non-digit throws and is logged below.
			int startVersion = Integer.parseInt(version.substring(0, 1));
			TestLog.logFatal(6003, "设备信息", manufacturer, startVersion);

			if (manufacturer != null
					&& manufacturer.toLowerCase().equals("oppo")
					&& startVersion >= 6
					&& startVersion <= 9) {

				boolean mobileDataAllow = ConfigCache.getInstance().isMobileDataAllowed(context);
				boolean mobileDataEnable = AndroidUtils.isMobileDataEnabled(context, true);
				boolean isWifiConnected = AndroidUtils.isWifiNetwork(context);
				TestLog.logFatal(6004, "网络情况", mobileDataAllow, mobileDataEnable, isWifiConnected);

				Logger.debug(TAG,
						"mobileDataAllow = " + mobileDataAllow
								+ " mobileDataEnable " + mobileDataEnable
								+ " isWifiConnected " + isWifiConnected);
				if (!mobileDataAllow && mobileDataEnable && isWifiConnected) {
					WifiManager wiFiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
					wiFiManager.disconnect();
					wiFiManager.reconnect();

				}
			}
		} catch (Throwable e) {
			Logger.warn(TAG, "change wifi error:" + e.getMessage());

		}
	}

	/**
	 * Only network reachability is checked. On failure the listener gets 2003 and no report is
	 * sent.
	 */
	public boolean checkSmsEnable(Context context, ListenerWrapper listener) {
		boolean isValid = true;
		String errorMsg = "";
		int code = 0;

		//网络开关状态、网络状态判断
		if (!AndroidUtils.isNetworkAvailable(context)) {
			isValid = false;
			code = 2003;
			errorMsg = "network not reachable";
			TestLog.logVerbose(2003,"没有网络");
		}

		if (!isValid && listener != null) {
			listener.safetyCallback(code, errorMsg);
		}

		Logger.verbose(TAG, "checkSmsEnable:" + isValid);
		return isValid;
	}

	/**
	 * The first failing check wins: a null context, missing local init or missing config each give
	 * 2002 with their own message, and no network gives 2003. On failure the request is stopped
	 * and reported when both context and request exist, and the listener is called when non-null.
	 */
	public boolean checkLoginEnable(Context context, ListenerWrapper listener, TokenReport request) {
		boolean isValid = true;
		String errorMsg = "";
		int code = 0;

		if (context == null) {
			isValid = false;
			code = 2002;
			errorMsg = "sdk init failed, context is null";
		} else if (!localInitDone.get()) {
			isValid = false;
			code = 2002;
			errorMsg = "sdk init failed";
			TestLog.logVerbose(2001,"本地还没有初始化成功");
		} else if (!configReady.get()) {
			isValid = false;
			code = 2002;
			errorMsg = "sdk init failed,config is null";
			TestLog.logVerbose(2002,"配置还没有初始化成功");
		} else if (!AndroidUtils.isNetworkAvailable(context)) {
			isValid = false;
			code = 2003;
			errorMsg = "network not reachable";
			TestLog.logVerbose(2003,"没有网络");
		}

		if (!isValid) {
			if (context != null && request != null) {
				request.code = code;
				request.errorMessage = errorMsg;
				request.stopTimer();
				request.report(context);
			}
			if (listener != null) {
				listener.safetyCallback(code, errorMsg);
			}
		}	

		return isValid;
	}

	/**
	 * Builds a PreLogin call and checks readiness, then rejects with 2008, 6004 or 7002 while a
	 * token fetch, an auth or another prelogin runs, and may reject with 7003 on the daily count.
	 * Otherwise it sets the stage, arms the 2005 timeout and runs PreLoginTask on singleExecutor
	 * while an ioExecutor thread waits for it. listener must be non-null once past the readiness
	 * checks. A throwable that reaches the outer catch is only logged.
	 */
	public void preLoginWithCallback(final Context context, int timeout, final ListenerWrapper listener) {
		try {

			final int loginTimeout = normalizeTimeout(timeout);
			VerifyCall verifyCall = new VerifyCall(
					context,
					getLoginHandler(),
					VerifyCall.RequestType.PreLogin,
					System.currentTimeMillis() / 1000, 
					loginTimeout);
			
			verifyCall.session = new TokenReport(
					verifyCall.requestType,
					verifyCall.authState,
					verifyCall.timestamp,
					verifyCall.timeoutMs);
			verifyCall.session.startTimer();
			// The session carries the core's registration key, or an empty string when the core
			// returns none.
			verifyCall.session.registrationId = getPlatformKey(context);

			if (!checkLoginEnable(context, listener, verifyCall.session)) {
				return;
			}

			registerJCore(context);

			if (!startPreLogin(listener, verifyCall.session)) {
				return;
			}

			//token正在请求过程中，防止同一时间重新请求proken
			if (tokenRequesting) {
				verifyCall.session.code = 2008;
				verifyCall.session.errorMessage = "Token requesting, please try again later";
				listener.safetyCallback(
						verifyCall.session.code,
						verifyCall.session.errorMessage);
				verifyCall.session.report(context);

				return;
			}

			if (authRunning.get()) {
				verifyCall.session.code = 6004;
				verifyCall.session.errorMessage = "authorization requesting, please try again later";

				listener.safetyCallback(
						verifyCall.session.code,
						verifyCall.session.errorMessage);
				verifyCall.session.report(context);

				return;
			}

			// getAndSet claims the prelogin slot atomically. The 7003 rejects below and the
			// listener set later clear it again.
			if (preLoginRunning.getAndSet(true)) {
				verifyCall.session.code = 7002;
				verifyCall.session.errorMessage = "preLogin requesting, please try again later";
				listener.safetyCallback(
						verifyCall.session.code, 
						verifyCall.session.errorMessage);
				verifyCall.session.report(context);

				return;
			}

			//缓存失效时统计当天的预取号次数，超过100次则直接返回失败
			if (!isPreloginCacheValid(context)) {
				// The first uncached prelogin in this process seeds the count from the saved
				// cache; later ones increment the in-memory count and save it.
				if (preloginCount == 0) {

					String lastPrelogin = ConfigCache.getInstance().getPreloginCache(context);
					if (!TextUtils.isEmpty(lastPrelogin)) {
						JSONObject preloginCacheTime = new JSONObject(lastPrelogin);
						String timeTag = preloginCacheTime.get("pre_time").toString();
						int preCount = preloginCacheTime.getInt("pre_count");
						double lastSaveTime = Double.parseDouble(timeTag);
						double serverTime = System.currentTimeMillis();
						// Both times are cut down to the start of their UTC day in ms. For
						// example, saved 90,000,000 and now 100,000,000 both floor to 86,400,000,
						// so they fall on the same day: a saved count of 100 passes and becomes
						// 101, while a saved count of 101 is rejected with 7003.
						double preTime = lastSaveTime - lastSaveTime % 86400000;
						double currentTime = serverTime - serverTime % 86400000;
						Logger.verbose(TAG, "prelogin count:"+preCount+" last prelogin:" + (long) preTime + ", current time:" + (long) currentTime);
						if (preTime != currentTime) {
							preloginCount = 1;
						} else {
							if (preCount > 100) {
								Logger.fatal(TAG,"preLogin , The number of consumption is full today");
								verifyCall.session.code = 7003;
								verifyCall.session.errorMessage = "preLogin , The number of consumption is full today";
								preLoginRunning.set(false);
								listener.safetyCallback(verifyCall.session.code,verifyCall.session.errorMessage);
								verifyCall.session.report(context);
								releaseLoginLatch();
								return;
							} else {
								// preloginCount is 0 on this path, so this stores the saved count
								// plus one.
								preloginCount = preCount+1+preloginCount;
							}
						}
					} else { // pref没有存储
						preloginCount = preloginCount+1;
					}

					savePreloginInfo(TAG,preloginCount,context);

				} else {
					Logger.verbose(TAG,"same lifecyle, prelogin count:"+preloginCount);
					preloginCount = preloginCount+1;
					savePreloginInfo(TAG,preloginCount,context);
					// The count is saved before this check, so a rejected call still counts: 100
					// becomes 101, is saved, and is then rejected.
					if (preloginCount > 100) {
						Logger.fatal(TAG,"preLogin , The number of consumption is full today");
						verifyCall.session.code = 7003;
						verifyCall.session.errorMessage = "preLogin , The number of consumption is full today";
						preLoginRunning.set(false);
						listener.safetyCallback(verifyCall.session.code,verifyCall.session.errorMessage);
						verifyCall.session.report(context);
						releaseLoginLatch();
						return;
					}
				}
			}

			// With this stage, mainHandler sends the result to reportPreLoginResult and releases
			// preloginLatch.
			loginStage = "prelogin_info";

			verifyCall.setVerifyListener(new VerifyListener() {
				@Override
				public void onResult(int code, String content, String nonce,
									 JSONObject operator) {
					Logger.verbose(TAG, "preLogin verifyCall done:" + verifyCall);
					preLoginRunning.set(false);
					listener.safetyCallback(code, content, nonce, verifyCall.phone, operator);
				}
			});

			Logger.verbose(TAG, "preLogin verifyCall:" + verifyCall);
			// Arms the 2005 timeout on the login handler; LoginResultHandler removes it for this
			// call when another result is handled first.
			verifyCall.sendDelayedMessage(2005, loginTimeout);

			ioExecutor.execute(new Runnable() {
				@Override
				public void run() {
					// The network work runs on singleExecutor while this ioExecutor thread waits.
					// On timeout the task is cancelled with interrupt and the pending 2005 message
					// reports it; any other failure sends 7001.
					FutureTask<Boolean> preLoginTask = new FutureTask<Boolean>(new PreLoginTask(verifyCall));
					singleExecutor.execute(preLoginTask);

					try {
						preLoginTask.get(loginTimeout, TimeUnit.MILLISECONDS);
					} catch (TimeoutException e) {
						preLoginTask.cancel(true);
					} catch (Throwable e) {
						verifyCall.sendMessage(7001);
					}
				}
			});
		} catch (Throwable t){
			Logger.warn(TAG, "preLogin unknown error :", t);
		}
	}

	/**
	 * Counts down only a latch that is still waiting, so extra calls change nothing.
	 */
	private void releaseLoginLatch(){
		if (preloginLatch != null && preloginLatch.getCount() > 0) {
			preloginLatch.countDown();
		}
	}



	/**
	 * Applies server config for the logintoken_info business, checks local channels for it, then
	 * starts the operator prelogin. A config failure returns false, missing channels send 4033,
	 * and any throwable returns false.
	 */
	private class PreLoginTask implements Callable<Boolean> {

		private VerifyCall session;

		public PreLoginTask(VerifyCall session) {
			this.session = session;
		}

		@Override
		public Boolean call() {
			try {
				// preLogin网络请求失败
				if (!ConfigManager.getInstance().applyServerConfig(true, "logintoken_info", session)) {
					return false;
				}
				if (session == null) {
					return false;
				}
				if (!session.config.hasLocalChannels("logintoken_info")) {
					session.message = "appkey is not support login";
					session.sendMessage(4033);
					return false;
				}
				String netOperator = OperatorUtils.getCachedNetOperator(session.appContext)[0];
				Logger.verbose(TAG, "android get net operator=" + netOperator);

				callPreLogin(netOperator, session);
				return true;
			} catch (Throwable e) {
				Logger.debug(TAG, "run PreLoginTaskCallable error:", e);
				return false;
			}
		}
	}


	/**
	 * Shared tail of loginAuth, called directly or after the prelogin latch is released. It sets
	 * the stage and page listener and installs a listener that clears the page listener and frees
	 * authRunning unless isAuthorizing still holds. It then arms the 2005 timeout, and on
	 * ioExecutor startLocalLogin decides whether requestToken runs; a throwable there sends 6006.
	 */
	private void startLoginAuth(final ListenerWrapper listener, int timeout, final boolean autoFinish, final ListenerWrapper<AuthPageEventListener> pageListener, final VerifyCall verifyCall) {
		loginStage = "logintoken_info";
		registerJCore(appContext);

		verifyCall.autoCheck = autoFinish;
		Logger.verbose(TAG, "loginAuth verifyCall:" + verifyCall);
		setAuthPageListener(pageListener.getListener());
		verifyCall.setVerifyListener(new VerifyListener() {
			@Override
			public void onResult(int code, String content, String nonce,
								 JSONObject operator) {
				clearAuthPageListener(false);
				Logger.verbose(TAG, "loginAuth verifyCall done:" + verifyCall);
				if (!isAuthorizing()) {
					authRunning.set(false);
				}
				listener.safetyCallback(code, content, nonce, operator);
			}
		});
		verifyCall.sendDelayedMessage(2005, timeout);
		ioExecutor.execute(new Runnable() {
			@Override
			public void run() {
				if (startLocalLogin(verifyCall)) {
					try {
						requestToken(verifyCall.config, verifyCall);
					} catch (Throwable e) {
						verifyCall.sendMessage(6006);
						Logger.warn(TAG, "android callLogin throwable:" + e.getMessage());
					}
				}
			}
		});
	}

	protected abstract void setAuthPageListener(AuthPageEventListener listener);

	/**
	 * Checks readiness, then rejects with 2008 or 6004 while a token fetch or another auth runs;
	 * getAndSet claims authRunning. If a prelogin is in flight, an ioExecutor thread waits up to
	 * loginTimeout on a fresh latch. It then starts the login with the full timeout again, or
	 * reports 2005 on expiry and 7001 on interrupt, freeing authRunning in both failure cases.
	 */
	public void loginAuth(final Context context, final LoginSettings settings, final ListenerWrapper listener) {
		try{
			int timeout = settings.getTimeout();
			final boolean autoFinish = settings.isAutoFinish();
			final ListenerWrapper<AuthPageEventListener> pageListener = new ListenerWrapper<>(settings.getAuthPageEventListener(), ListenerWrapper.Type.AUTHPAGEEVENTLISTENER);

			final int loginTimeout = normalizeTimeout(timeout);
			VerifyCall verifyCall = new VerifyCall(
					context,
					getLoginHandler(),
					VerifyCall.RequestType.LoginAuth,
					System.currentTimeMillis() / 1000,
					loginTimeout);
			
			verifyCall.session = new TokenReport(
					verifyCall.requestType,
					verifyCall.authState,
					verifyCall.timestamp,
					verifyCall.timeoutMs);

			if (!checkLoginEnable(context, listener, verifyCall.session)) {
				return;
			}

			if (!startPreLogin(listener, verifyCall.session)) {
				return;
			}

			if (tokenRequesting) {
				verifyCall.session.code = 2008;
				verifyCall.session.errorMessage = "Token requesting, please try again later";
				listener.safetyCallback(
						verifyCall.session.code,
						verifyCall.session.errorMessage);
				verifyCall.session.report(context);

				return;
			}

			if (authRunning.getAndSet(true)) {
				verifyCall.session.code = 6004;
				verifyCall.session.errorMessage = "authorization requesting, please try again later";
				listener.safetyCallback(
						verifyCall.session.code,
						verifyCall.session.errorMessage);
				verifyCall.session.report(context);
				return;
			}

			if (preLoginRunning.get()) {
				Logger.info(TAG, "we found a prelogin is running, we will continue login auth after prelogin results");
				// The latch is stored on the manager so the prelogin result path in mainHandler
				// and the 7003 rejects can release it.
				preloginLatch = new CountDownLatch(1);
				ioExecutor.execute(new Runnable() {
					@Override
					public void run() {
						try {
							boolean completeSignal = preloginLatch.await(loginTimeout, TimeUnit.MILLISECONDS);
							if (completeSignal) {
								Logger.debug(TAG,"prelogin finished, we will continue and timeout is reset");
								startLoginAuth(listener, loginTimeout, autoFinish, pageListener, verifyCall);
							} else {
								Logger.debug(TAG,"prelogin not finished and timeout");
								authRunning.set(false);
								verifyCall.session.code = 2005;
								verifyCall.session.errorMessage = "prelogin not finished and timeout";
								listener.safetyCallback(verifyCall.session.code,verifyCall.session.errorMessage);
								verifyCall.session.report(context);
							}
						} catch (InterruptedException e) {
							Logger.debug(TAG,"preLogin fail, an InterruptedException occurs while prelogin waiting" + e.getLocalizedMessage());
							authRunning.set(false);
							verifyCall.session.code = 7001;
							verifyCall.session.errorMessage = "preLogin fail, an InterruptedException occurs while prelogin waiting" + e.getLocalizedMessage();
							listener.safetyCallback(verifyCall.session.code,verifyCall.session.errorMessage);
							verifyCall.session.report(context);
						}
					}
				});
			} else {
				startLoginAuth(listener, loginTimeout, autoFinish, pageListener, verifyCall);
			}
		} catch (Throwable e) {
			Logger.verbose(TAG, "loginAuth error:" + e);
		}
	}

	/**
	 * Returns without any callback when config is not ready. Otherwise it rejects with 2003, 7002
	 * or 6004 for no network, a running prelogin, or a running auth or SMS auth, then claims
	 * smsAuthRunning and arms the 2005 timeout. The call is handed to OperatorManager on
	 * ioExecutor: a missing manager leaves only the timeout to end the call, and a throwable sends
	 * 6003.
	 */
	public void smsLoginAuth(final Context context, LoginSettings settings, final ListenerWrapper listener) {
		try {
			if (!configReady.get()) {
				return;
			}
			registerJCore(context);
			final int loginTimeout = normalizeTimeout(settings.getTimeout());
			final VerifyCall verifyCall = new VerifyCall(
					context,
					getLoginHandler(),
					VerifyCall.RequestType.SmsAuth,
					System.currentTimeMillis() / 1000,
					loginTimeout);
			verifyCall.autoCheck = settings.isAutoFinish();
			verifyCall.session = new TokenReport(
					verifyCall.requestType,
					verifyCall.authState,
					verifyCall.timestamp,
					verifyCall.timeoutMs);

			if (!checkSmsEnable(context, listener)) {
				return;
			}

			if (preLoginRunning.get()) {
				listener.safetyCallback(7002, "preLogin requesting, please try again later");
				return;
			}

			if (authRunning.get()) {
				listener.safetyCallback(6004, "authorization requesting, please try again later");
				return;
			}

			if (smsAuthRunning.getAndSet(true)) {
				listener.safetyCallback(6004, "authorization requesting, please try again later");
				return;
			}

			// mainHandler delivers this stage's result through the SmsListener set below.
			loginStage = "smslogin_verify";
			verifyCall.setSmsListener(new SmsListener() {
				@Override
				public void onResult(int code, String content, String phoneNumber) {
					clearAuthPageListener(false);
					Logger.verbose(TAG, "smsLoginAuth smsLoginAuth code:" + code + " content:" + content + " phoneNumber:" + phoneNumber);
					if (!isAuthorizing()) {
						authRunning.set(false);
					}
					smsAuthRunning.set(false);
					listener.safetyCallback(code, content, phoneNumber);
				}
			});
			verifyCall.sendDelayedMessage(2005, loginTimeout);
			ioExecutor.execute(new Runnable() {
				@Override
				public void run() {
					try {
						OperatorManager operatorManager = OperatorManager.getInstance(context);
						if (operatorManager == null) {
							return;
						}
						operatorManager.init(context, verifyCall);
					} catch (Throwable e) {
						verifyCall.sendMessage(6003);
						Logger.warn(TAG, "android smsLoginAuth throwable:" + e.getMessage());
					}
				}
			});
		} catch (Throwable e) {
			Logger.verbose(TAG, "loginAuth error:" + e);
		}
	}

	/**
	 * One logo serves all three operators.
	 */
	public void setLoginLogo(String logo) {
		this.cmLogo = logo;
		this.ctLogo = logo;
		this.cuLogo = logo;
	}

	public void setLoginLogos(String cmLogo, String cuLogo, String ctLogo) {
		this.cmLogo = cmLogo;
		this.cuLogo = cuLogo;
		this.ctLogo = ctLogo;
	}

	/**
	 * Hook for subclasses; returning true makes requestToken stop before any operator is called
	 * and without sending a result.
	 */
	protected boolean shouldSkipOperator(boolean localOnly, VerifyCall verifyCall) {
		return false;
	}

	protected abstract boolean isAuthorizing();

	protected abstract void clearAuthPageListener(boolean pageClosed);

	protected abstract boolean startLocalLogin(VerifyCall paramVerifyCall);

	/**
	 * Each operator helper takes its own logo: CT gets ctLogo, CM gets cmLogo plus the
	 * CM config entry, and CU gets cuLogo. An unknown operator gives 6001; a known one whose
	 * helper is missing gives 2018.
	 */
	private void requestToken(Configs config, VerifyCall verifyCall) {
		String netOperator = OperatorUtils.getCachedNetOperator(verifyCall.appContext)[0];
		Logger.verbose(TAG, "android get net operator=" + netOperator);
		if (shouldSkipOperator(localOnly, verifyCall)) {
			return;
		}

		if ("CT".equals(netOperator)) {
			CtAuthHelper ctAuthHelper = CtAuthHelper.getInstance(verifyCall.appContext);
			if (ctAuthHelper != null) {
				ctAuthHelper.setAppId(ctLogo);
				ctAuthHelper.getToken(appContext, verifyCall);
				return;
			}
		} else if ("CM".equals(netOperator) || "CMHK".equals(netOperator)) {
			CmAuthHelper cmAuthHelper = CmAuthHelper.getInstance(appContext);
			if (cmAuthHelper != null) {
				cmAuthHelper.setAppId(cmLogo);
				// CM takes its appId and secret from the config entry. With no entry, both are
				// passed as empty strings and verifyCall.appId keeps its value.
				Configs.ChannelInfo entry = config.loginInfo.getCmInfo(null, true);
				String entryAppId = "";
				String entryAppKey = "";
				if (entry != null) {
					entryAppId = entry.appId;
					entryAppKey = entry.secret;
					verifyCall.appId = entryAppId;
				}
				cmAuthHelper.startAuth(entryAppId, entryAppKey, verifyCall);
				return;
			}
		} else if ("CU".equals(netOperator)) {
			CuAuthHelper cuAuthHelper = CuAuthHelper.getInstance(appContext);
			if (cuAuthHelper != null) {
				cuAuthHelper.setAppId(cuLogo);
				cuAuthHelper.getToken(verifyCall);
				return;
			}
		} else {
			verifyCall.sendMessage(6001);
			return;
		}

		// Reached only when the operator is known but its helper is null.
		verifyCall.message = "Local unsupported " + netOperator;
		verifyCall.sendMessage(2018);
	}

	/**
	 * Starts the operator's phone prefetch through its helper. A null config sends 2006, an
	 * unknown operator 7001, and a known operator without a helper 2018 with the operator named in
	 * the message.
	 */
	private void callPreLogin(String netOperator, VerifyCall verifyCall) {
		Logger.verbose(TAG, "callPreLogin  ,operator is :" + netOperator);
		if (verifyCall.config == null) {
			verifyCall.sendMessage(2006);
			return;
		}

		CmAuthHelper cmAuthHelper;
		CuAuthHelper cuAuthHelper;
		CtAuthHelper ctAuthHelper;

		if ("CT".equals(netOperator)) {
			ctAuthHelper = CtAuthHelper.getInstance(verifyCall.appContext);
			if (ctAuthHelper != null) {
				ctAuthHelper.preGetPhoneInfo(appContext, null, verifyCall,null);
				return;
			}
		} else if ("CM".equals(netOperator) || "CMHK".equals(netOperator)) {
			cmAuthHelper = CmAuthHelper.getInstance(appContext);
			if (cmAuthHelper != null) {
				cmAuthHelper.preGetPhoneInfo(null, verifyCall,null);
				return;
			}
		} else if ("CU".equals(netOperator)) {
			cuAuthHelper = CuAuthHelper.getInstance(appContext);
			if (cuAuthHelper != null) {
				cuAuthHelper.preGetPhoneInfo(null, verifyCall,null);
				return;
			}
		} else {
			verifyCall.sendMessage(7001);
			return;
		}

		verifyCall.message = "Local unsupported " + netOperator;
		verifyCall.sendMessage(2018);
	}

	/**
	 * Allowed unless a collect control has been set and lists this code as disabled.
	 */
	public boolean isCollectAllowed(Integer businessCode) {
		boolean enabled = true;
		if (collectControl != null) {
			enabled = !collectControl.getDisableDatas().contains(businessCode);
		}

		return enabled;
	}

	/**
	 * Asks the core through event 116 and treats any non-Boolean answer or throwable as enabled.
	 */
	public static boolean queryCollectEnabled(int configId) {
		try {
			Bundle arg = new Bundle();
			arg.putInt("configID", configId);
			Object ob = JCoreManager.onEvent(null, "JPush", 116, null, arg);
			if (ob instanceof Boolean) {
				return (Boolean) ob;
			} else {
				return true;
			}
		} catch (Throwable e) {
			Logger.error(TAG, "setCollectControl:", e);
		}
		return true;
	}

	public static void setCollectControl(Context context, JVerifyCollectControl control) {
		try {
			collectControl = control;
			syncCollectConfig(context, collectControl);
		} catch (Throwable e) {
			Logger.error(TAG, "setCollectControl:", e);
		}
	}

	/**
	 * Sends the control's enable list and a disable list through event 111. With secure control
	 * off, five fixed codes are followed by the control's disabled codes. With it on, the
	 * control's list is copied and one 3013 entry removed.
	 */
	private static void syncCollectConfig(Context context, JVerifyCollectControl control) {
		Logger.debug(TAG, "syCollectConfig");
		Bundle arg = new Bundle();
		arg.putIntegerArrayList("enable_c_c", control.getEnableDatas());

		if (!secureControlEnabled) {
			ArrayList disableDatas = new ArrayList();
			disableDatas.add(3000);
			disableDatas.add(3001);
			disableDatas.add(3010);
			disableDatas.add(3011);
			disableDatas.add(3012);
			disableDatas.addAll(control.getDisableDatas());
			arg.putIntegerArrayList("disable_c_c", disableDatas);
		} else {
			ArrayList disableDatas = new ArrayList(control.getDisableDatas());
			disableDatas.remove(Integer.valueOf(3013));
			arg.putIntegerArrayList("disable_c_c", disableDatas);
		}

		JCoreManager.onEvent(context, SdkType.JVERIFICATION.name(), 111, null, arg);
	}

	public static void setSecureControl(Context context, boolean enabled) {
		try {
			secureControlEnabled = enabled;
			syncSecureConfig(context, enabled);
		} catch (Throwable e) {
			Logger.error(TAG, "setSecureControl:", e);
		}
	}

	/**
	 * The enable list sent is always empty. With secure control off, the disable list holds the
	 * five fixed codes plus any collect-control disabled codes; with it on, both lists go out
	 * empty.
	 */
	private static void syncSecureConfig(Context context, boolean enabled) {
		Logger.debug(TAG, "sySecureControl");
		Bundle arg = new Bundle();
		ArrayList enableDatas = new ArrayList();
		ArrayList disableDatas = new ArrayList();
		if (!enabled) {
			disableDatas.add(3000);
			disableDatas.add(3001);
			disableDatas.add(3010);
			disableDatas.add(3011);
			disableDatas.add(3012);

			if (collectControl != null) {
				disableDatas.addAll(collectControl.getDisableDatas());
			}
		}
		
		arg.putIntegerArrayList("enable_c_c", enableDatas);
		arg.putIntegerArrayList("disable_c_c", disableDatas);
		JCoreManager.onEvent(context, SdkType.JVERIFICATION.name(), 111, null, arg);
	}

	public static String getPlatformKey(Context context) {
		// Event 4 on the core; any non-String answer becomes an empty string.
		Object ob = JCoreManager.onEvent(null, SdkType.JVERIFICATION.name(), 4, null, null);

		if (ob instanceof String) {
			return (String) ob;
		} else {
			return "";
		}
	}

	public static void setCustomAppKey(Context context, String key) {
		customAppKey = key;
	}

	/**
	 * The custom key wins when non-empty; otherwise the key comes from
	 * AndroidUtils.getJCoreString.
	 */
	public String resolveAppKey(Context context) {
		if (TextUtils.isEmpty(getInstance().customAppKey)) {
			return AndroidUtils.getJCoreString(context);
		} else {
			return getInstance().customAppKey;
		}
	}

	/**
	 * Wipes the config cache and prefs and saves the new key when the stored key is empty, is the
	 * literal null, or differs ignoring case.
	 */
	private synchronized void checkAppKeyChange(Context context) {
		String lastAppKey = ConfigCache.getInstance().getLastAppKey(context);
		String appKey = AndroidUtils.getJCoreString(context);

		if (StringUtils.isEmpty(lastAppKey) || "null".equals(lastAppKey) || !lastAppKey.equalsIgnoreCase(appKey)) {
			Logger.debug(TAG, "We found the appKey is changed, will re-register");
			ConfigCache.getInstance().clearAll(context);
			ConfigCache.getInstance().saveLastAppKey(context, appKey);
			ConfigPrefs.clearAll(context);

			TestLog.logWtf(1005, "appKey不相同或者为空，清空配置");
		}
	}

	/**
	 * The core's event 98 answer is parsed with Boolean.parseBoolean, so only true in any letter
	 * case passes; verifyEnabled then decides. Any throwable, including a null answer failing on
	 * toString, yields true.
	 */
	public static boolean isSdkEnabled(Context context) {
		try {
			Object object = JCoreManager.onEvent(context, null, 98, null, null);
			boolean collectEnable = Boolean.parseBoolean(object.toString());
			if (!collectEnable) {
				return false;
			}

			if (verifyEnabled) {
				return true;
			}

			return false;
		} catch (Throwable e) {
			return true;
		}
	}

	public static void setSdkEnabled(Context context, boolean enabled) {
		verifyEnabled = enabled;
	}

	/**
	 * Forwards the flag to setDebugMode on the CM helper here and on the CU helper in
	 * applyUnicomWifiSwitch, in each case only when appContext and the helper exist.
	 */
	public void setWifiSwitchControl(boolean flag){
		if (appContext != null) {
			CmAuthHelper cmAuthHelper = CmAuthHelper.getInstance(appContext);
			if (cmAuthHelper != null) {
				cmAuthHelper.setDebugMode(flag);
			}
		}

		applyUnicomWifiSwitch(flag);
	}

	private void applyUnicomWifiSwitch(boolean flag) {
		if (appContext != null) {
			CuAuthHelper cuAuthHelper = CuAuthHelper.getInstance(appContext);
			if (cuAuthHelper != null) {
				cuAuthHelper.setDebugMode(flag);
			}
		}
	}	

	/**
	 * Logs any throwable from the looper instead of letting it escape. The thread then ends, and
	 * getLoginHandler starts a new one on its next use.
	 */
	public static class VerifyHandlerThread extends HandlerThread {
		public VerifyHandlerThread(String name) {
			super(name);
		}

		@Override
		public void run() {
			try {
				super.run();
			} catch (Throwable e) {
				Logger.warn(TAG, "handler thread run e:" + e);
			}
		}
	}	

	/**
	 * Runs on VERIFY_HANDLE and takes messages whose what is a result code and whose obj is the
	 * VerifyCall. It sets message text and the final code, removes the call's pending 2005, calls
	 * finish and posts what 12 to mainHandler with the code in arg1. Calls already marked done are
	 * dropped.
	 */
	public class LoginResultHandler extends Handler {
		LoginResultHandler(Looper looper) {
			super(looper);
		}		

		@Override
		public void handleMessage(Message msg) {
			Logger.verbose(TAG, "login handler got msg:" + msg.what);
			VerifyCall verifyCall = (VerifyCall) msg.obj;
			if (verifyCall.done) {
				Logger.verbose(TAG, "alreadyDone Login not send:" + msg.what);
				return;
			}

			boolean internalError = false;
			int code = msg.what;

			verifyCall.session.code = msg.what;
			switch (msg.what) {
				// On success the token and call details are packed into JSON and AES-encrypted
				// with a key made from characters 8 to 23 of the MD5 hex of the core app key, and
				// the result replaces verifyCall.message. No app key or a failed encryption leaves
				// newData empty, which ends as 2014.
				case 6000:
					ConfigCache.getInstance().saveMobileDataAllow(appContext, true);
					String tempAppKey = JCoreInterface.getAppKey();
					long uid = JCoreInterface.getUid();

					String newData = "";
					if (!TextUtils.isEmpty(tempAppKey)) {
						try {
							JSONObject jsonObject = new JSONObject();
							int versionTag = 6;
							jsonObject.put("version", versionTag);
							jsonObject.put("appId", verifyCall.appId);
							jsonObject.put("uid", uid);
							jsonObject.put("token", verifyCall.message);
							jsonObject.put("carrier", verifyCall.session.token);
							jsonObject.put("gwAuth", verifyCall.gwAuth);
							jsonObject.put("platform", "a");
							jsonObject.put("time", System.currentTimeMillis() / 1000);
							jsonObject.put("type", "login");
							jsonObject.put("sdk_ver", "3.4.5");
							jsonObject.put("operatorType", "0");

							if ("CM".equals(verifyCall.operator)) {
								if ("CMHK".equals(getNetOperator(appContext))) {
									jsonObject.put("operatorType", "4");
								} else {
									jsonObject.put("operatorType", "1");
								}
							} else if ("CU".equals(verifyCall.operator)) {
								jsonObject.put("operatorType", "2");
							} else if ("CT".equals(verifyCall.operator)) {
								jsonObject.put("operatorType", "3");
							}

							// SIM identifiers are sent as a 16-character slice of their MD5 hex;
							// an empty value is sent as is.
							String si = SimInfoFetcher.getFallbackIdentifier(appContext, "");
							if (!"".equals(si)) {
								si = StringUtils.md5(si).substring(8, 24);
							}
							jsonObject.put("si", si);

							String ci = SimInfoFetcher.getActiveSimIccid(appContext, "");
							if (!"".equals(ci)) {
								ci = StringUtils.md5(ci).substring(8, 24);
							}
							jsonObject.put("ci", ci);
							String userId = verifyCall.phone;
							int tp = 0;
							try {
								if (!TextUtils.isEmpty(userId)) {
									// Stars, spaces and plus signs are stripped, and the rest is
									// parsed and shifted left by two; for example, 123 becomes
									// 492. An empty phone or a parse failure leaves 0.
									tp = Integer.parseInt(userId.replaceAll("[\\*\\s\\+]", "").trim()) << 2;
								}
							} catch (Throwable e) {
								e.printStackTrace();
							}
							jsonObject.put("tp", tp);

							String di = JCoreInterface.getDeviceId(appContext);
							if (di == null) {
								di = "";
							}
							jsonObject.put("di", di);
							jsonObject.put("sm", AndroidUtils
									.isMobileDataEnabled(VerifyManager.this.appContext, true));
							jsonObject.put("sd", SimInfoFetcher.getIdentifier(VerifyManager.this.appContext, ""));
							jsonObject.put("ip", ConfigCache.getInstance().getLastInitIp(appContext));
							jsonObject.put("core_sdk_ver", JConstants.SDK_VERSION);
							Logger.verbose(TAG, "code_login_succeed dataJson built");
							String aesKey = StringUtils.md5(tempAppKey).substring(8, 24);
							newData = AesUtils.encrypt(jsonObject.toString(), aesKey);
						} catch (Throwable e) {
							Logger.verbose(TAG, "token encrypt error:" + e.getMessage());
						}
					} else {
						Logger.verbose(TAG,"token not encrypted , appKey is: " + " " +tempAppKey + " , uid is : " + " " + uid);
					}

					//如果token加密后的数据为空，就给开发者返回2014错误码
					if (!TextUtils.isEmpty(newData)) {
						verifyCall.message = newData;
					} else {
						internalError = true;
						verifyCall.session.code = 2014;
						verifyCall.session.errorMessage = "internal error while requesting token";
					}
					break;

				case 6001:
					// In the login stage the code stays 6001, and in the prelogin stage it becomes
					// 7001. In other stages the code stays 6001 with no message set.
					if ("logintoken_info".equals(loginStage)) {
						code = msg.what;
						verifyCall.message = "fetch loginToken failed";
					} else if ("prelogin_info".equals(loginStage)) {
						code = 7001;
						verifyCall.message = "preLogin failed";
					}
					break;

				case 6002:
					if (verifyCall.operator.equals("SMS")) {
						verifyCall.message = "sms login canceled";
					} else {
						verifyCall.message = "fetch loginToken canceled";
					}
					break;

				case 6005:
					verifyCall.message = "login failed.Should invoke preLogin before loginAuth.";
					break;

				case 6006:
					verifyCall.message = "prelogin scrip expired.";
					break;

				case 7000:
					ConfigCache.getInstance().saveMobileDataAllow(appContext, true);

					verifyCall.message = "preLogin success";
					break;

				case 7001:
					verifyCall.message = "preLogin failed";
					break;

				case 2005:
					verifyCall.message = "request timeout";
					break;

				case 2006:
					verifyCall.message = "fetch config failed";
					break;

				case 2017:
					verifyCall.message = "carrier config invalid.";
					// Invalid carrier config triggers a background config refetch with no
					// callback.
					runOnIoExecutor(new Runnable() {
						@Override
						public void run() {
							ConfigManager.getInstance().fetchConfig(appContext, null);
						}
					});

					break;

				// All environment codes become 2016, with the original code and the arg1 env code
				// kept in the message.
				case 201601:
				case 201602:
				case 201603:
				case 201604:
				case 201605:
				case 201606:
				case 201607:
				case 201608:
					verifyCall.message = "network type not supported resultCode:  " + msg.what + " envCode:" + msg.arg1;
					code = 2016;
					verifyCall.session.code = 2016;
					break;
			}

			// Drops this call's pending 2005 timeout so it cannot later produce a second result.
			removeMessages(2005, verifyCall);
			verifyCall.finish();
			//发送消息
			Message m = VerifyManager.getInstance().mainHandler.obtainMessage();
			m.what = 12;
			m.obj = verifyCall;

			// internalError is set only in case 6000 and overrides the code with 2014.
			if (internalError){
				m.arg1 = 2014;
			}else{
				m.arg1 = code;
			}

			VerifyManager.getInstance().mainHandler.sendMessage(m);
		}	
	}	

	/**
	 * Invokes callback with 0 only when the current process name equals the package name;
	 * otherwise it only logs and callers get no result. It is synchronized on this manager.
	 */
	private synchronized void checkMainProcess(Context context, RequestCallback<Void> callback) {
		String processName = AndroidUtils.getProcessName();
		String packName = context.getPackageName();

		if (processName != null && packName != null && context.getPackageName().equals(processName)) {
			callback.onResult(0, null);
		} else {
			Logger.verbose(TAG, "need not do this in other process :" + processName);
		}
	}

	/**
	 * Saves the count with the current time in ms; preLoginWithCallback later reads pre_time back
	 * to find the day.
	 */
	private void savePreloginInfo(String tag, int preloginCount, Context context)
			throws JSONException {
		Logger.debug(tag, "preLogin preloginCount:" + preloginCount);
		JSONObject cacheJson = new JSONObject();
		cacheJson.put("pre_time", System.currentTimeMillis());
		cacheJson.put("pre_count", preloginCount);
		ConfigCache.getInstance().savePreloginCache(context, cacheJson);
	}

	/**
	 * With a local config cache it reports 8000 at once, still refreshes in the background and
	 * applies the cached Wi-Fi flag. Without one, it starts the refresh on ioExecutor and lets
	 * ConfigPreloadTask wait for it on cachedExecutor, which reports 8000, 8004 or 8005. Either
	 * way the same FutureTask is submitted once.
	 */
	void checkConfigPreload(Context context, int timeout, RequestCallback<Boolean> callback) {
		FutureTask<Boolean> task = ConfigManager.getInstance().refreshConfigAsync(context);
		if (ConfigManager.getInstance().hasLocalCache()){
			callback.onResult(8000, Boolean.TRUE);
			TestLog.logDebug(5010,"本地有缓存，反回成功，并发起检测是否需要更新配置");
			runOnIoExecutor(task);
			applyWifiSwitch(context, ConfigManager.getInstance().getConfig().changeWifiFlag);
		}else {
			runOnIoExecutor(task);
			cachedExecutor.execute(new ConfigPreloadTask(this, task, timeout, context, callback));
		}
	}
}
