package cn.jiguang.verifysdk.api;

/**
 * Result of the SMS login: the code, the message and the phone number that logged in.
 */
public interface SmsListener {
    void onResult(int code, String content, String phone);
}
