/*
 * Static logging facade whose nine level methods all forward to one private print method with an
 * empty body, so every message is dropped.
 */
package cn.jiguang.verifysdk.test;

public class TestLog {

    // 日志输出已关闭，消息直接丢弃
    private static void print(final int level, final String TAG, final Object... obj) {
    }

    /**
     * The level argument need not match the method name. Level, TAG and the objects are passed
     * through unchanged and then ignored, so the only cost is building the varargs array and its
     * arguments.
     */
    public static void logWtf(final int level, final String TAG, final Object... obj) {
        print(level, TAG, obj);
    }

    public static void logTrace(final int level, final String TAG, final Object... obj) {
        print(level, TAG, obj);
    }

    public static void logError(final int level, final String TAG, final Object... obj) {
        print(level, TAG, obj);
    }

    public static void logWarn(final int level, final String TAG, final Object... obj) {
        print(level, TAG, obj);
    }

    public static void logNotice(final int level, final String TAG, final Object... obj) {
        print(level, TAG, obj);
    }

    public static void logDebug(final int level, final String TAG, final Object... obj) {
        print(level, TAG, obj);
    }

    public static void logFatal(final int level, final String TAG, final Object... obj) {
        print(level, TAG, obj);
    }

    public static void logInfo(final int level, final String TAG, final Object... obj) {
        print(level, TAG, obj);
    }

    public static void logVerbose(final int level, final String TAG, final Object... obj) {
        print(level, TAG, obj);
    }
}
