package cn.jiguang.verifysdk.sms.callback;

/**
 * The three-argument form also carries a subid. The two-argument form carries only a status and a
 * message.
 */
public interface LoginCallback {

    void onResult(int flag, String msg, String subid);

    void onResult(int code, String msg);

}
