/*
 * Declares the abstract verification API a subclass must implement: setup and debug switches,
 * pre-login and token requests, SMS codes, and showing, styling and dismissing the login page.
 * Methods that take a listener or callback return void, so their results reach the caller only
 * through that object.
 */
package cn.jiguang.verifysdk.api;

import android.content.Context;
import android.os.Bundle;

import cn.jiguang.verifysdk.activity.LoginActivityDelegate;

import java.util.Map;
import java.util.Set;

/**
 * Entry points declared here are supplied by a subclass.
 */
public abstract class JVerificationInf {

    /**
     * 初始化失败code
     */
    public static final int CODE_INIT_FAILED = 2002;

    /**
     * 短信登录初始化失败错误码
     */
    public static final int SMSS_INIT_FAIL = 3001;

    public abstract boolean checkVerifyEnable(Context context);

    public abstract void setDebugMode(boolean enable);

    public abstract void preLogin(Context context, int timeout, PreLoginListener listener);

    public abstract void clearPreLoginCache();

    public abstract void init(Context context);

    public abstract void init(Context context, RequestCallback<String> callback);

    /**
     * The three init overloads add a callback and then a timeout; the bare form offers no
     * callback, leaving isInitSuccess as the way to query the outcome.
     */
    public abstract void init(Context context, int timeout, RequestCallback<String> listener);

    public abstract boolean isInitSuccess();

    public abstract void getToken(Context context, VerifyListener listener);

    /**
     * Same as the two-argument getToken plus an int timeOut, whose unit and range this declaration
     * does not fix.
     */
    public abstract void getToken(Context context, int timeOut, VerifyListener verifyListener);

    public abstract void getSmsCode(Context context, String phone, String tempId, String signId, RequestCallback<String> callback);

    @Deprecated
    public abstract void setLoginAuthLogo(String resources);

    @Deprecated
    public abstract void setLoginAuthLogo(String pkg, String id, String name);

    public abstract void loginAuth(Context context, VerifyListener listener);

    /**
     * Successive loginAuth overloads add a resetToNormal flag, a LoginSettings object, or the flag
     * together with an AuthPageEventListener.
     */
    public abstract void loginAuth(Context context, boolean resetToNormal, VerifyListener listener);

    public abstract void loginAuth(Context context, LoginSettings loginSettings, VerifyListener listener);

    public abstract void loginAuth(Context context, boolean resetToNormal, VerifyListener listener, AuthPageEventListener pageEventListener);

    public abstract void dismissLoginAuthActivity();

    public abstract void dismissLoginAuthActivity(boolean async, RequestCallback<String> callback);

    public abstract void setCustomUIWithConfig(JVerifyUIConfig uiConfig);

    /**
     * Takes a second config alongside the first, so two layouts can be styled; the one-argument
     * form supplies only one.
     */
    public abstract void setCustomUIWithConfig(JVerifyUIConfig uiConfig, JVerifyUIConfig landConfig);

    public abstract void setSmsIntervalTime(long time);

    public abstract void setCMDebug(boolean enable);

    /**
     * Since channels is a Set, duplicate channel names cannot be passed.
     */
    public abstract void setSDKLoaclChannel(Set<String> channels);

    /**
     * LoginAuthActivity asks for type 2 and OAuthActivity for type 3; the returned delegate
     * drives that activity's lifecycle.
     */
    public abstract LoginActivityDelegate getActivity(int type);

    /**
     * 设置 SDK api host
     *
     * @param hosts
     */
    public abstract void setHosts(String hosts);

    /**
     * Does nothing by default; it is the only method with a body, so subclasses need not override
     * it.
     */
    public void setTestObject(Map<String, Object> param) {

    }

    public abstract void setTest(Bundle bundle);

    public abstract void setControlWifiSwitch(boolean enable);
}
