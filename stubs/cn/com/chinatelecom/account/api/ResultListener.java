/*
 * Stand-in for the CT carrier sign-in SDK: cn.com.chinatelecom.account.api.ResultListener, which
 * receives CtAuth's answers as JSON text.
 */
package cn.com.chinatelecom.account.api;

public interface ResultListener {
    void onResult(String result);
}
