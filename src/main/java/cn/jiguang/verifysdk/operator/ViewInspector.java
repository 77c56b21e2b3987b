/*
 * Watches every activity's lifecycle and, when the started activity is the operator's
 * authorization page as judged by CmAuthHelper, snapshots that page's own views and lays a
 * LoginUIHelper-built interface over it. Clicks on the overlay are routed back to the original
 * page: its hidden login view is clicked programmatically, at most three times per snapshot, and
 * the privacy checkbox state is mirrored onto it. State lives in static fields (the snapshot, a
 * soft reference to the helper, per-activity started flags and pending close checks keyed by
 * activity hashCode), so static entry points such as showLoginUI and finishLoginActivity act on
 * whichever page is current. Closing always funnels into dismissLoginActivity, which tears down at
 * most once per flagged activity. A pause or stop that is not yet finishing arms a delayed check
 * that dismisses the page if it was finished or destroyed meanwhile.
 */
package cn.jiguang.verifysdk.operator;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.jiguang.verifysdk.CtLoginActivity;
import cn.jiguang.verifysdk.api.AuthPageBackPressedListener;
import cn.jiguang.verifysdk.api.JVerifyLoginBtClickCallback;
import cn.jiguang.verifysdk.api.JVerifyUIClickCallback;
import cn.jiguang.verifysdk.api.JVerifyUIConfig;
import cn.jiguang.verifysdk.api.RequestCallback;
import cn.jiguang.verifysdk.custom.CustomViewClickEvent;
import cn.jiguang.verifysdk.custom.CustomViewClickListener;
import cn.jiguang.verifysdk.impl.VerifyCore;
import cn.jiguang.verifysdk.ui.config.UIConfigManager;
import cn.jiguang.verifysdk.util.Logger;
import cn.jiguang.verifysdk.util.OperatorUtils;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 使用启动 Activity 通知的方法将匹配的 Activity 内控件信息快照静态保存
 */
@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class ViewInspector implements Application.ActivityLifecycleCallbacks, View.OnClickListener, CustomViewClickListener, CompoundButton.OnCheckedChangeListener, OrientationChangeListener {

    private static final String TAG = "ViewInspector";

    /**
     * Set true when an auth page or CtLoginActivity starts and reset to false only when
     * dismissLoginActivity performs its one-time teardown.
     */
    public static AtomicBoolean loginActive = new AtomicBoolean(false);

    /**
     * Replaced on every initLoginUI and cleared by releaseCmReference; after clearing, the
     * reference object itself stays non-null but get() returns null, so readers must check both.
     */
    private static SoftReference<LoginUIHelper> loginHelperReference;
    /**
     * Snapshot of the current auth page's own views, built by fetchOriginViews and set to null by
     * releaseCmReference; it holds the Activity instance, hence the lint suppression.
     */
    @SuppressLint("StaticFieldLeak")
    private static OriginContentViews originViews;

    /**
     * A Configuration orientation value used to pick the UI config; it comes from the constructor,
     * from the activity's configuration on a first setup, or from onOrientationChange.
     */
    public int orientation;
    /**
     * Refreshed from the UI config on each initLoginUI (true when there is no config) and used as
     * the default whenever a dismiss is triggered by lifecycle events.
     */
    private static boolean needCloseAnim = true;
    /**
     * Keyed by activity hashCode; a present entry means the overlay was already set up for that
     * instance, so a later start is treated as a restart instead of a rebuild.
     */
    private static final SparseArray<AtomicBoolean> activityFlags = new SparseArray<>();
    /**
     * Holds at most one delayed close check per activity hashCode so resume and destroy can cancel
     * it.
     */
    private static final SparseArray<Runnable> pendingCloseChecks = new SparseArray<>();
    /**
     * Bound to the main looper so posted UI updates run on the UI thread whatever thread calls in.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * 0 right after a fresh overlay, 1 after hideLoginUI, 2 after showLoginUI; refreshByState
     * replays it after the overlay is rebuilt.
     */
    private static int loginState = 0;

    public ViewInspector(int i) {
        orientation = i;
    }

    private static synchronized void setLoginState(int state) {
        loginState = state;
    }

    /**
     * Replays the last hide/show after a rotation rebuild: state 1 hides at once on the calling
     * thread, state 2 posts a show and re-enables login only while fewer than three clicks are
     * used, state 0 does nothing. Example: clickCount 3 gives 3 < 3 false, so login stays
     * disabled.
     */
    private static synchronized void refreshByState() {
        if (1 == loginState) {
            if (loginHelperReference.get() != null) {
                loginHelperReference.get().hideLoginViews();
            }
        } else if (2 == loginState) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (loginHelperReference != null && loginHelperReference.get() != null) {
                        loginHelperReference.get().showLoginViews();
                        if (originViews != null && originViews.getClickCount() != null) {
                            loginHelperReference.get().setLoginEnabled(originViews.getClickCount().get() < 3);
                        }
                    }
                }
            });
        }
    }

    /**
     * Every link from helper to listener may be absent, and then the back press is simply not
     * forwarded; a throwing listener is logged and swallowed.
     */
    public static void notifyAuthPageBack() {
        try {
            LoginUIHelper helper = loginHelperReference == null ? null : loginHelperReference.get();
            JVerifyUIConfig config = helper == null ? null : helper.getUIConfig();
            AuthPageBackPressedListener listener = config == null ? null : config.getAuthPageBackPressedListener();
            if (listener == null) {
                return;
            }
            listener.onBackPressed();
        } catch (Throwable th) {
            Logger.warn(TAG, "auth page back listener failed: " + th);
        }
    }
    /**
     * Removes the runnable from both the handler queue and the map under the map's lock, keeping
     * the two in step with scheduleCloseCheck.
     */
    private static void cancelCloseCheck(final int key) {
        synchronized (pendingCloseChecks) {
            Runnable pendingRunnable = pendingCloseChecks.get(key);
            if (pendingRunnable != null) {
                mainHandler.removeCallbacks(pendingRunnable);
                pendingCloseChecks.remove(key);
            }
        }
    }

    /**
     * Arms a 400 ms check for this activity, replacing any earlier one so only the newest
     * survives; onActivityResumed cancels it if the page comes back in time.
     */
    private static void scheduleCloseCheck(final Activity activity) {
        if (activity == null) {
            return;
        }
        final int key = activity.hashCode();
        cancelCloseCheck(key);

        Runnable closeCheck = new Runnable() {
            @Override
            public void run() {
                // The runnable drops its own map entry first so no stale runnable stays registered
                // after it has run.
                cancelCloseCheck(key);

                try {
                    // isDestroyed is only consulted on API 17 and later; older devices rely on
                    // isFinishing alone.
                    final boolean isDestroyed = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed();

                    // A finishing activity that is only being recreated for a configuration change
                    // is left alone so the overlay survives rotation.
                    if ((activity.isFinishing() || isDestroyed) && !activity.isChangingConfigurations()) {
                        ViewInspector.dismissLoginActivity(activity, ViewInspector.needCloseAnim, null);
                    }
                } catch (Throwable throwable) {
                    Logger.warn(TAG,"scheduleCloseCheck warning = " + throwable.getMessage());
                }
            }
        };

        synchronized (pendingCloseChecks) {
            pendingCloseChecks.put(key, closeCheck);
        }
        mainHandler.postDelayed(closeCheck, 400);
    }

    /**
     * Returns the previous flag. With true: absent stores true and returns false; present returns
     * the old value. With false: absent returns false; present returns the old value and removes
     * the entry. So dismissLoginActivity sees true only once per flagged activity, even when
     * pause, destroy and the delayed check all call it.
     */
    private static boolean updateActivityFlag(int hash, boolean value) {

        synchronized (activityFlags) {
            AtomicBoolean bool = activityFlags.get(hash);
            boolean result = false;
            if (bool == null) {
                if (value) {
                    activityFlags.put(hash, new AtomicBoolean(true));
                }
            } else {
                result = bool.getAndSet(value);
                if (!value) {
                    activityFlags.remove(hash);
                }
            }
            return result;
        }
    }

    /**
     * A missing CmAuthHelper is logged and counts as "not an auth page", so no overlay is built.
     */
    private boolean isLoginAuthActivity(Activity activity) {
        CmAuthHelper cmAuthHelper = CmAuthHelper.getInstance(activity.getApplicationContext());
        if (cmAuthHelper != null) {
            return cmAuthHelper.isAuthActivity(activity);
        } else {
            Logger.error(TAG, "isLoginAuthActivity null == cmAuthHelper");
            return false;
        }
    }

    /**
     * 添加登录拦截界面
     * @param activity   当前 Activity
     * @param isChecked 隐私协议是否选中
     * @param isReset   是否重置界面，若是，则在方向变更时调用，并对已经初始化过的界面进行重置
     */
    private boolean initLoginUI(Activity activity, boolean isChecked, boolean isReset) {
        // On reset the orientation just passed to onOrientationChange is kept instead of being
        // re-read from the activity.
        if (!isReset){
            this.orientation = activity.getResources().getConfiguration().orientation;
        }

        Logger.debug(TAG, "[onOrientationChange] initOurContentView orientation = " + (this.orientation == Configuration.ORIENTATION_PORTRAIT ? "Configuration.ORIENTATION_PORTRAIT" : "Configuration.ORIENTATION_LANDSCAPE"));

        LoginUIHelper.OperatorType operatorType;
        if (OperatorUtils.isCmhk(activity)) {
            operatorType = LoginUIHelper.OperatorType.OPERATOR_CMHK;
        } else {
            operatorType = LoginUIHelper.OperatorType.OPERATOR_CM;
        }

        // Needs fetchOriginViews to have run first, since it reads the snapshot's phone text and
        // click counter; passing whether three clicks are already used lets a rebuilt overlay keep
        // the login limit.
        loginHelperReference = new SoftReference<>(new LoginUIHelper(operatorType, originViews.mobileNumber, isChecked, orientation, originViews.getClickCount().get() >= 3, ViewInspector.this, this));
        loginHelperReference.get().setInspector(this);
        // With no UI config the close animation defaults to on.
        needCloseAnim = loginHelperReference.get().getUIConfig() == null || loginHelperReference.get().getUIConfig().isNeedCloseAnim();

        boolean shouldAddView = loginHelperReference.get().getUIConfig() == null || loginHelperReference.get().getUIConfig().isNeedStartAnim();
        if (! shouldAddView) {
            // 无入场动画
            activity.overridePendingTransition(0,0);
        } else if (loginHelperReference.get().getUIConfig() != null) {
            // Negative resource ids are clamped to 0, and overridePendingTransition is only called
            // when at least one id is non-zero, so the system transition is kept when neither is
            // set or there is no config.
            int enterAnim = loginHelperReference.get().getUIConfig().getEnterAnimResId();
            if (enterAnim < 0) {
                enterAnim = 0;
            }
            int exitAnim = loginHelperReference.get().getUIConfig().getExitAnimResId();
            if (exitAnim < 0) {
                exitAnim = 0;
            }

            if (enterAnim != 0 || exitAnim != 0) {
                activity.overridePendingTransition(enterAnim, exitAnim);
            }
        }
        // The caller reports the page as shown only when this attach succeeds.
        return loginHelperReference.get().attachToActivity(activity);
    }

    /**
     * 获取当前 Activity 内部控件信息，主要是登录按钮组件
     */
    private void fetchOriginViews(Activity activity) {
        // A new snapshot also means a new click counter, so the three-click budget restarts with
        // each fresh auth page.
        originViews = new OriginContentViews();
        originViews.activity = activity;
        // 获取根对象
        Window window = activity.getWindow();
        View decorView = window.getDecorView();
        List<View> childViews = collectChildViews(decorView);
        for (View view : childViews) {
            int id = view.getId();
            // Views are matched only by the fixed ids 17476 and 30583; any CheckBox is taken as
            // the page's privacy checkbox, the last one in traversal order winning, and it is set
            // to the configured privacy state.
            if (id == 17476) {
                originViews.loginView = view;
            } else if (id == 30583) {
                // 获取原生弹窗手机号文案
                originViews.mobileNumber = ((TextView) view).getText().toString();
                // 设置原生弹窗手机号文案给依赖库用于匹配
                CmAuthHelper.getInstance(activity).setPhoneNumber(originViews.mobileNumber);
            } else if (view instanceof CheckBox) {
                originViews.originCheckBox = (CheckBox) view;
                JVerifyUIConfig authUIConfig = UIConfigManager.getInstance().getUIConfig(this.orientation);
                originViews.originCheckBox.setChecked(authUIConfig.privacyState());
            }
        }

        Logger.debug(TAG, "[originViewFetcher] fetch finished . " + originViews);
    }

    /**
     * 递归收集某 View 层级下所有下层 View
     */
    private List<View> collectChildViews(View view) {
        // Pre-order depth-first walk that excludes the root: for decor containing A, and A
        // containing B then C, the result is [A, B, C].
        List<View> result = new ArrayList<>();
        // 判断是否是一个 ViewGroup
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View childView = viewGroup.getChildAt(i);
                result.add(childView);
                // 递归收集子 View
                List<View> grandChildViews = collectChildViews(childView);
                result.addAll(grandChildViews);
            }
        }

        return result;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        Logger.debug(TAG, "[onActivityCreated] . activity = " + activity + " savedInstanceState = " + bundle);

        try {
            // For an auth page recreated from saved state, font scale is forced to 1 and the
            // instance is flagged as started, so the following onActivityStarted takes the restart
            // branch rather than building a new overlay.
            if (this.isLoginAuthActivity(activity)) {
                if (bundle != null) {
                    activity.getResources().getConfiguration().fontScale = 1f;
                    activity.getResources().updateConfiguration(activity.getResources().getConfiguration(),activity.getResources().getDisplayMetrics());
                    updateActivityFlag(activity.hashCode(), true);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        Logger.debug(TAG, "[onActivityStarted] . activity = " + activity);

        boolean isAuthActivity;
        try {
            // If the auth-page check itself throws, the start is ignored entirely, including the
            // reporting below.
            isAuthActivity = this.isLoginAuthActivity(activity);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        if (isAuthActivity) {
            boolean alreadyStarted;
            try {
                // First start of this instance: snapshot views, reset the hide/show state, build
                // the overlay with the configured privacy state, and tell the channel the page is
                // shown if attaching worked. Later starts of the same instance only notify the
                // helper.
                alreadyStarted = updateActivityFlag(activity.hashCode(), true);
                if (! alreadyStarted) {
                    fetchOriginViews(activity);

                    loginState = 0;
                    boolean privacyChecked = UIConfigManager.getInstance().getUIConfig(orientation).privacyState();

                    if (initLoginUI(activity, privacyChecked, false)){
                        CMAuthChannel cmAuthChannel = AuthChannelFactory.getChannel(activity.getApplicationContext(), "CM");
                        if (cmAuthChannel != null) {
                            cmAuthChannel.onAuthPageShown();
                        }
                    }
                } else {
                    if (loginHelperReference != null) {
                        LoginUIHelper helper = loginHelperReference.get();
                        if (helper != null) helper.onActivityRestarted(activity);
                    }
                }
            } catch (Throwable e3) {
                try {
                    // Dropping the flag after a failure lets the next start of the same instance
                    // retry a full setup.
                    activityFlags.remove(activity.hashCode());
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            }
        }

        try {
            // Runs on every start, restarts included, and also covers CtLoginActivity, which never
            // gets an overlay here.
            if (this.isLoginAuthActivity(activity) || (activity instanceof CtLoginActivity)) {
                loginActive.set(true);
                LoginReporter.start();
                LoginReporter.report(2, "login activity started.");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        Logger.debug(TAG, "[onActivityResumed] . activity = " + activity);

        if (this.isLoginAuthActivity(activity)) {
            // Coming back to the foreground cancels the close check armed by pause or stop.
            cancelCloseCheck(activity.hashCode());
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        Logger.debug(TAG, "[onActivityPaused] . activity = " + activity + " isfinishing = " + activity.isFinishing());
        try {
            // A page already finishing is dismissed at once; otherwise the finish may still come
            // later, so a delayed check is armed.
            if (activity.isFinishing() && isLoginAuthActivity(activity)) {
                dismissLoginActivity(activity, needCloseAnim, null);
            } else if (this.isLoginAuthActivity(activity)) {
                scheduleCloseCheck(activity);
            }
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        } catch (Throwable throwable) {
            Logger.warn(TAG, "onActivityPaused. warning = " + throwable.getMessage());
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        Logger.debug(TAG, "[onActivityStopped] . activity = " + activity);
        // A stopped page that is not finishing may still be finished or destroyed in the
        // background, which the delayed check catches.
        if (isLoginAuthActivity(activity) && ! activity.isFinishing()) {
            scheduleCloseCheck(activity);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        Logger.debug(TAG, "[onActivitySaveInstanceState] . activity = " + activity + " Bundle outState" + bundle);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        Logger.debug(TAG, "[onActivityDestroyed] . activity = " + activity + " isfinishing = " + activity.isFinishing());
        try {
            if (activity.isFinishing() && isLoginAuthActivity(activity)) {
                dismissLoginActivity(activity, needCloseAnim, null);
            }
            cancelCloseCheck(activity.hashCode());

            if (mainHandler != null && isLoginAuthActivity(activity)) {
                // When the auth page itself is destroyed, clears every pending runnable on the
                // shared static handler, including posted show tasks.
                mainHandler.removeCallbacksAndMessages(null);
            }
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        } catch (Throwable throwable) {
            Logger.warn(TAG, "onActivityDestroyed. warning = " + throwable.getMessage());
        }
    }

    @Override
    public void onClick(View v) {
        // View ids are fixed numbers set on the overlay's views: 1001 cancels, 1007 logs in
        // through tryLogin, which respects the privacy checkbox, and 2003 through attemptLogin,
        // which does not check it.
        switch (v.getId()) {
            case 1001:
                cancelLogin(v.getContext());
                break;
            case 1007:
                // 客户自己 UI 面板登录按钮
                CMAuthChannel cmCustomChannel = AuthChannelFactory.getChannel(v.getContext(), "CM");
                // The channel is told about the click only when tryLogin returns true; the
                // custom-listener path notifies it from its own callback instead.
                if (originViews != null && originViews.tryLogin() && cmCustomChannel != null) {
                    cmCustomChannel.onLoginClicked();
                }
                break;
            case 2003:
                // 客户自己 UI 面板登录按钮
                CMAuthChannel cmAuthChannel = AuthChannelFactory.getChannel(v.getContext(), "CM");
                if (originViews != null && originViews.attemptLogin()) {
                    hideLoginUI();

                    if (cmAuthChannel != null) {
                        cmAuthChannel.onLoginClicked();
                    }
                    LoginReporter.report(8, "login button clicked.");
                }
                break;
            default:
                break;
        }
    }

    /**
     * 取消登录
     */
    private void cancelLogin(Context context) {
        // Reports result 6002 to the channel, presses back on the original page, then finishes it;
        // the teardown inside finishLoginActivity runs only if the started flag is still set.
        CMAuthChannel channel = AuthChannelFactory.getChannel(context, "CM");
        if (channel != null) {
            channel.notifyResult(6002);
        }

        // 取消界面
        if (originViews != null && originViews.activity != null) {
            originViews.activity.onBackPressed();
        }

        finishLoginActivity(needCloseAnim, null);
    }

    // 自定义 View 点击事件回调
    @Override
    public void onCustomViewClick(CustomViewClickEvent poolEvent) {
        try {
            // The customer's callback runs before the optional dismiss, so it still sees the page
            // open.
            JVerifyUIClickCallback callback = poolEvent.clickCallback;

            Context context = poolEvent.view.getContext();
            boolean needDismissFlag = poolEvent.needDismiss;

            if (callback != null) {
                callback.onClicked(context, poolEvent.view);
            }

            if (needDismissFlag && originViews != null) {
                cancelLogin(context);
            }
        } catch (Throwable throwable) {
            Logger.warn(TAG, "onCustomViewClick. warning = " + throwable.getMessage());
        }
    }

    /**
     * 关闭登录 Activity
     */
    private static void dismissLoginActivity(Activity activity, Boolean needCloseAnim, RequestCallback<String> callback) {
        // A null animation choice falls back to the static default taken from the last UI config.
        if (needCloseAnim == null) {
            needCloseAnim = ViewInspector.needCloseAnim;
        }

        if (activity == null) {
            return;
        }

        // 无关闭动画
        if (! needCloseAnim) {
            activity.overridePendingTransition(0,0);
        } else {
            if (loginHelperReference != null) {
                LoginUIHelper helper = loginHelperReference.get();
                if(helper != null && helper.getUIConfig() != null) {
                    // Same clamping of negative ids to 0 as in initLoginUI; nothing is overridden
                    // when no helper or config remains.
                    int enterAnim = helper.getUIConfig().getEnterAnimResId();
                    if (enterAnim < 0) {
                        enterAnim = 0;
                    }
                    int exitAnim = helper.getUIConfig().getExitAnimResId();
                    if (exitAnim < 0) {
                        exitAnim = 0;
                    }

                    if (enterAnim != 0 || exitAnim != 0) {
                        activity.overridePendingTransition(enterAnim, exitAnim);
                    }
                }
            }
        }

        int key = activity.hashCode();
        // Teardown, and with it the callback, runs only when this activity was still flagged;
        // later calls for the same activity just apply the animation and return.
        boolean needUpdateStatus = updateActivityFlag(key, false);
        if (needUpdateStatus) {
            if (loginHelperReference != null) {
                LoginUIHelper helper = loginHelperReference.get();
                if(helper != null) {
                    helper.detachFromActivity(activity);
                    helper.release();
                }
            }

            CMAuthChannel cmAuthChannel = AuthChannelFactory.getChannel(activity.getApplicationContext(), "CM");
            if (cmAuthChannel != null) {
                cmAuthChannel.onAuthPageClosed();
            }

            // Called after the helper is released but before its reference is cleared, since it
            // reads the config from the helper.
            releaseCmReference();

            LoginReporter.report(1, "login activity closed.");
            LoginReporter.finish(true);

            loginActive.set(false);
            VerifyCore.getInstance().loginPageShowing.set(false);

            if (callback != null) {
                callback.onResult(0, "dismiss finished.");
            }
        }
    }

    /**
     * 释放与登录相关的所有引用
     */
    private static void releaseCmReference() {
        Logger.debug(TAG, "releaseCMReference");
        if (loginHelperReference != null && loginHelperReference.get() != null) {
            JVerifyUIConfig config = loginHelperReference.get().getUIConfig();
            // A missing config passes creation time 0 to releaseUIConfig.
            VerifyCore.getInstance().releaseUIConfig(config == null ? 0L : config.getCreateTime());
        }

        originViews = null;

        if (loginHelperReference != null) {
            loginHelperReference.clear();
        }

    }

    /**
     * Per-page snapshot of the operator page's views plus the click budget that limits
     * programmatic logins to three.
     */
    static class OriginContentViews {
        // 目标弹窗 Activity
        Activity activity;
        // 一键登录按钮 View 实例
        View loginView;
        // 点击次数
        AtomicInteger clickCount = new AtomicInteger(0);
        // 原生弹窗运营商隐私条
        CheckBox originCheckBox;
        // 原生弹窗手机号文案
        String mobileNumber;
        /**
         * Passed unchanged to showPrivacyPrompt.
         */
        boolean privacyChecked;

        /**
         * 非一键登录按钮操作拉起一键登录
         */
        private boolean tryLogin() {
            // With the privacy box checked or absent, each call consumes one click; clicks 1 to 3
            // run the original login and return true, while from the fourth on addAndGet returns 4
            // or more and the call returns false silently.
            if (loginView != null && isPrivacyChecked()) {
                if (clickCount.addAndGet(1) <= 3) {
                    performLoginClick();
                    return true;
                }
            } else if (! isPrivacyChecked() &&
                    loginHelperReference != null &&
                    loginHelperReference.get() != null &&
                    loginHelperReference.get().getUIConfig() != null &&
                    loginHelperReference.get().getUIConfig().getjVerifyLoginBtClickListener() != null &&
                    ! loginHelperReference.get().getUIConfig().isEnablePrivacyCheckDialog()) {
                // 未勾选授权页 CheckBox 时交给用户自定义的登录按钮点击回调处理
                loginHelperReference.get().getUIConfig().getjVerifyLoginBtClickListener().onClicked(activity.getApplicationContext(), activity, loginHelperReference.get().privacyInfo, new JVerifyLoginBtClickCallback() {
                    @Override
                    public void login() {
                        if (loginView != null) {
                            if (clickCount.addAndGet(1) <= 3) {
                                performLoginClick();
                                CMAuthChannel cmAuthChannel = AuthChannelFactory.getChannel(activity, "CM");
                                if (cmAuthChannel != null) {
                                    cmAuthChannel.onLoginClicked();
                                }
                            }
                        }
                    }
                });
            } else if (!isPrivacyChecked() && loginHelperReference != null && loginHelperReference.get() != null) {
                if (loginHelperReference.get() != null) {
                    loginHelperReference.get().showPrivacyPrompt(activity, privacyChecked);
                }
            }

            return false;
        }

        /**
         * 拉起官方一键登录
         */
        private void performLoginClick() {
            // Order matters: the overlay is hidden and the helper marked as logging in before the
            // original login view is clicked, so the operator's own flow runs on the revealed
            // page. Requires a live helper.
            hideLoginUI();
            loginHelperReference.get().setLoggingIn(true);

            LoginReporter.report(8, "login button clicked.");
            loginView.performClick();
        }

        /**
         * 一键登录按钮操作拉起一键登录
         */
        private boolean attemptLogin() {
            // The counter only advances when loginView exists; over budget or without loginView,
            // the privacy prompt is shown and false returned.
            if (loginView != null && clickCount.addAndGet(1) <= 3) {
                performLoginClick();
                return true;
            } else if (loginHelperReference != null && loginHelperReference.get() != null) {
                loginHelperReference.get().showPrivacyPrompt(activity, privacyChecked);
            }
            return false;
        }

        // 没有原生隐私条时视为已勾选
        private boolean isPrivacyChecked() {
            if (originCheckBox != null) {
                return originCheckBox.isChecked();
            }

            return true;
        }

        /**
         * Mirrors the overlay's checkbox onto the original one; any exception from the original
         * checkbox is ignored.
         */
        private void setPrivacyChecked(boolean isChecked) {
            if (originCheckBox != null) {
                try {
                    originCheckBox.setChecked(isChecked);
                } catch (Throwable e) {
                }
            }
        }

        /**
         * The shared counter that showLoginUI and refreshByState compare with 3 to enable or
         * disable the login button.
         */
        public AtomicInteger getClickCount() {
            return clickCount;
        }

        @Override
        public String toString() {
            // Only presence flags are printed, so the phone number text never reaches the logs.
            return "OriginContentViews{" +
                    "activity=" + (activity != null) +
                    ", loginView=" + (loginView != null) +
                    ", originCheckBox=" + (originCheckBox != null) +
                    ", mobileNumber='" + (mobileNumber != null) + '\'' +
                    '}';
        }
    }

    /**
     * 隐藏登录界面
     */
    private static void hideLoginUI() {
        // Records state 1 only when a helper exists; assumes loginHelperReference itself has
        // already been assigned.
        if (loginHelperReference.get() != null) {
            loginHelperReference.get().hideLoginViews();

            setLoginState(1);
        }
    }

    /**
     * 显示登录界面
     */
    public static void showLoginUI() {
        // Posted to the main thread so any caller thread may use it; state 2 is recorded only if a
        // helper still exists when the runnable runs, and the button is enabled only while fewer
        // than three clicks are used.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (loginHelperReference != null && loginHelperReference.get() != null) {
                    loginHelperReference.get().showLoginViews();
                    if (originViews != null && originViews.getClickCount() != null) {
                        boolean useSystemTtsUi = originViews.getClickCount().get() < 3;
                        loginHelperReference.get().setLoginEnabled(useSystemTtsUi);
                    }

                    setLoginState(2);
                }
            }
        });
    }

    /**
     * finish 所有登录 Activity
     */
    public static void finishLoginActivity(Boolean needCloseAnim, RequestCallback<String> callback) {
        // Finishes the activity before dismissing it, so the later pause and destroy callbacks
        // find the flag already cleared and do no second teardown.
        if (originViews != null && originViews.getClass().toString().equals(OriginContentViews.class.toString())) {
            if (originViews.activity != null) {
                originViews.activity.finish();
                dismissLoginActivity(originViews.activity, needCloseAnim, callback);
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (originViews != null) {
            // Keeps the original page's privacy checkbox in step with the overlay's checkbox.
            originViews.setPrivacyChecked(isChecked);
        }
    }

    // 屏幕方向变更回调
    @Override
    public void onOrientationChange(int orientation) {
        Logger.debug(TAG, "[onOrientationChange] orientation = " + orientation);
        // Stored first so initLoginUI, called with reset true, builds the overlay for the new
        // orientation.
        this.orientation = orientation;
        if (originViews != null && isLoginAuthActivity(originViews.activity)) {
            try {
                // The privacy state is read back from the original checkbox and the click counter
                // is carried over, so both survive the rebuild; the hide/show state is then
                // replayed.
                initLoginUI(originViews.activity, originViews.isPrivacyChecked(), true);
                // 刷新状态
                refreshByState();
            } catch (Throwable throwable) {
                Logger.warn(TAG, "onOrientationChange. warning = " + throwable.getMessage());
            }
        }
    }
}
