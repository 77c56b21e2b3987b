/*
 * Drives a test login page. startTestLogin stores the call and the application context, waits one
 * second on a new thread, then fills the call with fixed test values and starts CtLoginActivity
 * with matching extras. As an AuthPageController it holds the page's LoginTokenRequester through a
 * weak reference, sets the call's auth state when the page is shown, and drops both the call and
 * the listener when the page closes.
 */
package cn.jiguang.verifysdk.facade;

import android.content.Context;
import android.content.Intent;

import cn.jiguang.verifysdk.CtLoginActivity;
import cn.jiguang.verifysdk.LoginTokenRequester;
import cn.jiguang.verifysdk.api.RequestCallback;
import cn.jiguang.verifysdk.api.VerifyListener;
import cn.jiguang.verifysdk.config.VerifyCall;
import cn.jiguang.verifysdk.operator.AuthPageController;
import cn.jiguang.verifysdk.util.Logger;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

public class UiTestAuthHelper implements AuthPageController {
    private Context appContext;
    /**
     * A weak reference, so holding the listener does not keep the page's requester from being
     * collected.
     */
    private WeakReference<LoginTokenRequester> mCallbackRef;
    private VerifyCall request;

    private UiTestAuthHelper() {
    }

    private static final class Holder {
        /**
         * Built once, when getInstance first loads Holder, through class initialization.
         */
        private static final UiTestAuthHelper INSTANCE = new UiTestAuthHelper();
    }

    public static UiTestAuthHelper getInstance() {
        return Holder.INSTANCE;
    }

    private void startTestActivity() {
        try {
            // These fixed values overwrite appId and phone on the held call before the page
            // starts.
            this.request.appId = "testUi";
            this.request.phone = "188****8888";
            Intent intent = new Intent();
            intent.setClass(this.appContext, CtLoginActivity.class);
            // Intent.FLAG_ACTIVITY_NEW_TASK is needed because the activity is
            // started from the application context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("mobile", "188****8888");
            intent.putExtra("operator", "testUi");
            intent.putExtra("appId", "testUi");
            intent.putExtra("appSecret", "testUi");
            // request.autoCheck decides whether the test page closes by itself.
            intent.putExtra("autoFinish", this.request.autoCheck);
            this.appContext.startActivity(intent);
        } catch (Throwable e) {
            Logger.error("UiTestAuthHelper", "startLoginActivity failed:" + e);
        }
    }

    /**
     * request is a single field, so each call replaces the one stored before.
     */
    public void startTestLogin(Context context, VerifyCall dataHolder) {
        this.appContext = context.getApplicationContext();
        this.request = dataHolder;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    TimeUnit.SECONDS.sleep(1L);
                } catch (InterruptedException e) {
                    // An interrupt only ends the wait early; the activity is still started.
                    e.printStackTrace();
                }
                UiTestAuthHelper.this.startTestActivity();
            }
        }, "UiTestAuthHelper").start();
    }

    @Override
    public void clearPreLoginCache() {
    }

    @Override
    public void notifyResult(int theme) {
    }

    @Override
    public void requestToken(boolean needCloseAnim, RequestCallback<String> requestCallback) {
        // The listener is used once: clearAuthListener drops the reference afterwards, so later calls do
        // nothing until setAuthListener is called again.
        WeakReference<LoginTokenRequester> weakReference = this.mCallbackRef;
        if (weakReference != null && weakReference.get() != null) {
            this.mCallbackRef.get().dismissPage(needCloseAnim, requestCallback);
            clearAuthListener();
        }
    }

    @Override
    public void setAuthListener(LoginTokenRequester loginTokenRequester) {
        this.mCallbackRef = new WeakReference<>(loginTokenRequester);
    }

    @Override
    public void clearAuthListener() {
        WeakReference<LoginTokenRequester> weakReference = this.mCallbackRef;
        if (weakReference != null) {
            weakReference.clear();
            this.mCallbackRef = null;
        }
    }

    @Override
    public void onPageShown() {
        VerifyCall dataHolder = this.request;
        if (dataHolder != null) {
            // Showing the page moves the held call to auth state 1; nothing happens if no call is
            // held.
            dataHolder.setAuthState(1);
        }
    }

    @Override
    public void onPageClosed() {
        if (this.request != null) {
            this.request = null;
        }
        // Both the call and the listener are dropped, so a later requestToken does nothing.
        this.mCallbackRef = null;
    }

    @Override
    public void onLoginClick() {
    }

    public void failWithListener(VerifyListener verifyListener) {
        // request must be set, or this throws NullPointerException. The listener then gets code 0
        // with empty strings and a null object.
        this.request.sendMessage(6001);
        if (verifyListener != null) {
            verifyListener.onResult(0, "", "", null);
        }
    }
}
