package cn.jiguang.verifysdk.util;

/**
 * The SDK's version and build id, logged at init and given to the platform library.
 */
public class SdkVersion {
    public static final String VERSION = "3.4.8";
    public static final String BUILD_PREFIX = "build-";
    public static final String BUILD_ID = "1";
}
