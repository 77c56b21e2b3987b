/*
 * Process-wide singleton that checks the inputs for an access-code request and then passes the
 * request to the object built by a.a. getInstance creates the one instance lazily. getAccessCode
 * runs a fixed chain of checks. Each failing check hands a message to the listener through c.a().a
 * and returns, so later checks don't run. Any Exception from the delegated call is reported the
 * same way.
 */
package com.unicom.xiaowo.verify;

import android.content.Context;
import android.text.TextUtils;

import com.unicom.xiaowo.verify.b.a;
import com.unicom.xiaowo.verify.b.c;
import com.unicom.xiaowo.verify.d.f;
import com.unicom.xiaowo.verify.d.h;

public class UniAuthHelper {
    private Context mContext;
    private a mAccountOpen;
    /**
     * Volatile so that a thread which sees a non-null reference outside the lock also sees a fully
     * constructed instance.
     */
    private static volatile UniAuthHelper s_instance = null;

    private UniAuthHelper(Context context) {
        // Keeps the application context rather than the given one, so the singleton does not hold
        // on to an activity passed in.
        mContext = context.getApplicationContext();
        mAccountOpen = a.a(context);
    }

    /**
     * 获取单例
     *
     * @param context 当前activity 或者 application 均可
     * @return UniAuthHelper 实例
     */
    public static UniAuthHelper getInstance(Context context) {
        // Double-checked locking. The unsynchronized check avoids locking once the instance
        // exists, and the second check inside the lock stops two racing threads from each building
        // one. The context from the first call is the one kept, and later contexts are ignored.
        if (s_instance == null) {
            synchronized (UniAuthHelper.class) {
                if (s_instance == null) {
                    s_instance = new UniAuthHelper(context);
                }
            }
        }
        return s_instance;
    }

    /**
     * 获取授权码
     *
     * @param appId    应用appId
     * @param appKey   应用appkey
     * @param listener 结果返回listener
     */
    public void getAccessCode(String appId, String appKey, ResultListener listener) {

        // Checked first because every later failure is reported through the listener. With no
        // listener the call goes to f.b and returns without any callback.
        if (listener == null) {
            f.b("parameter error !");
            return;
        }

        // The order of these checks decides which single message the caller gets when several
        // inputs are bad at once.
        if (!h.b(mContext)) {
            c.a().a("网络未连接", listener);
            return;
        }

        if (TextUtils.isEmpty(appId)) {
            c.a().a("appId不能为空", listener);
            return;
        }

        if (TextUtils.isEmpty(appKey)) {
            c.a().a("appSecret不能为空", listener);
            return;
        }

        if (!h.a(mContext,"android.permission.READ_PHONE_STATE")) {
            c.a().a("用户未授权READ_PHONE_STATE",listener);
            return;
        }

        // An Exception from the delegated call becomes a listener message instead of reaching the
        // caller; Errors are not caught here.
        try {
            mAccountOpen.a(mContext, appId, appKey, listener);
        } catch (Exception e) {
            c.a().a("sdk异常", listener);
        }
    }

}
