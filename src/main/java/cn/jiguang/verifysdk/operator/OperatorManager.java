/*
 * Holds one process-wide OperatorManager that is built lazily by a factory, which setFactory must
 * install before the first getInstance call. Subclasses supply init and requestAuth, while
 * dispatchRequest hands a phone check to NetworkManager.
 */
package cn.jiguang.verifysdk.operator;

import android.content.Context;

import cn.jiguang.verifysdk.config.VerifyCall;
import cn.jiguang.verifysdk.sms2.NetworkManager;
import cn.jiguang.verifysdk.sms.callback.LoginCallback;

public abstract class OperatorManager implements AuthPageController {

    public static Context applicationContext;
    /**
     * volatile so that a thread reading this outside the lock in getInstance sees a fully built
     * instance published by another thread.
     */
    private static volatile OperatorManager instance;
    private static ManagerFactory factory;

    public static void setFactory(ManagerFactory factory) {
        OperatorManager.factory = factory;
    }

    public static OperatorManager getInstance(Context context) {
        if (instance == null) {
            synchronized (OperatorManager.class){
                if (instance == null) { //Double-Check locking 双重检验锁
                    // factory must already be set here, or this throws NullPointerException. Only
                    // the context from the first call reaches the factory; later callers' contexts
                    // are ignored.
                    instance = factory.create(context);
                }
            }
        }
        return instance;
    }

    public abstract void init(Context context, VerifyCall call);

    public abstract void requestAuth(String entry, String jToken, LoginCallback callback);

    public void dispatchRequest(String entry, String phone, LoginCallback loginCallback){
        NetworkManager.getInstance().checkCode(entry, phone, loginCallback);
    }

    public interface ManagerFactory {
        OperatorManager create(Context context);
    }

}
