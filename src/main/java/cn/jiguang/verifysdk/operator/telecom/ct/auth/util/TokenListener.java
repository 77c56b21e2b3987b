package cn.jiguang.verifysdk.operator.telecom.ct.auth.util;

/**
 * Result of one CT token request (CtAuthManager.start).
 */
public interface TokenListener {

    /**
     * The server answered with result 0.
     */
    void onSuccess(int result, String token, String msg, String operator);

    /**
     * No token: network failure, HTTP status or the server's result code, with its text.
     */
    void onFail(int code, String msg);
}
