/*
 * Stand-in for the CT carrier sign-in SDK: cn.com.chinatelecom.account.api.TraceLogger, the log
 * sink an app gives to CtAuth.init.
 */
package cn.com.chinatelecom.account.api;

public interface TraceLogger {
    void info(String tag, String msg);

    void debug(String tag, String msg);

    void warn(String tag, String msg, Throwable e);
}
