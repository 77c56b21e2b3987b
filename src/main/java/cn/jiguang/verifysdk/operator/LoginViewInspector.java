/*
 * Watches the lifecycle of every activity in the app for the operator's authorization activity.
 * The first time one starts, it collects that activity's login view, phone-number text and privacy
 * checkbox, then builds a replacement login UI on it through LoginUIHelper. Taps on the
 * replacement UI are relayed back: a login tap bumps a shared click counter and, while the count
 * stays at three or below, shows loading and calls performClick on the original login view. All
 * page state is static, so the instance callbacks and the static finish and resume entry points
 * act on the same page, and closing always goes through dismissLoginUi, whose cleanup runs once
 * per activity.
 */
package cn.jiguang.verifysdk.operator;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.jiguang.verifysdk.CtLoginActivity;
import cn.jiguang.verifysdk.api.JVerifyLoginBtClickCallback;
import cn.jiguang.verifysdk.api.JVerifyLoginBtClickListener;
import cn.jiguang.verifysdk.api.JVerifyUIClickCallback;
import cn.jiguang.verifysdk.api.JVerifyUIConfig;
import cn.jiguang.verifysdk.api.RequestCallback;
import cn.jiguang.verifysdk.config.CustomViewClickListener;
import cn.jiguang.verifysdk.config.CustomViewInfo;
import cn.jiguang.verifysdk.facade.AuthManager;
import cn.jiguang.verifysdk.impl.VerifyManager;
import cn.jiguang.verifysdk.util.Logger;
import cn.jiguang.verifysdk.util.OperatorUtils;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One object serves as lifecycle observer, click listener, custom-view listener, checkbox listener
 * and orientation listener; openLoginUi hands this same object to LoginUIHelper in all of those
 * roles.
 */
@TargetApi(14)
public class LoginViewInspector implements Application.ActivityLifecycleCallbacks, View.OnClickListener,
        CustomViewClickListener,
        CompoundButton.OnCheckedChangeListener, OrientationListener {
    private static final String TAG = "ViewInspector";

    /**
     * INIT is set on a first start, PAUSE after a login tap shows loading, and RESUME after
     * resumeLoginUi removes it; applyUiState replays the last state onto a UI rebuilt after
     * rotation.
     */
    private static final int UI_STATE_INIT = 0;
    private static final int UI_STATE_PAUSE = 1;
    private static final int UI_STATE_RESUME = 2;

    //原始界面上的view id
    private static final int ID_ORIGIN_LOGIN = 17476;
    /**
     * Ids searched for among the views of the original authorization activity; the view with the
     * number id is cast to TextView, so it must be one.
     */
    private static final int ID_ORIGIN_MOBILE_NUMBER = 30583;

    //登录界面上的view id
    private static final int ID_EXIT_LOGIN = 1001;
    /**
     * Ids of the replacement UI's views handled in onClick; ID_LOGIN goes through the privacy
     * check, while ID_LOGIN_BEFORE_PRIVACY_CHECKED logs in without reading the checkbox.
     */
    private static final int ID_LOGIN = 1007;
    private static final int ID_LOGIN_BEFORE_PRIVACY_CHECKED = 2003;

    /**
     * Set true when an authorization activity or CtLoginActivity starts, and set back to false
     * only by the cleanup in dismissLoginUi.
     */
    public static AtomicBoolean loginShowing = new AtomicBoolean(false);
    /**
     * Taken from the UI config in openLoginUi; dismissLoginUi uses it when its needClose argument
     * is null.
     */
    private static boolean needCloseAnim = true;

    //记录对应的activity是否被startActivity操作过
    private static final SparseArray<AtomicBoolean> activityFlags = new SparseArray<>();
    /**
     * Held softly, so every reader checks get() for null, since the helper can be reclaimed under
     * memory pressure or cleared by releaseReferences.
     */
    private static SoftReference<LoginUIHelper> helperRef;
    /**
     * A Configuration orientation value, reread from the activity on a first open and replaced by
     * onOrientationChanged on rotation.
     */
    public int orientation;
    @SuppressLint("StaticFieldLeak")
    private static OriginContentViews originViews;
    /**
     * Bound to the main looper so resumeLoginUi can be called from any thread; its pending posts
     * are dropped whenever any activity is destroyed.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    private static int uiState = 0;

    /**
     * Stores the orientation passed in; a first openLoginUi rereads it from the activity's
     * configuration anyway.
     */
    public LoginViewInspector(int orientation) {
        this.orientation = orientation;
    }

    /**
     * Synchronized on the class, the same lock applyUiState holds while it reads the state.
     */
    private static synchronized void setUiState(int state) {
        uiState = state;
    }

    /**
     * Replays the saved state onto a freshly built helper: PAUSE shows loading on the calling
     * thread, while RESUME posts to the main thread to hide loading and enable login only while
     * fewer than three clicks have been counted.
     */
    private static synchronized void applyUiState() {
        if (UI_STATE_PAUSE == uiState) {
            if (helperRef.get() != null) helperRef.get().showLoading();
        } else if (UI_STATE_RESUME == uiState) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(helperRef == null || helperRef.get() == null)return;
                    helperRef.get().dismissLoading();
                    if (originViews != null && originViews.getClickCount() != null ) {
                        helperRef.get().setLoginEnabled(originViews.getClickCount().get() < 3);
                    }
                }
            });
        }
    }

    //同步设置activity标记，返回之前的标记
    private static boolean markActivityFlag(int actHash, boolean flag) {
        // Returns the previous flag and stores the new one. For hash h: (h, true) with no entry
        // stores true and returns false; a second (h, true) returns true; (h, false) then returns
        // true and removes the entry; a further (h, false) returns false. Because of this, a start
        // can be told apart from a restart, and dismiss cleanup runs once.
        synchronized (activityFlags) {
            boolean oldFlag = false;
            AtomicBoolean atomicBoolean = activityFlags.get(actHash);
            if (atomicBoolean == null) {
                if (flag) {
                    activityFlags.put(actHash, new AtomicBoolean(true));
                }
            } else {
                oldFlag = atomicBoolean.getAndSet(flag);
                if (!flag) {
                    activityFlags.remove(actHash);
                }
            }
            return oldFlag;
        }
    }

    //检查Activity合法性
    private boolean isLoginAuthActivity(Activity activity) {
        // When no CmAuthHelper instance is available, the activity is treated as not being an
        // authorization activity.
        CmAuthHelper cmAuthHelper = CmAuthHelper.getInstance(activity.getApplicationContext());
        if (null != cmAuthHelper) {
            return cmAuthHelper.isAuthActivity(activity);
        } else {
            Logger.verbose(TAG, "isLoginAuthActivity null == cmAuthHelper");
            return false;
        }
    }

    //打开登录界面， privacyChecked登录页是否勾选协议
    private boolean openLoginUi(final Activity activity, boolean privacyChecked, boolean isOrientation) {
        // On rotation the orientation already set by onOrientationChanged is kept instead of being
        // read from the activity.
        if (!isOrientation) {
            orientation = activity.getResources().getConfiguration().orientation;
        }
        Logger.debug(TAG, "[onOrientationChange] initOurContentView orientation = " + (orientation == Configuration.ORIENTATION_PORTRAIT ? "Configuration.ORIENTATION_PORTRAIT" : "Configuration.ORIENTATION_LANDSCAPE"));
        // Picks the operator type that LoginUIHelper builds its UI for, based on
        // OperatorUtils.isChinaMobile.
        LoginUIHelper.Operator operator = OperatorUtils.isChinaMobile(activity) ? LoginUIHelper.Operator.OPERATOR_CMHK : LoginUIHelper.Operator.OPERATOR_CM;
        // Requires fetchOriginViews to have run first, since originViews is dereferenced here; the
        // helper is told login is disabled once three or more clicks were counted, and each call,
        // including rotation, replaces the previous helper.
        helperRef = new SoftReference<>(new LoginUIHelper(operator, originViews.mobileNumber, privacyChecked, orientation, originViews.getClickCount().get() >= 3, this, this));
        final LoginUIHelper helper = helperRef.get();
        helper.setViewCallback(this);
        // A missing config means the close animation stays on.
        needCloseAnim = helper.getConfig() == null || helper.getConfig().isNeedCloseAnim();
        // With no config or start animation off, transitions are suppressed; otherwise negative
        // ids are clamped to 0 and the pair is applied unless both are 0, so enter -1 and exit 5
        // becomes (0, 5).
        if (!(helper.getConfig() == null || helper.getConfig().isNeedStartAnim())) {
            activity.overridePendingTransition(0, 0);
        } else {
            int startActivityIn = helper.getConfig().getEnterAnimResId();
            if (startActivityIn < 0) {
                startActivityIn = 0;
            }
            int startActivityOut = helper.getConfig().getExitAnimResId();
            if (startActivityOut < 0) {
                startActivityOut = 0;
            }
            if (!(startActivityIn == 0 && startActivityOut == 0)) {
                activity.overridePendingTransition(startActivityIn, startActivityOut);
            }
        }
        // onActivityStarted reports the page as shown only when this returns true.
        return helper.initLoginView(activity);
    }

    //抓取原始界面上的view关键view元素, 登录按钮、号码及隐私选择框
    private void fetchOriginViews(Activity activity) {
        // A new holder also starts a new click counter at 0 for each page.
        originViews = new OriginContentViews();
        originViews.activity = activity;

        // collectViews yields descendants of the decor view, not the decor view itself.
        for (View view : collectViews(activity.getWindow().getDecorView())) {
            switch (view.getId()) {
                case ID_ORIGIN_LOGIN:
                    originViews.loginView = view;
                    break;
                case ID_ORIGIN_MOBILE_NUMBER:
                    // The number text is also handed to CmAuthHelper.
                    originViews.mobileNumber = ((TextView) view).getText().toString();
                    CmAuthHelper cmAuthHelper = CmAuthHelper.getInstance(activity);
                    cmAuthHelper.setPhoneNumber(originViews.mobileNumber);
                    break;
                default:
                    // Any CheckBox without one of the two ids counts as the privacy box, and when
                    // several exist the last one visited wins; it is set to the configured initial
                    // privacy state.
                    if (view instanceof CheckBox) {
                        originViews.privacyCheckBox = (CheckBox) view;
                        JVerifyUIConfig uiConfig = (AuthManager.getInstance().getUIConfig(orientation));
                        originViews.privacyCheckBox.setChecked(uiConfig.privacyState());
                    }
                    break;
            }
        }
        Logger.debug(TAG, "[originViewFetcher] fetch finished . " + originViews);
    }

    /**
     * Holds what was collected from the original activity, plus the click counter that limits how
     * many times the original login runs.
     */
    static class OriginContentViews {
        Activity activity;
        CheckBox privacyCheckBox;
        View loginView;
        String mobileNumber;
        /**
         * Every login path increments this first and proceeds only while the new value is at most
         * 3, so a fourth tap yields 4 and does nothing more.
         */
        AtomicInteger clickCount = new AtomicInteger(0);
        boolean loginAfterCheck;

        /**
         * Returns true only when the login ran right away; on the app-listener path the login may
         * run later inside the callback, which notifies the channel itself, so false is returned.
         */
        private boolean handleLoginClick() {
            boolean flag = false;
            // With no privacy box found, isPrivacyChecked is true, so the check passes.
            if (null != loginView && true == isPrivacyChecked()) {
                if ((clickCount.addAndGet(1)) <= 3) {
                    performLogin();
                    flag = true;
                }
            } else if ((!isPrivacyChecked()) && (null != helperRef) && (null != helperRef.get())) {
                JVerifyLoginBtClickListener listener = helperRef.get().getConfig().getjVerifyLoginBtClickListener();
                // When the app set a login-button listener and the privacy dialog is off, the app
                // decides through the callback; otherwise the helper's checkPrivacy handles the
                // unchecked state.
                if (listener != null && !helperRef.get().getConfig().isEnablePrivacyCheckDialog()) {
                    listener.onClicked(activity.getApplicationContext(), activity, helperRef.get().privacyBeans, new JVerifyLoginBtClickCallback() {
                        @Override
                        public void login() {
                            if (null != loginView && (clickCount.addAndGet(1)) <= 3) {
                                performLogin();
                                AuthPageController channel = AuthHelperManager.getChannelByName(activity, "CM");
                                if (null != channel) {
                                    channel.onLoginClick();
                                }
                            }
                        }
                    });
                } else {
                    if (null != helperRef.get()) {
                        helperRef.get().checkPrivacy(activity, loginAfterCheck);
                    }
                }
            }
            return flag;
        }

        /**
         * Shows loading and marks the helper's privacy state checked before clicking the original
         * button, so the original flow runs with the replacement UI locked.
         */
        private void performLogin() {
            pauseLoginUi();
            helperRef.get().setPrivacyChecked(true);
            AuthPageEventSender.sendPageEvent(8,
                    "login button clicked.");
            loginView.performClick();
        }

        /**
         * Skips reading the checkbox; if loginView is null the counter is not touched, because the
         * increment is short-circuited, and both that case and an exceeded cap fall back to
         * checkPrivacy.
         */
        private boolean loginWithoutCheck() {
            if (null != loginView && clickCount.addAndGet(1)<=3 ) {
                performLogin();
                return true;
            } else if (null != helperRef && null != helperRef.get()) {
                helperRef.get().checkPrivacy(activity, loginAfterCheck);
            }
            return false;
        }

        /**
         * A missing checkbox counts as checked.
         */
        private boolean isPrivacyChecked() {
            if (privacyCheckBox != null) {
                return privacyCheckBox.isChecked();
            }
            return true;
        }

        private void setPrivacyChecked(boolean check) {
            // Any exception from setChecked is swallowed, so mirroring the replacement checkbox
            // can't break the click handler.
            try {
                if (privacyCheckBox != null) {
                    privacyCheckBox.setChecked(check);
                }
            }catch (Throwable t){
                //忽略异常
            }
        }

        public AtomicInteger getClickCount() {
            return clickCount;
        }

        @Override
        public String toString() {
            // Logs only whether each field is set, so the phone number itself never reaches the
            // log.
            return "OriginContentViews{" +
                    "activity=" + (activity != null) +
                    ", loginView=" + (loginView != null) +
                    ", originCheckBox=" + (privacyCheckBox != null) +
                    ", mobileNumber='" + (mobileNumber != null) + '\'' +
                    '}';
        }
    }

    /**
     * Recursive, pre-order: each child is added before its own descendants.
     */
    private List<View> collectViews(View view) {
        List<View> views = new ArrayList<>();
        if (view instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) view;
            for (int i = 0; i < parent.getChildCount(); i++) {
                View child = parent.getChildAt(i);
                views.add(child);
                views.addAll(collectViews(child));
            }
        }
        return views;
    }

    /**
     * A null needClose falls back to needCloseAnim; a null activity ends the call before anything
     * runs.
     */
    private static void dismissLoginUi(Activity activity, Boolean needClose, RequestCallback<String> callback) {
        if (needClose == null) {
            needClose = needCloseAnim;
        }
        if (activity == null) {
            return;
        }

        // Same clamping as openLoginUi: negative animation ids become 0, and nothing is overridden
        // when both are 0.
        if (!needClose) {
            activity.overridePendingTransition(0, 0);
        } else if (helperRef != null && helperRef.get() != null) {
            LoginUIHelper helper = helperRef.get();
            int startActivityIn = helper.getConfig().getEnterAnimResId();
            if (startActivityIn < 0) {
                startActivityIn = 0;
            }
            int startActivityOut = helper.getConfig().getExitAnimResId();
            if (startActivityOut < 0) {
                startActivityOut = 0;
            }
            if (!(startActivityIn == 0 && startActivityOut == 0)) {
                activity.overridePendingTransition(startActivityIn, startActivityOut);
            }
        }
        //尝试关闭可能打开的界面, 只清理和释放具体实例对象
        if (markActivityFlag(activity.hashCode(), false)) {
            // Reached only if the activity was flagged; clearing the flag means later calls from
            // onActivityPaused, onActivityDestroyed or finishLoginActivity skip all of this.
            if (null != helperRef && null != helperRef.get()) {
                helperRef.get().stopVideo(activity);
                helperRef.get().clearCustomViews();
            }

            AuthPageController channel = AuthHelperManager.getChannelByName(activity.getApplicationContext(),
                    "CM");
            if (null != channel) {
                channel.onPageClosed();
            }
            // References are released before the showing and running flags are reset, and the
            // callback fires only when this cleanup ran.
            releaseReferences();

            AuthPageEventSender.sendPageEvent(1,
                    "login activity closed.");
            AuthPageEventSender.clearEventListener(true);
            loginShowing.set(false);
            VerifyManager.getInstance().authRunning.set(false);
            if (callback != null) {
                callback.onResult(0, "dismiss finished.");
            }
        }
    }

    //释放被引用的资源
    private static void releaseReferences() {
        // Releases UI configs by the config's creation time, or 0 when there is none, then drops
        // the collected views and clears the soft reference, so later static calls find nothing to
        // act on.
        Logger.debug(TAG, "releaseCMReference");
        if (null != helperRef && null != helperRef.get()) {
            JVerifyUIConfig uiConfig = helperRef.get().getConfig();
            VerifyManager.getInstance().releaseUIConfigs(uiConfig == null ? 0 : uiConfig.getCreateTime());
        }

        originViews = null;
        if (helperRef != null) {
            helperRef.clear();
        }
    }


    //点击事件
    @Override
    public void onClick(View v) {
        // The replacement UI's views share this listener and are told apart by id.
        switch (v.getId()) {
            case ID_EXIT_LOGIN:
                cancelLogin(v.getContext());
                break;

            case ID_LOGIN_BEFORE_PRIVACY_CHECKED:
                AuthPageController channel = AuthHelperManager.getChannelByName(v.getContext(),
                        "CM");
                // The channel hears about the click only when the original login was actually
                // performed.
                if (null != originViews && originViews.loginWithoutCheck()) {
                    pauseLoginUi();
                    if (channel != null) {
                        channel.onLoginClick();
                    }
                    AuthPageEventSender.sendPageEvent(8,
                            "login button clicked.");
                }
                break;
            case ID_LOGIN:
                channel = AuthHelperManager.getChannelByName(v.getContext(),
                        "CM");
                // A false result covers both a refused click and the app-listener path, which
                // notifies the channel on its own.
                if (null != originViews && originViews.handleLoginClick()) {
                    if (null != channel) {
                        channel.onLoginClick();
                    }
                }
                break;
            default:
                break;
        }
    }

    //关闭登录页面
    private void cancelLogin(Context context) {
        // The channel is notified with 6002 before the original activity gets a back press and is
        // finished.
        AuthPageController channel = AuthHelperManager.getChannelByName(context, "CM");
        if (channel != null) {
            channel.notifyResult(6002);
        }
        if (null != originViews && originViews.activity != null) {
            originViews.activity.onBackPressed();
        }
        finishLoginActivity(needCloseAnim, null);
    }

    //页面操作接口
    //点击登录按钮时执行的处理操作
    private static void pauseLoginUi() {
        // The state becomes PAUSE only while the helper still exists, so a rotation afterwards
        // shows loading again.
        if (helperRef.get() != null) {
            helperRef.get().showLoading();
            setUiState(UI_STATE_PAUSE);
        }
    }

    //移除加载框
    public static void resumeLoginUi() {
        // Posted to the main thread; login stays disabled once three clicks have been counted, and
        // RESUME is recorded only after the UI was updated.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if(helperRef == null || helperRef.get() == null)return;
                helperRef.get().dismissLoading();
                if (originViews != null && originViews.getClickCount() != null) {
                    helperRef.get().setLoginEnabled(originViews.getClickCount().get() < 3);
                }
                setUiState(UI_STATE_RESUME);
            }
        });
    }

    //释放登录UI资源
    public static void finishLoginActivity(Boolean needClose, RequestCallback<String> callback) {
        // Acts only when a page is open and its activity is known; finish is called before
        // dismissLoginUi so the transition override applies to this finish.
        if (originViews != null && originViews.getClass().toString().equals(OriginContentViews.class.toString()) && null != originViews.activity) {
            originViews.activity.finish();
            dismissLoginUi(originViews.activity, needClose, callback);
        }
    }

    //监听Application Activity Callback
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        Logger.debug(TAG, "[onActivityCreated] . activity = " + activity + " savedInstanceState = " + savedInstanceState);
        try {
            // Only a recreated authorization activity, one with saved state, gets its font scale
            // reset to 1 and is flagged now, so its start is handled as a restart and its views
            // are not collected again.
            if (isLoginAuthActivity(activity) && savedInstanceState != null) {
                activity.getResources().getConfiguration().fontScale = 1;
                activity.getResources().updateConfiguration(activity.getResources().getConfiguration(), activity.getResources().getDisplayMetrics());

                //标记当前activity已经转化并跳转到登录认证页面
                markActivityFlag(activity.hashCode(), true);
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        Logger.debug(TAG, "[onActivityStarted] . activity = " + activity);
        try {
            if (isLoginAuthActivity(activity)) {
                try {
                    // A false return means a first start: collect views and build the UI. A true
                    // return means a restart, where only the video is restarted.
                    if (!markActivityFlag(activity.hashCode(), true)) {
                        //检测到被转化的activity，执行UI初始化操作
                        fetchOriginViews(activity);
                        // A new page starts with no loading state to replay.
                        uiState = UI_STATE_INIT;
                        if (openLoginUi(activity, AuthManager.getInstance().getUIConfig(orientation).privacyState(), false)) {
                            AuthPageController channel = AuthHelperManager.getChannelByName(activity.getApplicationContext(),
                                    "CM");
                            if (null != channel) {
                                channel.onPageShown();
                            }
                        }
                    } else {
                        //检测到activity重新启动
                        SoftReference<LoginUIHelper> ref = helperRef;
                        if (ref != null) {
                            LoginUIHelper helper = ref.get();
                            if (helper != null) {
                                helper.startVideo(activity);
                            }
                        }
                    }
                } catch (Throwable e) {
                    // Any failure removes the flag, so the next start retries the setup and
                    // dismiss cleanup is skipped.
                    activityFlags.remove(activity.hashCode());
                }
            }
            // The showing flag and start event also cover CtLoginActivity, which is never wrapped
            // here.
            if (isLoginAuthActivity(activity) || activity instanceof CtLoginActivity) {
                loginShowing.set(true);
                AuthPageEventSender.markPageStarted();
                AuthPageEventSender.sendPageEvent(2,
                        "login activity started.");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        Logger.debug(TAG, "[onActivityResumed] . activity = " + activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        Logger.debug(TAG, "[onActivityPaused] . activity = " + activity + " isfinishing = " + activity.isFinishing());
        try {
            // Only a finishing authorization activity is dismissed; the same call in
            // onActivityDestroyed is absorbed by the cleared flag.
            if (activity.isFinishing() && isLoginAuthActivity(activity)) {
                dismissLoginUi(activity, needCloseAnim, null);
            }
        } catch (NoClassDefFoundError t) {
            t.printStackTrace();
        } catch (Throwable t) {
            Logger.warn(TAG, "onActivityPaused. warning = " + t.getMessage());
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        Logger.debug(TAG, "[onActivityStopped] . activity = " + activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        Logger.debug(TAG, "[onActivitySaveInstanceState] . activity = " + activity + " Bundle outState" + outState);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        Logger.debug(TAG, "[onActivityDestroyed] . activity = " + activity + " isfinishing = " + activity.isFinishing());
        try {
            if (activity.isFinishing() && isLoginAuthActivity(activity)) {
                dismissLoginUi(activity, needCloseAnim, null);
            }
            if (mainHandler != null) {
                // Runs for every destroyed activity, not only authorization ones, and drops any
                // pending resume post.
                mainHandler.removeCallbacksAndMessages(null);
            }
        } catch (NoClassDefFoundError t) {
            t.printStackTrace();
        } catch (Throwable t) {
            Logger.warn(TAG, "onActivityDestroyed. warning = " + t.getMessage());
        }
    }

    @Override
    public void onCustomViewClick(CustomViewInfo customViewInfo) {
        // The app callback runs first; the page is then closed only if the custom view asked for
        // it and a page is open.
        try {
            JVerifyUIClickCallback clickCallback = customViewInfo.callback;
            Context appContext = customViewInfo.view.getContext();
            boolean autoDismiss = customViewInfo.finishFlag;
            if (clickCallback != null) {
                clickCallback.onClicked(appContext, customViewInfo.view);
            }
            if (autoDismiss && originViews != null) {
                cancelLogin(appContext);
            }
        } catch (Throwable t) {
            Logger.warn(TAG, "onCustomViewClick. warning = " + t.getMessage());
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Mirrors the replacement checkbox onto the original privacy box.
        if (originViews != null) originViews.setPrivacyChecked(isChecked);
    }

    @Override
    public void onOrientationChanged(int orientation) {
        Logger.debug(TAG, "[onOrientationChange] orientation = " + orientation);
        this.orientation = orientation;
        // Rebuilds the UI for the new orientation with the original box's current state, then
        // replays the loading state onto the new helper.
        if (originViews != null && isLoginAuthActivity(originViews.activity)) {
            try {
                openLoginUi(originViews.activity, originViews.isPrivacyChecked(),true);
                applyUiState();
            } catch (Throwable t) {
                Logger.warn(TAG, "onOrientationChange. warning = " + t.getMessage());
            }
        }
    }
}
