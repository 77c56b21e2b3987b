/*
 * Works out the current carrier label and network type and caches the answer. getNetOperator first
 * reads gateway info from CmAuthHelper and maps its operatortype code to a label, falling back to
 * AndroidUtils when the label is UNKNOWN. getCachedNetOperator keeps that pair in operatorCache
 * until AndroidUtils reports a network change. Two static flags, set through the setters, decide
 * whether updateCacheListener registers the AndroidUtils network listener.
 */
package cn.jiguang.verifysdk.util;

import android.content.Context;

import cn.jiguang.verifysdk.config.ConfigCache;
import cn.jiguang.verifysdk.operator.CmAuthHelper;

import org.json.JSONObject;

public class OperatorUtils {
    private static boolean enableNetworkMonitoringOptimizer = true;
    private static boolean enableHuaweiNetworkMonitoring = false;
    /**
     * The last [label, network type] pair; it is package-visible and shared by all callers.
     */
    static String[] operatorCache;

    public static void updateCacheListener(final Context context) {
        try {
            Logger.debug("AndroidOperatorUtils", "forceAndWaiteMoblie: enableNetworkMonitoringOptimizer is " + enableNetworkMonitoringOptimizer + ", Huawei:" + enableHuaweiNetworkMonitoring);
            // Huawei devices are skipped unless enableHuaweiNetworkMonitoring is on; on other
            // devices only the general flag applies.
            if (AndroidUtils.isHuaweiDevice() && !enableHuaweiNetworkMonitoring) {
                Logger.verbose("AndroidOperatorUtils", "forceAndWaiteMoblie: huawei close this");
                return;
            }

            if (!enableNetworkMonitoringOptimizer) return;
            AndroidUtils.registerNetworkListener(context);
        } catch (Throwable throwable) {
            Logger.error("AndroidOperatorUtils", "updateCacheListener error:" + throwable);
        }
    }

    public static void setNetworkMonitoringOptimizer(boolean enable) {
        Logger.verbose("AndroidOperatorUtils", "enableNetworkMonitoringOptimizer:" + enable);
        enableNetworkMonitoringOptimizer = enable;
    }

    public static void setHuaweiNetworkMonitoring(boolean enable) {
        Logger.verbose("AndroidOperatorUtils", "enableHuaweiNetworkMonitoring:" + enable);
        enableHuaweiNetworkMonitoring = enable;
    }

    public static boolean isChinaMobile(Context context) {
        CmAuthHelper helper = CmAuthHelper.getInstance(context);
        if (helper != null) {
            JSONObject gatewayInfo = helper.getGatewayInfo(context);
            Logger.debug("AndroidOperatorUtils", "getOperatorFromCM :" + gatewayInfo);
            if (gatewayInfo != null) {
                // True only for operatortype 4, the code that getCmOperator labels CMHK; a missing
                // key gives an empty string and so false.
                return gatewayInfo.optString("operatortype").equals("4");
            }
        }
        return false;
    }
    
    private static String[] getCmOperator(Context context) {
        String operatorType = "0";
        String netWorkType = "0";
        try {
            CmAuthHelper helper = CmAuthHelper.getInstance(context);
            if (helper != null) {
                JSONObject gatewayInfo = helper.getGatewayInfo(context);
                Logger.debug("AndroidOperatorUtils", "getOperatorFromCM :" + gatewayInfo);
                if (gatewayInfo != null) {
                    operatorType = gatewayInfo.optString("operatortype");
                    // An empty networktype keeps the default 0, so the second entry parses as a
                    // number unless the gateway sends non-numeric text.
                    if (!gatewayInfo.optString("networktype").isEmpty()) {
                        netWorkType = gatewayInfo.optString("networktype");
                    }
                    // Example: operatortype 2 with networktype 1 returns {CU, 1}; any other code,
                    // including an empty one, gives UNKNOWN with the network type kept.
                    switch (operatorType) {
                        case "1":
                            return new String[]{"CM", netWorkType};
                        case "2":
                            return new String[]{"CU", netWorkType};
                        case "3":
                            return new String[]{"CT", netWorkType};
                        case "4":
                            return new String[]{"CMHK", netWorkType};
                        default:
                            return new String[]{"UNKNOWN", netWorkType};
                    }
                }
            }
        } catch (Throwable throwable) {
            Logger.error("AndroidOperatorUtils", "getOperatorFromCM error:" + throwable);
        }
        return  new String[]{"UNKNOWN", "0"};
    }

    public static String[] getNetOperator(Context context) {
        String netOperator = "UNKNOWN";
        int netWorkType = 0;
        String[] operatorValue;
        try {
            operatorValue = getCmOperator(context);
            netOperator = operatorValue[0];
            // A non-numeric type throws here; the catch then keeps the label already read, leaves
            // the type at 0 and skips the fallback.
            netWorkType = Integer.valueOf(operatorValue[1]);
            Logger.verbose("AndroidOperatorUtils", "[getOperatorFromCM] netOperator = " + netOperator + " netWorkType" + netWorkType);
            // The fallback applies only when the gateway gave no known code, and it replaces both
            // the label and the type.
            if ("UNKNOWN".equals(netOperator)) {
                netOperator = AndroidUtils.getNetworkOperator(context);
                netWorkType = AndroidUtils.getNetworkType(context);
                Logger.verbose("AndroidOperatorUtils", "[getOperatorFrom getNetOperatorReflex] netOperator = " + netOperator);
            }
        } catch (Throwable throwable) {
            Logger.error("AndroidOperatorUtils", "getNetOperator error:" + throwable);
        }

        return  new String[]{netOperator, Integer.toString(netWorkType)};
    }

    public static void clearOperatorInfo(Context context) {
        // Only the persisted copy is blanked; operatorCache in memory is left as it is until the
        // next refresh.
        ConfigCache.getInstance().saveOperatorCache(context,"");
    }

    public static String[] getCachedNetOperator(Context context) {
        // The || evaluates consumeNetworkChanged first, so it runs on every call; the array is
        // rebuilt when it returns true or when nothing is cached yet.
        if (AndroidUtils.consumeNetworkChanged() || operatorCache == null) {
            operatorCache = getNetOperator(context);
        }
        return operatorCache;
    }
}
