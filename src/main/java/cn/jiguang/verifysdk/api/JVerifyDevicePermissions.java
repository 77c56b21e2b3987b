package cn.jiguang.verifysdk.api;

/**
 * Device data the app lets the SDK read.
 */
public class JVerifyDevicePermissions {
    private static boolean iccidEnable = true;

    public static boolean isIccidEnable() {
        return iccidEnable;
    }
}
