/*
 * Wraps android.util.Log for the SDK, writing active messages under one fixed tag with the sender
 * prefixed. The static enabled flag is shared by every caller and gates the lower-level paths. The
 * three-argument overloads forward to the WithThrowable methods, so each follows the same gating
 * as its target.
 */
package cn.jiguang.verifysdk.util;

import android.util.Log;

/**
 * warn and error always log. debug, info, debugWithThrowable and warnWithThrowable log only when
 * enabled is true. verbose, trace, fatal, wtf and their throwable forms discard every message.
 */
@SuppressWarnings("all")
public class Logger {

    /**
     * Starts false, so debug and info output is dropped until a caller sets it. It is read on
     * every call, so a change takes effect on the next message.
     */
    public static boolean enabled = false;

    private static boolean isLoggable(int level) {
        // Every level from DEBUG up passes, so the level checks below never suppress output. Only
        // enabled gates it.
        return level >= Log.DEBUG;
    }

    public static void verbose(String sender, String message) {
    }

    public static void debug(String sender, String message) {
        if (enabled) {
            if (isLoggable(Log.DEBUG)) {
                // All output uses one tag, with the sender in brackets. For example, "[HttpUtils]
                // msg".
                Log.d("JIGUANG-VERIFICATION", "[" + sender + "] " + message);
            }
        }
    }

    public static void trace(String sender, String message) {
    }

    public static void info(String sender, String message) {
        if (enabled) {
            if (isLoggable(Log.INFO)) {
                Log.i("JIGUANG-VERIFICATION", "[" + sender + "] " + message);
            }
        }
    }

    /**
     * HttpUtils reports its IOExceptions through fatal, so those messages never reach logcat.
     */
    public static void fatal(String sender, String message) {
    }

    public static void warn(String sender, String message) {
        if (isLoggable(Log.WARN)) {
            Log.w("JIGUANG-VERIFICATION", "[" + sender + "] " + message);
        }
    }

    public static void wtf(String sender, String message) {
    }

    public static void error(String sender, String message) {
        if (isLoggable(Log.ERROR)) {
            Log.e("JIGUANG-VERIFICATION", "[" + sender + "] " + message);
        }
    }

    /**
     * Log.d receives tr and prints its stack trace after the message.
     */
    public static void debugWithThrowable(String sender, String message, Throwable tr) {
        if (enabled) {
            if (isLoggable(Log.DEBUG)) {
                Log.d("JIGUANG-VERIFICATION", "[" + sender + "] " + message, tr);
            }
        }
    }

    public static void verboseWithThrowable(String sender, String message, Throwable tr) {
    }

    public static void warnWithThrowable(String sender, String message, Throwable tr) {
        if (enabled) {
            if (isLoggable(Log.WARN)) {
                Log.w("JIGUANG-VERIFICATION", "[" + sender + "] " + message, tr);
            }
        }
    }

    public static void traceWithThrowable(String sender, String message, Throwable tr) {
    }

    /**
     * Like two-argument error, this ignores enabled and always writes.
     */
    public static void errorWithThrowable(String sender, String message, Throwable tr) {
        if (isLoggable(Log.ERROR)) {
            Log.e("JIGUANG-VERIFICATION", "[" + sender + "] " + message, tr);
        }
    }

    public static void debug(String sender, String message, Throwable tr) {
        debugWithThrowable(sender, message, tr);
    }

    /**
     * The target has an empty body, so this overload also discards its message and throwable.
     */
    public static void trace(String sender, String message, Throwable tr) {
        traceWithThrowable(sender, message, tr);
    }

    /**
     * Unlike two-argument warn, this overload is silent while enabled is false, because
     * warnWithThrowable checks the flag.
     */
    public static void warn(String sender, String message, Throwable tr) {
        warnWithThrowable(sender, message, tr);
    }

    /**
     * This always logs, matching two-argument error.
     */
    public static void error(String sender, String message, Throwable tr) {
        errorWithThrowable(sender, message, tr);
    }
}
