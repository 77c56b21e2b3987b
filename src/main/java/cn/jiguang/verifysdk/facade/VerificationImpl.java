/*
 * Implements the public JVerificationInf entry points as a singleton with no fields of its own.
 * Every override except getActivity passes its arguments unchanged to one static method, mostly on
 * VerifyFacade, and returns that method's result. So any state, ordering rule or argument checking
 * lives in those callees, not here.
 */
package cn.jiguang.verifysdk.facade;

import android.content.Context;
import android.os.Bundle;

import java.util.Set;

import cn.jiguang.verifysdk.activity.CtLoginActivityDelegate;
import cn.jiguang.verifysdk.activity.LoginActivityDelegate;
import cn.jiguang.verifysdk.api.AuthPageEventListener;
import cn.jiguang.verifysdk.api.JVerificationInf;
import cn.jiguang.verifysdk.api.JVerifyUIConfig;
import cn.jiguang.verifysdk.api.LoginSettings;
import cn.jiguang.verifysdk.api.PreLoginListener;
import cn.jiguang.verifysdk.api.RequestCallback;
import cn.jiguang.verifysdk.api.VerifyListener;
import cn.jiguang.verifysdk.config.ConfigUrls;
import cn.jiguang.verifysdk.operator.AuthHelperManager;

/**
 * The one JVerificationInf: each entry point hands on to VerifyFacade or to the part that reads
 * the setting.
 */
public class VerificationImpl extends JVerificationInf {

    /**
     * Built eagerly during class initialisation, which the JVM runs once, so concurrent first
     * calls to getInstance all get this same object without locking.
     */
    private static final VerificationImpl INSTANCE = new VerificationImpl();

    public static VerificationImpl getInstance() {
        return INSTANCE;
    }

    @Override
    public boolean checkVerifyEnable(Context context) {
        return VerifyFacade.isVerifyEnabled(context);
    }

    @Override
    public void setDebugMode(boolean enable) {
        VerifyFacade.setDebugMode(enable);
    }

    @Override
    public void preLogin(Context context, int timeout, PreLoginListener listener) {
        VerifyFacade.preLogin(context, timeout, listener);
    }

    @Override
    public void clearPreLoginCache() {
        VerifyFacade.clearPreLoginCache();
    }

    @Override
    public void init(Context context) {
        VerifyFacade.init(context);
    }

    @Override
    public void init(Context context, RequestCallback<String> callback) {
        VerifyFacade.init(context, callback);
    }

    /**
     * Only this three-argument overload reaches VerifyFacade.initWithTimeout; the other two init
     * overloads both go to VerifyFacade.init.
     */
    @Override
    public void init(Context context, int timeout, RequestCallback<String> listener) {
        VerifyFacade.initWithTimeout(context, timeout, listener);
    }

    @Override
    public boolean isInitSuccess() {
        return VerifyFacade.isInitialized();
    }

    @Override
    public void getToken(Context context, VerifyListener listener) {
        VerifyFacade.verify(context, listener);
    }

    @Override
    public void getToken(Context context, int timeOut, VerifyListener verifyListener) {
        // The timeout is forwarded as given, with no range or sign check at this layer.
        VerifyFacade.verify(context, timeOut, verifyListener);
    }

    @Override
    public void getSmsCode(Context context, String phone, String tempId, String signId, RequestCallback<String> callback) {
        VerifyFacade.requestLogin(context, phone, tempId, signId, callback);
    }

    @Override
    public void setLoginAuthLogo(String resources) {
        // The single-string overload forwards to VerifyFacade.setAppId, while the three-string
        // overload below goes to setAppIdentity, so the two reach different callees.
        VerifyFacade.setAppId(resources);
    }

    @Override
    public void setLoginAuthLogo(String pkg, String id, String name) {
        VerifyFacade.setAppIdentity(pkg, id, name);
    }

    @Override
    public void loginAuth(Context context, VerifyListener listener) {
        VerifyFacade.login(context, listener);
    }

    @Override
    public void loginAuth(Context context, boolean isAutoFinish, VerifyListener listener) {
        VerifyFacade.login(context, isAutoFinish, listener);
    }

    @Override
    public void loginAuth(Context context, LoginSettings loginSettings, VerifyListener listener) {
        VerifyFacade.login(context, loginSettings, listener);
    }

    @Override
    public void loginAuth(Context context, boolean isAutoFinish, VerifyListener listener, AuthPageEventListener pageEventListener) {
        VerifyFacade.login(context, isAutoFinish, listener, pageEventListener);
    }

    @Override
    public void dismissLoginAuthActivity() {
        // Both dismiss overloads end in VerifyFacade.requestToken; this one passes no animation
        // flag or callback, leaving those choices to that method.
        VerifyFacade.requestToken();
    }

    @Override
    public void dismissLoginAuthActivity(boolean needCloseAnim, RequestCallback<String> callback) {
        VerifyFacade.requestToken(needCloseAnim, callback);
    }

    @Override
    public void setCustomUIWithConfig(JVerifyUIConfig uiConfig) {
        VerifyFacade.setUIConfig(uiConfig);
    }

    @Override
    public void setCustomUIWithConfig(JVerifyUIConfig uiConfig, JVerifyUIConfig landConfig) {
        VerifyFacade.setUIConfigs(uiConfig, landConfig);
    }

    @Override
    public void setSmsIntervalTime(long time) {
        // The long is handed to setTimeoutMillis unchanged, with no unit conversion here.
        VerifyFacade.setTimeoutMillis(time);
    }

    @Override
    public void setCMDebug(boolean enable) {
        // Forwards to setWifiSwitchControl, a different callee from the setControlWifiSwitch used
        // by setControlWifiSwitch below.
        VerifyFacade.setWifiSwitchControl(enable);
    }

    @Override
    public void setSDKLoaclChannel(Set<String> channels) {
        // The caller's set is passed on as is; null or empty sets are not checked at this layer.
        AuthHelperManager.setLocalChannels(channels);
    }

    /**
     * The CM auth screens of 001_com (types 2 and 3) show the SDK's own one-tap page.
     */
    @Override
    public LoginActivityDelegate getActivity(int type) {
        // The type argument is not read, and each call constructs a fresh delegate, so two calls
        // never share one instance.
        return new CtLoginActivityDelegate();
    }

    @Override
    public void setHosts(String hosts) {
        // The host string goes to ConfigUrls without parsing or validation here.
        ConfigUrls.setHost(hosts);
    }

    @Override
    public void setTest(Bundle bundle) {
        // The Bundle goes straight to VerifyFacade.handleState; a null bundle is not checked at
        // this layer.
        VerifyFacade.handleState(bundle);
    }

    @Override
    public void setControlWifiSwitch(boolean enable) {
        VerifyFacade.setControlWifiSwitch(enable);
    }
}
