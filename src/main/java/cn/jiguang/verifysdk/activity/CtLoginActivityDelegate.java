/*
 * Runs the one-tap login page for its activity: handleCreate reads the launch extras and the
 * starting tick state, initView picks the operator channel and builds the views, and onClick
 * routes the close, login and dialog-login buttons. A login tap goes through performLogin, which
 * dispatches on the operator string to a carrier helper and, on the reply, only hides the loading
 * view or finishes. Every way out ends in dismissAuthPage, whose pageShowing flag lets the
 * teardown run once. The channel's notifyResult gets 6002 on a close through finishPage and 6003
 * when the page can't be built.
 */
package cn.jiguang.verifysdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;

import cn.jiguang.verifysdk.LoginTokenRequester;
import cn.jiguang.verifysdk.api.JVerifyLoginBtClickCallback;
import cn.jiguang.verifysdk.api.JVerifyLoginBtClickListener;
import cn.jiguang.verifysdk.api.JVerifyUIConfig;
import cn.jiguang.verifysdk.api.RequestCallback;
import cn.jiguang.verifysdk.api.VerifyListener;
import cn.jiguang.verifysdk.config.CustomViewClickListener;
import cn.jiguang.verifysdk.config.CustomViewInfo;
import cn.jiguang.verifysdk.facade.AuthManager;
import cn.jiguang.verifysdk.facade.UiTestAuthHelper;
import cn.jiguang.verifysdk.impl.VerifyManager;
import cn.jiguang.verifysdk.operator.AuthHelperManager;
import cn.jiguang.verifysdk.operator.AuthPageController;
import cn.jiguang.verifysdk.operator.AuthPageEventSender;
import cn.jiguang.verifysdk.operator.CmAuthHelper;
import cn.jiguang.verifysdk.operator.CtAuthHelper;
import cn.jiguang.verifysdk.operator.CuAuthHelper;
import cn.jiguang.verifysdk.operator.LoginUIHelper;
import cn.jiguang.verifysdk.operator.LoginViewInspector;
import cn.jiguang.verifysdk.util.AndroidUtils;
import cn.jiguang.verifysdk.util.Logger;

import org.json.JSONObject;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Delegate behind the SDK's own one-tap login page (CT, CU, the CM channels without a carrier page
 * and the test page). It builds the page through LoginUIHelper from the launch intent (masked
 * number, operator, logo), asks the operator helper for the login token when the user taps login
 * with the privacy box ticked, and tears the page down once.
 */
public class CtLoginActivityDelegate extends LoginActivityDelegate implements View.OnClickListener, LoginTokenRequester, CompoundButton.OnCheckedChangeListener {

    /**
     * Set in handleCreate and cleared by the first dismissAuthPage, so finishPage followed by the
     * pause of the finishing activity tears down once, not twice.
     */
    private final AtomicBoolean pageShowing = new AtomicBoolean(false);
    LoginUIHelper loginUIHelper;
    Activity activity;
    private int orientation;
    /**
     * Kept current by onCheckedChanged and passed into each LoginUIHelper that initView builds, so
     * a rotation keeps the tick.
     */
    boolean privacyChecked;
    private boolean closeAnimEnabled = true;
    /**
     * Read from the "autoFinish" extra, true when absent; it only decides whether a reply of 0 or
     * 6000 finishes the page.
     */
    boolean autoFinish;
    private String operator;
    private String mobile;
    private String logo;
    AuthPageController operatorListener;

    @Override
    public void handleCreate(Activity activity, Bundle savedInstanceState) {
        this.activity = activity;
        Intent intent = activity.getIntent();
        autoFinish = intent.getBooleanExtra("autoFinish", true);
        operator = intent.getStringExtra("operator");
        mobile = intent.getStringExtra("mobile");
        logo = intent.getStringExtra("logo");
        orientation = activity.getResources().getConfiguration().orientation;
        // The starting tick comes from the config for the launch orientation; with privacyState
        // true, a login tap goes straight to performLogin.
        privacyChecked = AuthManager.getInstance().getUIConfig(orientation).privacyState();
        pageShowing.set(true);
        initView();
    }

    @Override
    public void handleRestart(Activity activity) {
        loginUIHelper.startVideo(activity);
    }

    @Override
    public void handlePause(Activity activity) {
        // Catches exits that skip finishPage, such as the finish() after a 0 or 6000 reply or
        // after a failed build; this path reports no 6002.
        if (activity.isFinishing()) {
            dismissAuthPage(closeAnimEnabled, null);
        }
    }

    @Override
    public void interceptConfigurationChanged(Activity activity, Configuration newConfig, ResultProvider provider) {
        // The provider runs on every change, but the page is rebuilt only when the orientation
        // really changed, e.g. portrait to landscape; the rebuild also picks the channel again,
        // recomputes closeAnimEnabled and calls onPageShown again.
        provider.provide();
        if (orientation != newConfig.orientation) {
            orientation = newConfig.orientation;
            initView();
        }
    }

    @Override
    public void interceptBackPressed(Activity activity, ResultProvider provider) {
        // The provider is not called here; back always closes through finishPage and so reports
        // 6002.
        finishPage(closeAnimEnabled, null);
    }

    /**
     * Builds the page for the current orientation; a page that can't be built reports 6003 and
     * closes.
     */
    private void initView() {
        // "testUi" and null both give a null channel and so UiTestAuthHelper; any other string is
        // looked up by name.
        String channel = "testUi".equals(operator) ? null : operator;
        operatorListener = channel == null ? UiTestAuthHelper.getInstance() : AuthHelperManager.getChannelByName(activity.getApplicationContext(), channel);
        // Operators not listed fall to OPERATOR_TEST_UI, e.g. "testUi" or null; "CM" gives
        // OPERATOR_CM and the channel named "CM".
        LoginUIHelper.Operator op = "CT".equals(operator) ? LoginUIHelper.Operator.OPERATOR_CT
                : "CU".equals(operator) ? LoginUIHelper.Operator.OPERATOR_CU
                : "CM".equals(operator) ? LoginUIHelper.Operator.OPERATOR_CM : LoginUIHelper.Operator.OPERATOR_TEST_UI;
        loginUIHelper = new LoginUIHelper(op, mobile, privacyChecked, orientation, false, this, this);
        closeAnimEnabled = loginUIHelper.getConfig() == null || loginUIHelper.getConfig().isNeedCloseAnim();
        loginUIHelper.setViewCallback(new CustomViewClickListener() {
            @Override
            public void onCustomViewClick(CustomViewInfo customViewInfo) {
                if (customViewInfo.callback != null) {
                    customViewInfo.callback.onClicked(activity, customViewInfo.view);
                }
                if (customViewInfo.finishFlag) {
                    finishPage(closeAnimEnabled, null);
                }
            }
        });
        // On failure the channel hears 6003 and the activity finishes; showLogo and the listener
        // registration are skipped.
        if (!loginUIHelper.initLoginView(activity)) {
            if (operatorListener != null) {
                operatorListener.notifyResult(6003);
            }
            activity.finish();
            return;
        }
        // Runs after initLoginView so that view 1003 exists to be found.
        showLogo();
        if (operatorListener != null) {
            // Registers this delegate with the channel until dismissAuthPage clears it again.
            operatorListener.setAuthListener(this);
            operatorListener.onPageShown();
        }
    }

    /**
     * The logo set by setLoginAuthLogo, a drawable name, replaces the page's logo (view 1003).
     */
    private void showLogo() {
        View logoView = activity.findViewById(1003);
        // A missing view, an empty name or a name with no drawable (id 0) leaves the built logo as
        // it is.
        if (logoView != null && !TextUtils.isEmpty(logo)) {
            int resId = AndroidUtils.getDrawableId(activity, logo);
            if (resId != 0) {
                logoView.setBackgroundResource(resId);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // 1001 is the close button and 1007 the login button; any other id falls to default and
        // does nothing.
        switch (v.getId()) {
            case 1001:
                finishPage(closeAnimEnabled, null);
                break;
            case 1007:
                if (privacyChecked) {
                    performLogin();
                    break;
                }
                JVerifyUIConfig config = loginUIHelper.getConfig();
                JVerifyLoginBtClickListener listener = config.getjVerifyLoginBtClickListener();
                // The host's listener is used only when it is set and the check dialog is off;
                // otherwise checkPrivacy handles the unticked tap. The listener's login() ticks
                // the helper's box first, then logs in.
                if (listener != null && !config.isEnablePrivacyCheckDialog()) {
                    listener.onClicked(activity.getApplicationContext(), activity, loginUIHelper.getPrivacyBeans(), new JVerifyLoginBtClickCallback() {
                        @Override
                        public void login() {
                            loginUIHelper.setPrivacyChecked(true);
                            performLogin();
                        }
                    });
                } else {
                    loginUIHelper.checkPrivacy(activity, false);
                }
                break;
            case 2003:
                // The privacy check dialog's login button ticks the box before it calls here.
                performLogin();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        privacyChecked = isChecked;
    }

    /**
     * Asks the operator helper for the login token; its result reaches the app through the call,
     * and the page only learns whether it went out.
     */
    private void performLogin() {
        // The loading view shown here is hidden by the reply on the UI thread, or by the catch if
        // the request throws.
        loginUIHelper.showLoading();
        AuthPageEventSender.sendPageEvent(8, "login button clicked.");
        VerifyListener pageListener = new VerifyListener() {
            @Override
            public void onResult(final int code, String content, String operator, JSONObject operatorReturn) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loginUIHelper.dismissLoading();
                        // Only codes 0 and 6000 can close the page, and only with autoFinish; any
                        // other code leaves it open with loading hidden.
                        if ((code == 0 || code == 6000) && autoFinish) {
                            activity.finish();
                        }
                    }
                });
            }
        };
        try {
            // Dispatch uses the raw operator string, so "testUi" or null goes to
            // UiTestAuthHelper's failure call.
            if ("CT".equals(operator)) {
                CtAuthHelper.getInstance(activity).requestToken(pageListener);
            } else if ("CU".equals(operator)) {
                CuAuthHelper.getInstance(activity).loginWithListener(pageListener);
            } else if ("CM".equals(operator)) {
                CmAuthHelper.getInstance(activity).requestToken(pageListener);
            } else {
                UiTestAuthHelper.getInstance().failWithListener(pageListener);
            }
        } catch (Throwable e) {
            // A throw is logged and hides loading; pageListener is not called, so the page stays
            // open.
            Logger.warn("CtLoginActivityDelegate", "login failed:" + e);
            loginUIHelper.dismissLoading();
        }
    }

    @Override
    public void dismissPage(boolean needCloseAnim, RequestCallback<String> callback) {
        // Same path as the close button, so a dismiss from outside also reports 6002.
        finishPage(needCloseAnim, callback);
    }

    /**
     * Reports 6002 to the channel, then finishes and tears down.
     */
    private void finishPage(boolean needCloseAnim, RequestCallback<String> callback) {
        if (operatorListener != null) {
            operatorListener.notifyResult(6002);
        }
        activity.finish();
        dismissAuthPage(needCloseAnim, callback);
    }

    private void dismissAuthPage(boolean needCloseAnim, RequestCallback<String> callback) {
        // Only the first caller gets past this; a later call, even one with a callback, does
        // nothing and that callback never hears back.
        if (pageShowing.getAndSet(false)) {
            loginUIHelper.stopVideo(activity);
            loginUIHelper.clearCustomViews();
            if (operatorListener != null) {
                operatorListener.onPageClosed();
                operatorListener.clearAuthListener();
            }
            JVerifyUIConfig config = loginUIHelper.getConfig();
            if (!needCloseAnim) {
                // overridePendingTransition(0, 0) drops the closing animation when needCloseAnim
                // is false.
                activity.overridePendingTransition(0, 0);
            }
            // Releases by the create time of the config this page used, or 0 when it had none.
            VerifyManager.getInstance().releaseUIConfigs(config == null ? 0L : config.getCreateTime());
            AuthPageEventSender.sendPageEvent(1, "login activity closed.");
            AuthPageEventSender.clearEventListener(true);
            // Clearing both flags lets another page or auth run start.
            LoginViewInspector.loginShowing.set(false);
            VerifyManager.getInstance().authRunning.set(false);
            if (callback != null) {
                callback.onResult(0, "dismiss finished.");
            }
        }
    }
}
