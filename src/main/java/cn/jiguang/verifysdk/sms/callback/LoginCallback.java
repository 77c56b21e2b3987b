package cn.jiguang.verifysdk.sms.callback;

/**
 * The three-argument form also carries a phone number. The two-argument form carries only a
 * status and a message.
 */
public interface LoginCallback {

    void onResult(int code, String msg, String phone);

    void onResult(int code, String msg);

}
