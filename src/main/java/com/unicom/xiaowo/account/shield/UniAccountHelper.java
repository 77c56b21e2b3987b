/*
 * Provides one lazily created shared entry point that forwards SDK setup, login, mobile
 * authentication, log switching and network release to the object returned by b.a(), and returns
 * fixed version and terms strings. Results from b.a() arrive through callbacks that are passed on
 * unchanged to a ResultListener.
 */
package com.unicom.xiaowo.account.shield;

import android.content.Context;

import com.unicom.xiaowo.account.kernel.a;
import com.unicom.xiaowo.account.kernel.b;

/**
 * 联通SDK的门面类
 */
public class UniAccountHelper {

    /**
     * Volatile so threads skipping the lock see a fully built instance.
     */
    private static volatile UniAccountHelper s_instance = null;
    private boolean mInit = false;

    private UniAccountHelper() {
    }

    public static UniAccountHelper getInstance() {
        if (s_instance == null) {
            synchronized (UniAccountHelper.class) {
                // Rechecked under the lock because another thread may have created it while this
                // one waited.
                if (s_instance == null) {
                    s_instance = new UniAccountHelper();
                }
            }
        }

        return s_instance;
    }

    /**
     * 初始化 SDK
     */
    public boolean init(Context context, String appId, String appKey) {
        // Passes cacheCert as false, and returns true whatever happens.
        init(context, appId, appKey, false);
        return true;
    }

    public boolean init(Context context, String appId, String appKey, boolean cacheCert) {
        // Only the first call is forwarded, so a different appId or appKey passed later has no
        // effect.
        if (!mInit) {
            b.a().a(context, appId, appKey, false, cacheCert);
        }
        mInit = true;
        return mInit;
    }

    /**
     * 释放网络相关资源
     */
    public void releaseNetwork() {
        b.a().b();
    }

    public void login(int timeOut, final ResultListener listener) {
        // The listener receives the result string unchanged when b.a() calls back.
        b.a().a(timeOut, new a() {

            @Override
            public void a(String result) {
                listener.onResult(result);
            }
        });
    }

    public void mobileAuth(int timeOut, final ResultListener listener) {
        b.a().b(timeOut, new a() {
            @Override
            public void a(String result) {
                listener.onResult(result);
            }
        });
    }

    /**
     * 设置是否开启 SDK 日志
     */
    public void setLogEnable(boolean isEnable) {
        b.a().a(isEnable);
    }

    /**
     * 返回版本号
     */
    public String getSdkVersion() {
        return "5.2.6AR002B1025";
    }

    public String getUnicomProtocolLink() {
        return "https://opencloud.wostore.cn/authz/resource/html/disclaimer.html?fromsdk=true";
    }

    public String getUnicomProtocolTitle() {
        return "联通统一认证服务条款";
    }
}
