/*
 * Entry point for sending and checking SMS codes. initSdk sets up the JCore side once, and init
 * stores the application context and marks the manager ready. Only after both do sendSms and
 * checkCode start SmsTasks actions. sendSms goes through sendRequest and checkParams, which
 * answers the callback with an error code instead of starting a task. The lazily created singleton
 * shares the context, stored ids and flags with every caller.
 */
package cn.jiguang.verifysdk.sms2;

import android.content.Context;
import android.text.TextUtils;

import cn.jiguang.api.JCoreInterface;
import cn.jiguang.api.SdkType;
import cn.jiguang.verifysdk.api.RequestCallback;
import cn.jiguang.verifysdk.impl.JVerificationAction;
import cn.jiguang.verifysdk.sms.callback.LoginCallback;
import cn.jiguang.verifysdk.device.DeviceInfo;
import cn.jiguang.verifysdk.sms.SmsTasks;
import cn.jiguang.verifysdk.test.TestLog;
import cn.jiguang.verifysdk.util.AndroidUtils;
import cn.jiguang.verifysdk.util.Logger;

import java.util.concurrent.atomic.AtomicBoolean;

public class NetworkManager {

    /**
     * Set by setNetworkParams and read only by the sendSms overload that takes no ids. It stays
     * null until set.
     */
    private String templateId = null;
    private String signId = null;

    boolean fallback = false;

    /**
     * Static, so one value holds across the process. setTimeout replaces it with a clamped value,
     * and the default is 30000 ms.
     */
    public static long timeout = 30 * 1000L;
    private static NetworkManager instance;
    private Context context;
    private boolean initialized;
    /**
     * Separate from initialized: initSdk clears this flag, while only init sets initialized.
     * Calling initSdk alone therefore still leaves requests refused with 3001.
     */
    private boolean needsInit = true;

    public static NetworkManager getInstance() {
        if (instance == null) {
            instance = new NetworkManager();
        }
        return instance;
    }

    private NetworkManager() {
    }

    public AtomicBoolean busy = new AtomicBoolean(false);
    /**
     * Every request made here starts with seq 0 and retry 0, and the SmsCodeAction starts only
     * after the checks pass.
     */
    private void sendRequest(Context context, String phone, String templateId, String signId, int seq, int retry,
                             LoginCallback listener) {
        initSdk(context);
        if(!checkParams(phone,templateId , signId,listener)){
            return;
        }
        SmsTasks.SmsCodeAction smsCodeAction = new SmsTasks.SmsCodeAction(context, phone, templateId, signId,
                seq, retry,
                listener);
        smsCodeAction.start();

    }

    private boolean checkParams(String phone, String templateId, String signId,  LoginCallback listener) {
        // The order of checks matters: an uninitialized manager answers 3001 before the phone is
        // examined, and only then does an empty or null phone answer 3002.
        if (!initialized || this.context == null) {
            Logger.error("SMSSDK", "please init sdk");
            listener.onResult(3001, "没有初始化");
            return false;
        }
        if (TextUtils.isEmpty(phone)) {
            Logger.error("SMSSDK", "phone is null");
            listener.onResult(3002, "phone is null");
            return false;
        }
        if(listener == null){
            Logger.error("SMSSDK","smscodelistener is null");
            return false;
        }
        return true;
    }

    /**
     * 设置超时时间，不在 0 - 300秒之间时使用默认的30秒
     */
    public void setTimeout(long time) {
        timeout = clampTimeout(time);
    }

    public boolean checkSmsEnable(Context context) {
        boolean networkAvailable = AndroidUtils.isNetworkAvailable(context);
        Logger.verbose("SMSSDK", "checkSmsEnable:" + networkAvailable);
        return networkAvailable;
    }

    public void init(Context context) {

        if (initialized) {
            TestLog.logFatal(1007, "SMS已经初始化");
            return;
        }

        // A null context returns without setting initialized, so a later init with a real context
        // can still succeed.
        if (context == null) {
            Logger.error("SMSSDK", "context  == null ");
            return;
        }
        // The application context is kept instead of the caller's, and checkCode later uses this
        // stored one.
        this.context = context.getApplicationContext();

        DeviceInfo.getInstance().init(context);
        TestLog.logFatal(1008, "SMS初始化成功");
        initialized = true;
    }

    protected long clampTimeout(long time) {
        // Both limits fall outside the valid range: 0, -5 and 300000 all become 30000, while
        // 120000 is kept.
        if (time <= 0 || time >= 300 * 1000l) {
            return 30 * 1000l;
        } else {
            return time;
        }
    }

    public void sendSms(Context context, String phone, String templateId, String signId, RequestCallback<String> requestCallback) {
        initSdk(context);
        sendRequest(context, phone, templateId, signId, 0, 0, new LoginCallback() {

            @Override
            public void onResult(int code, String msg, String phone) {
                // The three-argument result is passed on as code 3000 with its message, whatever
                // code arrived, and the phone is dropped.
                if (requestCallback != null) {
                    requestCallback.onResult(3000, msg);
                }
            }

            @Override
            public void onResult(int code, String msg) {
                if (requestCallback != null) {
                    requestCallback.onResult(code, msg);
                }
            }
        });
    }

    public void sendSms(Context context, String phone, RequestCallback<String> requestCallback) {
        initSdk(context);
        // Uses the stored templateId and signId.
        sendRequest(context, phone, this.templateId, signId, 0, 0, new LoginCallback() {
            @Override
            public void onResult(int code, String msg, String phone) {
                // In this overload the three-argument result keeps its own code; only the phone is
                // dropped.
                if (requestCallback != null) {
                    requestCallback.onResult(code, msg);
                }
            }

            @Override
            public void onResult(int code, String msg) {
                if (requestCallback != null) {
                    requestCallback.onResult(code, msg);
                }
            }
        });
    }

    /**
     * Sets the template and signature ids that the SMS login page's code request uses.
     */
    public void setNetworkParams(String templateId, String signId) {
        this.templateId = templateId;
        this.signId = signId;
    }

    public void onCodeSent(String code, String msg) {

    }

    public void checkCode(String phone, String code, LoginCallback smscheckListener) {

        // Unlike sendRequest, a missing init or listener here only logs and returns, so the caller
        // receives no callback.
        if (!initialized || this.context == null) {
            Logger.wtf("SMSSDK", "please init SMSSDK");
            return;
        }
        if (smscheckListener == null) {
            Logger.wtf("SMSSDK", "smscheckListener is null");
            return;
        }
        SmsTasks.SmsCheckAction smsCheckAction = new SmsTasks.SmsCheckAction(this.context, phone, code,
                smscheckListener);
        smsCheckAction.start();
    }

    public void initSdk(Context context) {
        if (needsInit) {
            // The flag is cleared before the JCore calls, so setup runs at most once for the
            // singleton. The nested call from sendSms into sendRequest therefore does nothing.
            needsInit = false;
            JCoreInterface.putSingleExecutor("VERIFY");
            JCoreInterface.initAction(SdkType.JVERIFICATION.name(), JVerificationAction.class);
            JCoreInterface.init(context, true);
        }
    }


}
