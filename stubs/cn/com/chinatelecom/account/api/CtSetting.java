/*
 * Stand-in for the CT carrier sign-in SDK: cn.com.chinatelecom.account.api.CtSetting, the time
 * limits of a request (milliseconds).
 */
package cn.com.chinatelecom.account.api;

/**
 * The stand-in CtAuth answers at once, so the limits are not used.
 */
public class CtSetting {
    public CtSetting(int connTimeout, int readTimeout, int totalTimeout) {
    }
}
