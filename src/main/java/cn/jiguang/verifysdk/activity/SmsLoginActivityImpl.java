/*
 * Drives the SMS login page. handleCreate builds the views through LoginUIHelper, and user actions
 * flow from onClick into handleGetVerifyCode or handleLoginClick. Sending a code starts a
 * countdown and calls NetworkManager.sendSms with SendCodeCallback. Logging in calls
 * OperatorManager.requestAuth with LoginResultCallback, and those helper classes read and change
 * this object's package-private fields. A synchronized state int lets updateUiByState redraw the
 * loading view after rotation. Teardown lives in dismissAuthPage, which the pageShowing flag
 * limits to one run per page.
 */
package cn.jiguang.verifysdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.jiguang.verifysdk.LoginTokenRequester;
import cn.jiguang.verifysdk.api.JVerifyLoginBtClickCallback;
import cn.jiguang.verifysdk.api.JVerifyUIClickCallback;
import cn.jiguang.verifysdk.api.JVerifyUIConfig;
import cn.jiguang.verifysdk.api.RequestCallback;
import cn.jiguang.verifysdk.config.CustomViewClickListener;
import cn.jiguang.verifysdk.config.CustomViewInfo;
import cn.jiguang.verifysdk.facade.AuthManager;
import cn.jiguang.verifysdk.impl.VerifyManager;
import cn.jiguang.verifysdk.operator.AuthHelperManager;
import cn.jiguang.verifysdk.operator.AuthPageController;
import cn.jiguang.verifysdk.operator.AuthPageEventSender;
import cn.jiguang.verifysdk.operator.LoginUIHelper;
import cn.jiguang.verifysdk.operator.LoginViewInspector;
import cn.jiguang.verifysdk.operator.OperatorManager;
import cn.jiguang.verifysdk.sms2.NetworkManager;
import cn.jiguang.verifysdk.util.AndroidUtils;
import cn.jiguang.verifysdk.util.Logger;
import cn.jiguang.verifysdk.util.SmsCountDownTimer;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

/**
 * Delegate behind the SMS login page. It builds the page through LoginUIHelper, requests a
 * verification code, submits the phone and code, and tears the page down once. It also serves as
 * the click, privacy-checkbox and page-dismiss listener handed to LoginUIHelper.
 */
public class SmsLoginActivityImpl extends LoginActivityDelegate implements View.OnClickListener, LoginTokenRequester, CompoundButton.OnCheckedChangeListener {

    /**
     * Set true in handleCreate. dismissAuthPage flips it to false with getAndSet, so finishPage
     * followed by handlePause on a finishing activity tears the page down only once.
     */
    private AtomicBoolean pageShowing = new AtomicBoolean(false);
    LoginUIHelper loginUIHelper;
    /**
     * Last known orientation. interceptConfigurationChanged compares it with the new configuration
     * to decide whether to rebuild the views.
     */
    private int orientation;
    /**
     * Read by updateUiByState, which keeps login enabled only while the value is below 3: 2
     * enables the button, 3 disables it.
     */
    private AtomicInteger retryCount = new AtomicInteger(0);
    Activity activity;
    /**
     * Mirrors the privacy checkbox. It is set in handleCreate and in onCheckedChanged, and it
     * gates both the login button and sending a code.
     */
    boolean privacyChecked;
    /**
     * Decides whether a user close plays the configured exit animation. initView refreshes it from
     * the config and defaults it to true when there is no config.
     */
    private boolean closeAnimEnabled = true;
    /**
     * SMS channel controller looked up in initView. It may be null, so every use in these classes
     * checks it first.
     */
    AuthPageController operatorListener;
    /**
     * Config taken from LoginUIHelper; it may be null, so each click-action listener call checks
     * it first.
     */
    JVerifyUIConfig uiConfig;

    private String pendingText = null;

    /**
     * Taken from the intent extra autoFinish, defaulting to true; when true, LoginFinishRunnable
     * closes the activity after a login result.
     */
    boolean autoFinish;

    @Override
    public void handleCreate(Activity activity, Bundle savedInstanceState) {
        this.activity = activity;
        orientation = activity.getResources().getConfiguration().orientation;
        // The initial checkbox state comes from the UI config for the current orientation.
        privacyChecked = AuthManager.getInstance().getUIConfig(orientation).privacyState();
        // This is set before initView, so a finish triggered inside initView still leads
        // handlePause into dismissAuthPage.
        pageShowing.set(true);
        initView(privacyChecked);

        NetworkManager.getInstance().init(activity.getApplicationContext());
        Logger.debug("SmsLoginActivityImpi", "[onOrientationChange] initOurContentView orientation = " + (orientation == Configuration.ORIENTATION_PORTRAIT ? "Configuration.ORIENTATION_PORTRAIT" : "Configuration.ORIENTATION_LANDSCAPE"));
    }

    @Override
    public void interceptBackPressed(Activity activity, ResultProvider provider) {
        // Unlike interceptConfigurationChanged, this never calls provider.provide(). The page
        // closes through finishPage instead, which reports 6002.
        finishPage(closeAnimEnabled, null);
    }

    @Override
    public void handleRestart(Activity activity) {
        // When the activity restarts, the page video is started again through LoginUIHelper.
        loginUIHelper.startVideo(activity);
    }

    @Override
    public void handlePause(Activity activity) {
        // Teardown runs only when the activity is finishing. This covers closes that skip
        // finishPage, such as the finish() in LoginFinishRunnable.
        if (activity.isFinishing()) {
            dismissAuthPage(closeAnimEnabled, null);
        }
    }

    @Override
    public void interceptConfigurationChanged(Activity activity, Configuration newConfig, ResultProvider provider) {
        // provider.provide() always runs first. The views are rebuilt only when the orientation
        // actually changed, and the current privacyChecked is kept.
        provider.provide();
        if (orientation != newConfig.orientation) {
            orientation = activity.getResources().getConfiguration().orientation;
            initView(privacyChecked);
            // Replays the loading or button state onto the freshly built views.
            updateUiByState();
        }
        Logger.debug("SmsLoginActivityImpi", "[onOrientationChange] onConfigurationChanged orientation = " + (orientation == Configuration.ORIENTATION_PORTRAIT ? "Configuration.ORIENTATION_PORTRAIT" : "Configuration.ORIENTATION_LANDSCAPE"));
    }

    /**
     * Starts at 0. handleLoginClick sets 1 when a login request starts and 3 when it throws; the
     * result handlers set 2.
     */
    private int state = 0;

    synchronized void setState(int targetState) {
        state = targetState;
    }

    /**
     * Maps the stored state onto the current views, and state 0 leaves them as built. Example:
     * state 2 with retryCount 3 dismisses loading and disables login.
     */
    private synchronized void updateUiByState() {
        if (1 == state) {
            loginUIHelper.showLoading();
        } else if (3 == state) {
            loginUIHelper.hideLoading();
        } else if (2 == state) {
            loginUIHelper.dismissLoading();
            loginUIHelper.setLoginEnabled(retryCount.get() < 3);
        }
    }

    /**
     * Builds or rebuilds the page for the current orientation, replacing loginUIHelper, uiConfig
     * and operatorListener each time it is called. Any throwable is logged and finishes the
     * activity.
     */
    private void initView(boolean isChecked) {
        Intent originIntent = activity.getIntent();
        try {
            if (null != originIntent) {
                // Defaults to true when the intent lacks the extra.
                autoFinish = originIntent.getBooleanExtra("autoFinish", true);
            } else {
                Logger.warn("SmsLoginActivityImpi", "null == intent");
                // With no intent, the activity is asked to finish and autoFinish keeps its
                // previous value.
                activity.finish();
            }
            operatorListener = AuthHelperManager.getChannelByName(activity.getApplicationContext(), "SMS");
            loginUIHelper = new LoginUIHelper(isChecked, orientation, false, this, this);
            uiConfig = loginUIHelper.getConfig();

            // Without a config, the close animation defaults to on.
            closeAnimEnabled = loginUIHelper.getConfig() == null ? true : loginUIHelper.getConfig().isNeedCloseAnim();

            loginUIHelper.setViewCallback(new CustomViewClickListener() {
                @Override
                public void onCustomViewClick(CustomViewInfo customViewInfo) {
                    // A custom view runs its own callback first, then closes the page if its
                    // finish flag is set.
                    JVerifyUIClickCallback clickCallback = customViewInfo.callback;
                    boolean isCloseActivity = customViewInfo.finishFlag;
                    if (clickCallback != null) {
                        clickCallback.onClicked(activity, customViewInfo.view);
                    }
                    if (isCloseActivity) {
                        finishPage(closeAnimEnabled, null);
                    }
                }
            });

            boolean inflate = loginUIHelper.initSmsLoginView(activity);
            // A failed inflation reports 6003 to the channel and closes. Otherwise the
            // page registers itself as the channel's auth listener.
            if (!inflate && null != operatorListener) {
                operatorListener.notifyResult(6003);
                activity.finish();
            } else if (null != operatorListener) {
                operatorListener.setAuthListener(this);
                operatorListener.clearAuthListener();
            }

            boolean animEnable = loginUIHelper.getConfig() == null ? true : loginUIHelper.getConfig().isNeedStartAnim();
            // With the start animation off, any transition is suppressed and no animation
            // resources are read.
            if (!animEnable) {
                activity.overridePendingTransition(0, 0);
                return;
            }

            int startAnim = loginUIHelper.getConfig().getEnterAnimResId();
            // Negative resource ids are clamped to 0. For example, start -1 and exit 0 both become
            // 0, so the method returns and the default transition stays.
            startAnim = startAnim < 0 ? 0 : startAnim;
            int exitAnim = loginUIHelper.getConfig().getExitAnimResId();
            exitAnim = exitAnim < 0 ? 0 : exitAnim;
            if (startAnim == 0 && exitAnim == 0) {
                return;
            }
            activity.overridePendingTransition(startAnim, exitAnim);
        } catch (Throwable throwable) {
            // Any failure during setup, including one from the view callbacks or animation lookup
            // above, ends here and closes the activity.
            Logger.debugWithThrowable("SmsLoginActivityImpi", "init SmsLoginActivity error:", throwable);
            activity.finish();
        }
    }


    @Override
    public void onClick(View v) {
        // Dispatches on the view ids set by LoginUIHelper. 1001 closes the page, 1007 logs in,
        // 3006 requests a code, and 2003 confirms the privacy dialog and then requests a code.
        int id = v.getId();
        switch (id) {
            case 1001:
                finishPage(closeAnimEnabled, null);
                break;
            case 1007:
                Log.d("SmsLoginActivityImpi", "点击了短信登录按钮");
                // Login goes ahead only with the privacy box checked. Otherwise the host listener
                // receives 5001 and no request is made.
                if (privacyChecked) {
                    handleLoginClick();
                } else {
                    // 自定义行为
                    if (null != uiConfig && null != uiConfig.getSmsClickActionListener()) {
                        uiConfig.getSmsClickActionListener().onClicked(5001,
                                "Click the SMS login button", activity.getApplicationContext(), activity, privacyChecked,
                                uiConfig.getSmsPrivacyBeanList(), new JVerifyLoginBtClickCallback() {
                                    @Override
                                    public void login() {
                                    }
                                });
                    }
                }
                break;
            case 3006:
                Log.d("SmsLoginActivityImpi", "点击了短信页面获取验证码按钮");
                handleGetVerifyCode(v);
                break;
            case 2003:
                Log.d("SmsLoginActivityImpi", "点击了二次弹窗的确定按钮");
                // Ticks the privacy box, then retries the code request using the code button view
                // that LoginUIHelper holds; the retry checks privacyChecked again.
                loginUIHelper.setPrivacyChecked(true);
                handleGetVerifyCode(loginUIHelper.getVerifyCodeView());
                break;
            default:
                break;
        }
    }


    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        Log.d("SmsLoginActivityImpi", "isChecked :" + isChecked);
        // Apart from handleCreate, this is the only place privacyChecked changes.
        privacyChecked = isChecked;
    }


    @Override
    public void dismissPage(boolean needCloseAnim, RequestCallback<String> callback) {
        // needCloseAnim chooses an animated close; false closes with no transition.
        finishPage(needCloseAnim, callback);
    }

    /**
     * A user or external close reports 6002, asks the activity to finish, and tears the page down
     * at once. The later handlePause call then finds pageShowing false and does nothing.
     */
    private void finishPage(boolean needCloseAnim, RequestCallback<String> callback) {

        if (null != operatorListener) {
            operatorListener.notifyResult(6002);
        }
        activity.finish();
        dismissAuthPage(needCloseAnim, callback);
    }

    private void dismissAuthPage(boolean needCloseAnim, RequestCallback<String> callback) {
        // The getAndSet makes teardown run once. A second call returns at once and never invokes
        // its callback.
        if (pageShowing.getAndSet(false)) {
            Logger.debug("SmsLoginActivityImpi", "onAuthPageClose");
            loginUIHelper.stopVideo(activity);
            loginUIHelper.clearCustomViews();
            if (null != operatorListener) {
                operatorListener.onPageClosed();
                operatorListener.clearAuthListener();
            }
            // A running countdown is cancelled so it stops when the page closes.
            if (null != countDownTimer) {
                countDownTimer.cancel();
                countDownTimer = null;
            }
            JVerifyUIConfig config = loginUIHelper.getConfig();
            // When false, no transition is played. When true, the configured ids are used with
            // negatives clamped to 0, and nothing is overridden if both are 0.
            if (!needCloseAnim) {
                activity.overridePendingTransition(0, 0);
            } else {
                int startAnim = loginUIHelper.getConfig().getEnterAnimResId();
                startAnim = startAnim < 0 ? 0 : startAnim;
                int exitAnim = loginUIHelper.getConfig().getExitAnimResId();
                exitAnim = exitAnim < 0 ? 0 : exitAnim;
                if (startAnim != 0 || exitAnim != 0) {
                    activity.overridePendingTransition(startAnim, exitAnim);
                }
            }
            // A null config passes 0, which keeps any config set since.
            VerifyManager.getInstance().releaseUIConfigs(config == null ? 0L : config.getCreateTime());
            // Sends page event 1, then drops the event listener.
            AuthPageEventSender.sendPageEvent(1, "login activity closed.");
            AuthPageEventSender.clearEventListener(true);
            resetState();
            if (callback != null) {
                callback.onResult(0, "dismiss finished.");
            }
        }
    }

    /**
     * Clears two process-wide flags, LoginViewInspector.loginShowing and
     * VerifyManager.authRunning. It runs at teardown and after each login result, so both flags
     * end false whether or not the page closes.
     */
    final void resetState() {
        LoginViewInspector.loginShowing.set(false);
        VerifyManager.getInstance().authRunning.set(false);
    }

    /**
     * Countdown on the get-code button. A new one is created for each send, and dismissAuthPage
     * cancels it.
     */
    SmsCountDownTimer countDownTimer;

    /**
     * Checks the entered number and the privacy state before sending a code. A valid number with
     * the box checked starts the countdown and sends. If unchecked, the config's dialog or toast
     * handles it, or else the listener gets 2019. An invalid number shows the host dialog when
     * enabled, or else reports 3002.
     */
    private void handleGetVerifyCode(View v) {
        // v is the countdown target. The 2003 path passes LoginUIHelper's code view, which may be
        // null.
        if (null == v) {
            return;
        }
        String phone = null;
        try {
            phone = loginUIHelper.getPhoneNumber();
            // A leading 86 drops two characters and a leading +86 drops three, so both forms
            // reduce to the digits after the prefix.
            if (phone.startsWith("86")) {
                phone = phone.substring(2);
            } else if (phone.startsWith("+86")) {
                phone = phone.substring(3);
            }
            Log.d("SmsLoginActivityImpi", "phone " + phone + " isChinaPhoneLegal " + AndroidUtils.isPhoneNumber(phone));
        } catch (Exception e) {
            // If reading the number fails, phone may still be null, and the check below treats
            // that as invalid.
            Log.d("SmsLoginActivityImpi", "addGetVerifyCodeTextViewListener error :" + e.toString());
        }
        if (!TextUtils.isEmpty(phone) && AndroidUtils.isPhoneNumber(phone)) {
            if (privacyChecked) {
                // The timer starts before sending and runs for NetworkManager.timeout in 1000 ms
                // ticks. A throw inside sendVerifyCode does not cancel it.
                countDownTimer = new SmsCountDownTimer((TextView) v, NetworkManager.timeout, 1000L);
                countDownTimer.start();
                sendVerifyCode();
            } else if (loginUIHelper.getConfig().isEnablePrivacyCheckDialog() || loginUIHelper.getConfig().isEnableHintToast()) {
                // 开启二次弹窗就依赖二次弹窗的行为或一次弹窗的行为
                loginUIHelper.checkPrivacy(activity, true);
            } else {
                // 自定义行为
                if (null != uiConfig && null != uiConfig.getSmsClickActionListener()) {
                    // The continuation lets the host retry after consent: it ticks the box and
                    // re-enters this method with the same view.
                    uiConfig.getSmsClickActionListener().onClicked(2019, "Unchecked protocol",
                            activity.getApplicationContext(), activity, privacyChecked,
                            uiConfig.getSmsPrivacyBeanList(), new JVerifyLoginBtClickCallback() {
                                @Override
                                public void login() {
                                    loginUIHelper.setPrivacyChecked(true);
                                    handleGetVerifyCode(v);
                                }
                            });
                }
            }
        } else {
            Log.d("SmsLoginActivityImpi", "请输入正确的手机号");
            // 自定义行为
            if (null != uiConfig && uiConfig.enableSmsGetVerifyCodeDialog() && uiConfig.getSmsGetVerifyCodeDialog() != null) {
                uiConfig.getSmsGetVerifyCodeDialog().show();
            } else if (null != uiConfig && null != uiConfig.getSmsClickActionListener()) {
                // Its continuation likewise ticks the privacy box and re-enters this method with
                // the same view.
                uiConfig.getSmsClickActionListener().onClicked(3002, "phone is invalid",
                        activity.getApplicationContext(), activity, privacyChecked,
                        uiConfig.getSmsPrivacyBeanList(), new JVerifyLoginBtClickCallback() {
                            @Override
                            public void login() {
                                loginUIHelper.setPrivacyChecked(true);
                                handleGetVerifyCode(v);
                            }
                        });
            }
        }
    }

    private void sendVerifyCode() {
        // Sends the number exactly as LoginUIHelper returns it, and that same string becomes the
        // cache key in SendCodeResultRunnable.
        String phone = loginUIHelper.getPhoneNumber();
        try {
            pendingText = "";
            // The result comes back through SendCodeCallback, which posts it to the UI thread.
            NetworkManager.getInstance().sendSms(activity.getApplicationContext(), phone, new SendCodeCallback(this, phone));
        } catch (Throwable e) {
            Logger.wtf("SmsLoginActivityImpi", "click sendVerifyCode button error:" + e);
            loginUIHelper.hideLoading();
        }
    }

    /**
     * Checks the number, then the code, and only then starts the request. LoginResultCallback
     * handles the result. Each rejection reports to the listener and returns without changing
     * state. A throw hides loading, sets state 3 and reports 4001.
     */
    private void handleLoginClick() {
        try {
            OperatorManager operatorManager = OperatorManager.getInstance(activity);
            String phone = loginUIHelper.getPhoneNumber();
            if (phone.startsWith("86")) {
                phone = phone.substring(2);
            } else if (phone.startsWith("+86")) {
                phone = phone.substring(3);
            }
            // Applies the same 86 and +86 stripping and phone check as handleGetVerifyCode, so a
            // number accepted for sending passes here too.
            if (TextUtils.isEmpty(phone) || !AndroidUtils.isPhoneNumber(phone)) {
                Log.d("SmsLoginActivityImpi", "请输入正确的手机号");
                // 自定义行为
                if (null != uiConfig && uiConfig.enableSmsGetVerifyCodeDialog() && uiConfig.getSmsGetVerifyCodeDialog() != null) {
                    uiConfig.getSmsGetVerifyCodeDialog().show();
                } else if (null != uiConfig && null != uiConfig.getSmsClickActionListener()) {
                    uiConfig.getSmsClickActionListener().onClicked(3002, "Invalid  phone num",
                            activity.getApplicationContext(), activity, privacyChecked,
                            uiConfig.getSmsPrivacyBeanList(), new JVerifyLoginBtClickCallback() {
                                @Override
                                public void login() {
                                }
                            });
                }
                return;
            }
            String verifyCode = loginUIHelper.getVerifyCode();
            // A null or malformed code, for example 12345 or 12a456, is rejected with 3008.
            if (null == verifyCode || !isVerifyCodeValid(verifyCode)) {
                Log.d("SmsLoginActivityImpi", "请输入正确的验证码");
                // 自定义行为
                if (null != uiConfig && null != uiConfig.getSmsClickActionListener()) {
                    uiConfig.getSmsClickActionListener().onClicked(3008, "Invalid  verification code",
                            activity.getApplicationContext(), activity, privacyChecked,
                            uiConfig.getSmsPrivacyBeanList(), new JVerifyLoginBtClickCallback() {
                                @Override
                                public void login() {
                                }
                            });
                }
                return;
            }
            Log.d("SmsLoginActivityImpi", "verifyCode :******  phone :" + phone);
            // Loading and state 1 are set before the request, so a rotation while it runs redraws
            // the loading view.
            loginUIHelper.showLoading();
            setState(1);
            AuthPageEventSender.sendPageEvent(8, "login button clicked.");
            operatorManager.requestAuth(phone, verifyCode, new LoginResultCallback(this));
        } catch (Throwable e) {
            Logger.wtf("SmsLoginActivityImpi", "click login button error:" + e);
            loginUIHelper.hideLoading();
            setState(3);
            // 自定义行为
            if (null != uiConfig && null != uiConfig.getSmsClickActionListener()) {
                uiConfig.getSmsClickActionListener().onClicked(4001, "Check Code Fails",
                        activity.getApplicationContext(), activity, privacyChecked,
                        uiConfig.getSmsPrivacyBeanList(), new JVerifyLoginBtClickCallback() {
                            @Override
                            public void login() {
                            }
                        });
            }
        }
    }

    // 验证码为6位纯数字
    public static boolean isVerifyCodeValid(String verifyCode) {
        // Pattern.matches must match the whole string, and without UNICODE_CHARACTER_CLASS \d
        // matches only 0-9. A null argument throws, which is why handleLoginClick checks for null
        // first.
        String regex = "^\\d{6}$";
        return Pattern.matches(regex, verifyCode);
    }
}
