/*
 * Static helpers that probe network, SIM and mobile-data state, read the app's signature and
 * process name, look up resources and scaled images, and configure WebViews. Network-class
 * detection is a cascade: getDefaultDataPhoneId supplies the default data slot, getSubId and
 * getNetworkClassFromProp consume it, and each stage falls back to the next when it yields class
 * 0. Many probes call hidden platform methods by reflection and catch Throwable, so failures
 * surface as sentinel results (-1, 0, null, "" or a default chosen by the strict flag) rather than
 * exceptions. Two package-level flags, set by the callback that registerNetworkListener installs,
 * are read and reset through consumeNetworkChanged.
 */
package cn.jiguang.verifysdk.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;

import cn.jiguang.api.JCoreManager;
import cn.jiguang.api.SdkType;
import cn.jiguang.internal.JConstants;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AndroidUtils {

    /**
     * Byte arrays that fixFileAccess turns into a class name and a method name through
     * XorCipher.xorToString before calling that method reflectively.
     */
    private static final byte[] encodedClassName = {105, 120, 117, 66, 79, 112, 108, 56, 102, 85, 66,
            114, 97, 98, 63, 103, 69, 123, 91, 115, 101, 68, 73, 119, 111, 101};
    private static final byte[] encodedMethodName = {83, 124, 124, 87, 125, 92, 79, 110,
            78, 127, 125, 85, 97, 122, 107, 115, 98, 67};
    /**
     * Cleared only by consumeNetworkChanged, which reads it and resets it to false in one call.
     */
    static boolean networkChanged = false;// 由netCallback监听网络切换 修改为true的标记
    /**
     * Set together with networkChanged by the listener callbacks; nothing in this class resets it.
     */
    static boolean networkDirty = false;// 标记网络是否发生变化

    /**
     * 兼容处理 getPackageInfo
     */
    public static PackageInfo getPackageInfo(Context context, String packageName, int flag) {
        PackageInfo packageInfo = null;
        try {
            // Invalid arguments return null without touching the package manager, so callers must
            // handle a null PackageInfo in the same way as a lookup failure.
            if (context == null || TextUtils.isEmpty(packageName) || flag < 0) {
                Logger.verbose("AndroidUtils", "get p info failed, because param is illegal");
                return packageInfo;
            }
            // The lookup is delegated to JCoreManager.onEvent when SDK_VERSION_INT is at least
            // 332; any result that is not a PackageInfo leaves null, the same outcome as the
            // direct PackageManager path failing.
            if (JConstants.SDK_VERSION_INT >= 332) {
                Object result = JCoreManager.onEvent(context, SdkType.JVERIFICATION.name(), 99,
                        null, null, new Object[]{packageName, flag});
                if (result instanceof PackageInfo) {
                    packageInfo = (PackageInfo) result;
                }
            } else {
                packageInfo = context.getPackageManager().getPackageInfo(packageName, flag);
            }
        } catch (Throwable e) {
            Logger.fatal("AndroidUtils", "get p info failed, error: " + e.getMessage());
        }
        return packageInfo;
    }

    /**
     * Reports connectivity when either the legacy active NetworkInfo says connected or
     * isNetworkValidated finds the INTERNET capability; any exception yields false.
     */
    public static boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            String permission = "android.permission.ACCESS_NETWORK_STATE";
            // A missing ACCESS_NETWORK_STATE permission is only logged; the query still runs, and
            // if it throws, the catch below turns that into false.
            if (!hasPermission(context, permission)) {
                Logger.fatal("AndroidUtils", "Please add permission " + permission + " in AndroidManifest.xml");
            }
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            boolean connected = networkInfo != null && networkInfo.isConnected();
            boolean validated = isNetworkValidated(context);
            // OR of the two checks, so one positive source is enough: a network that has INTERNET
            // capability but reports not connected still counts as available.
            return connected || validated;
        } catch (Throwable ignored) {
        }
        return false;
    }

    /**
     * Looks up the active Network and reports whether its capabilities include
     * NET_CAPABILITY_INTERNET; false when there is no active network, no capabilities, or an
     * exception.
     */
    public static boolean isNetworkValidated(Context context) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            int osVersionInt = android.os.Build.VERSION.SDK_INT;
            Network network = null;
            // getActiveNetwork exists only from API 23, so on older releases network stays null
            // and the method returns false at the next check.
            if (osVersionInt >= Build.VERSION_CODES.M) {
                network = connectivityManager.getActiveNetwork();
            }
            if (network == null) {
                return false;
            }
            if (osVersionInt < Build.VERSION_CODES.LOLLIPOP) {
                return false;
            }
            // getNetworkCapabilities can return null for a network that has just disappeared,
            // which is handled as false.
            NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(network);
            if (networkCapabilities != null) {
                return networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            }
            return false;
        } catch (Throwable e) {
        }
        return false;
    }

    public static boolean isVpnConnected(Context context) {
        return false;
    }

    /**
     * Maps an MCC+MNC operator string to a two-letter code by prefix: "46011" gives "CT" and
     * "46001" gives "CU". Because matching uses startsWith on five characters, a six-digit string
     * such as "460011" also yields "CU". Null or empty input gives null.
     */
    private static String mapOperatorCode(String networkOperator) {
        if (TextUtils.isEmpty(networkOperator)) {
            return null;
        }
        // 移动
        if (networkOperator.startsWith("46000") ||
                networkOperator.startsWith("46002") ||
                networkOperator.startsWith("46007") ||
                networkOperator.startsWith("46008") ||
                networkOperator.startsWith("46004") ||
                networkOperator.startsWith("46013")) {
            return "CM";
        }
        // 联通
        if (networkOperator.startsWith("46001") ||
                networkOperator.startsWith("46006") ||
                networkOperator.startsWith("46009") ||
                networkOperator.startsWith("46010")) {
            return "CU";
        }
        // 电信
        if (networkOperator.startsWith("46003") ||
                networkOperator.startsWith("46005") ||
                networkOperator.startsWith("46011") ||
                networkOperator.startsWith("46012")) {
            return "CT";
        }
        // Strings that match no listed prefix are returned unchanged, so callers can get either a
        // two-letter code or the raw numeric operator.
        return networkOperator;
    }

    /**
     * Passes null as the fallback to getNetworkOperatorReflex, so when no operator can be read,
     * mapOperatorCode receives null and this returns null.
     */
    public static String getNetworkOperator(Context context) {
        String operatorCode = null;
        try {
            operatorCode = getNetworkOperatorReflex(context, null);
        } catch (Throwable t) {
            Logger.error("AndroidUtils", "getNetOperatorReflex error:" + t);
        }
        return mapOperatorCode(operatorCode);
    }

    /**
     * Three-step lookup: first the hidden getNetworkOperatorForPhone for the default data slot,
     * then the public getNetworkOperator of the default TelephonyManager, and finally the caller's
     * mnc argument when both produce an empty string. Each step catches its own failures so the
     * next one still runs.
     */
    public static String getNetworkOperatorReflex(Context context, String mnc) {
        String simOperator = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Passing false skips the getDefaultDataSubscriptionInfo attempt and asks only
            // getDefaultDataPhoneId for the slot.
            int slotId = getDefaultDataPhoneId(context, false);
            // A slot of -1 (INVALID_SIM_SLOT_INDEX), which is also what getDefaultDataPhoneId
            // returns below API 22, skips the per-slot reflection entirely.
            if (tm != null && slotId != SubscriptionManager.INVALID_SIM_SLOT_INDEX) {
                Class<?> aClass = Class.forName("android.telephony.TelephonyManager");
                Method getNetworkOperator = aClass.getDeclaredMethod("getNetworkOperatorForPhone", int.class);
                getNetworkOperator.setAccessible(true);
                simOperator = (String) getNetworkOperator.invoke(tm, slotId);
                Logger.verbose("AndroidUtils", "getNetworkOperatorForPhone :" + simOperator);
            }
        } catch (Throwable e) {
            Logger.error("AndroidUtils", "getNetworkOperatorForPhone error:" + e);
        }

        if (TextUtils.isEmpty(simOperator)) {
            try {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (tm != null) {
                    simOperator = tm.getNetworkOperator();
                    Logger.verbose("AndroidUtils", "getNetworkOperator :" + simOperator);
                }
            } catch (Throwable e) {
            }
        }

        if (TextUtils.isEmpty(simOperator)) {
            return mnc;
        }

        return simOperator;
    }

    /**
     * Classifies only the current active network through the legacy NetworkInfo type; no active
     * network or any exception gives false.
     */
    public static boolean isMobileNetwork(Context context) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            if (info == null) {
                return false;
            }
            int netType = info.getType();
            if (netType == ConnectivityManager.TYPE_MOBILE) {
                return true;
            }
        } catch (Throwable e) {
            Logger.error("AndroidUtils", "isMobileNetwork error:" + e);
        }
        return false;
    }

    /**
     * Same approach as isMobileNetwork but matches TYPE_WIFI; both return false when there is no
     * active network.
     */
    public static boolean isWifiNetwork(Context context) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            if (info == null) {
                return false;
            }
            int netType = info.getType();
            if (netType == ConnectivityManager.TYPE_WIFI) {
                return true;
            }
        } catch (Throwable e) {
            Logger.error("AndroidUtils", "isWifiNetwork error:" + e);
        }
        return false;
    }

    /**
     * Builds uppercase hex pairs separated by colons. Integer.toHexString sign-extends negative
     * bytes, so the last two characters are kept, and single digits are zero-padded: {5, -128}
     * gives "05" and "ffffff80" → "80", so the result is "05:80".
     */
    private static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        String sTemp;
        for (int i = 0; i < bytes.length; i++) {
            sTemp = Integer.toHexString(bytes[i]);
            int len = sTemp.length();
            if (len == 1) {
                sTemp = "0" + sTemp;
            }
            if (len > 2) {
                sTemp = sTemp.substring(len - 2, len);
            }
            sb.append(sTemp.toUpperCase());
            if (i < bytes.length - 1) {
                sb.append(':');
            }
        }
        return sb.toString();
    }

    /**
     * Computes the MD5 of the first signing certificate and formats it as 32 lowercase hex
     * characters with no separators. A null PackageInfo or empty signatures array throws inside
     * the try, so any failure returns "".
     */
    public static String getAppSignatureMd5(Context context) {
        String sign = "";
        try {
            PackageInfo info = getPackageInfo(context, context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signs = info.signatures;
            Signature sig = signs[0];

            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(sig.toByteArray());
            byte[] bytes = md.digest();
            sign = bytesToHex(bytes).replace(":", "").toLowerCase();
        } catch (Throwable e) {
            Logger.error("AndroidUtils", "get App Sign error :" + e);
        }
        return sign;
    }

    /**
     * Returns the String result of the JCoreManager.onEvent call, or "" when the result is null or
     * of another type.
     */
    public static String getJCoreString(Context context) {
        Object object = JCoreManager.onEvent(context, null, 7, null, null, new Object[0]);
        if (object instanceof String) {
            return (String) object;
        }
        return "";
    }

    /**
     * Combines the hidden getMobileDataEnabled reading with isMobileDataEnabledReflex by OR. In
     * strict mode it also ANDs in the settings check: legacy false, reflex true and mobile_data 0
     * give false. On an exception the result is !strict, so lenient callers assume data is on and
     * strict callers assume it is off.
     */
    public static boolean isMobileDataEnabled(Context context, boolean strict) {
        try {
            ConnectivityManager connectivityManager =
                    (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            boolean isDataEnabledLegacy = false;
            Method getMobileDataEnabledMethod = ConnectivityManager.class.getDeclaredMethod("getMobileDataEnabled");
            getMobileDataEnabledMethod.setAccessible(true);
            isDataEnabledLegacy = (boolean) getMobileDataEnabledMethod.invoke(connectivityManager);
            boolean isDataEnabledNew = isMobileDataEnabledReflex(connectivityManager, context, strict);
            boolean isDataEnabled = isDataEnabledLegacy || isDataEnabledNew;
            Logger.trace("AndroidUtils", "is mobile data enabled . = " + isDataEnabledLegacy + " isDataEnabledNew=" + isDataEnabledNew);
            if (strict) {
                boolean isDataEnabledStrict = isMobileDataEnabledStrict(context, strict);
                isDataEnabled = isDataEnabled && isDataEnabledStrict;
            }
            return isDataEnabled;
        } catch (Throwable e) {
            Logger.errorWithThrowable("AndroidUtils", "isMobileEnableReflex " + e.getMessage(), e);
        }
        return !strict;
    }

    /**
     * The result is only the hidden getMobileDataEnabled value. The per-subscription isDataEnabled
     * read on API 26+ is logged and does not change the return value. Only Exception is caught
     * here, so an Error reaches the Throwable catch in isMobileDataEnabled.
     */
    private static boolean isMobileDataEnabledReflex(ConnectivityManager connectivityManager, Context context, boolean strict) {
        boolean isMobileDataEnabledReflex = false;
        try {
            Method getMobileDataEnabled = ConnectivityManager.class.getDeclaredMethod("getMobileDataEnabled");
            getMobileDataEnabled.setAccessible(true);
            boolean isDataEnabled = (boolean) getMobileDataEnabled.invoke(connectivityManager);
            isMobileDataEnabledReflex = isDataEnabled;

            Logger.trace("AndroidUtils", "TelephonyUtils data is on ---------" + isMobileDataEnabledReflex);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (telephonyManager != null) {
                    // Scopes the TelephonyManager to the default subscription so isDataEnabled
                    // refers to that SIM rather than the device default.
                    int defaultSubscriptionId = SubscriptionManager.getDefaultSubscriptionId();
                    telephonyManager = telephonyManager.createForSubscriptionId(defaultSubscriptionId);
                    boolean defaultData = telephonyManager.isDataEnabled();
                    if (defaultData) {
                        Logger.trace("AndroidUtils", "networkTypeByAPI 1");
                    } else {
                        Logger.trace("AndroidUtils", "networkTypeByAPI 0");
                    }
                }
            } else {
                Logger.trace("AndroidUtils", "networkTypeByAPI -1");
            }
        } catch (Exception e) {
            Logger.error("AndroidUtils", "TelephonyUtils isMobileEnabled ----反射出错-----");
            return !strict;
        }
        return isMobileDataEnabledReflex;
    }

    /**
     * SIM卡就绪时按系统设置 mobile_data 判断数据开关，无法判断时视为开启
     */
    private static boolean isMobileDataEnabledStrict(Context context, boolean strict) {
        // Starts as true, so an absent TelephonyManager or a SIM that is not READY counts as
        // enabled. Only a ready SIM consults the setting, where a missing key reads as 0 and
        // therefore as off.
        boolean isDataOn = true;
        int secureSettingIsDataOn = 0;
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                int simState = telephonyManager.getSimState();
                if (simState == TelephonyManager.SIM_STATE_READY) {
                    // The mobile_data setting is read from Settings.Global on API 17 and later and
                    // from Settings.Secure before that.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        secureSettingIsDataOn = Settings.Global.getInt(context.getContentResolver(),
                                "mobile_data", 0);
                    } else {
                        secureSettingIsDataOn = Settings.Secure.getInt(context.getContentResolver(),
                                "mobile_data", 0);
                    }
                    isDataOn = (secureSettingIsDataOn == 1) ;
                }
            }
        } catch (Throwable e) {
            Logger.errorWithThrowable("AndroidUtils", "isMobileDataEnabledStrict error . " + e, e);
            return !strict;
        }
        Logger.info("AndroidUtils", " is mobile data enabled strict = " + isDataOn);
        return isDataOn;
    }

    /**
     * 获取默认卡的网络类型
     *
     */
    public static int getNetworkType(Context context) {
        // Returns a generation class: 2, 3, 4 or 5, or 0 when unknown. For example, if the
        // permission is granted and the modem reports LTE, stage one returns 4. If stage one
        // yields 0 and the properties read "NR" for slot 0, stage two returns 5. Otherwise the
        // TelephonyManager fallback decides, and any exception gives 0.
        int networkClass = 0;
        int networkType = -1;
        try {
            // 1.优先按默认数据卡获取网络类型 2 其次读取系统属性 3 最终降级到TelephonyManager
            int slotId = -1;
            // API 30 and later checks READ_PHONE_NUMBERS, earlier releases READ_PHONE_STATE. The
            // same flag decides whether the slot lookup may try getDefaultDataSubscriptionInfo.
            boolean isHasPhonePermission = hasPermission(context, Build.VERSION.SDK_INT >= 30 ? "android.permission.READ_PHONE_NUMBERS" : "android.permission.READ_PHONE_STATE");
            slotId = getDefaultDataPhoneId(context,isHasPhonePermission);
            if (isHasPhonePermission) {
                int subId = getSubId(context, slotId);
                // The subscription id only gates the call; the type itself comes from the default
                // TelephonyManager's getNetworkType.
                networkType = getNetworkTypeBySlot(context, subId);
                networkClass = getNetworkClass(networkType);
                Logger.debug("AndroidUtils", "[getNetworkType] 1 . networkType:" + networkType + " networkClass:" + networkClass + "slotID:" + slotId);
            }
            // The property stage needs a valid slot index because it selects the slot's entry from
            // a comma-separated list.
            if (networkClass == 0 && slotId >= 0) { // 第二种降级方案
                networkClass = getNetworkClassFromProp(context, slotId);
                Logger.debug("AndroidUtils", "[getNetworkType] 2 .  networkType:" + networkType + " networkClass:" + networkClass);
            }
            if (networkClass != 0) { // 当有任一方式获取有效网络类型时，直接返回
                return networkClass;
            }
            // 第三种降级方案
            networkType = getNetworkTypeFallback(context);
            networkClass = getNetworkClass(networkType);
            Logger.debug("AndroidUtils", "[getNetworkType] 3 .  networkType:" + networkType + " networkClass:" + networkClass);
            return networkClass;
        } catch (Throwable e) {
            Logger.errorWithThrowable("AndroidUtils", "[getNetworkType] error . " + e.getMessage(), e);
        }
        return 0;
    }

    /**
     * Joins the gsm.network.type and gsm.network.type.2 properties with a comma, splits the result
     * and takes the entry at slotID. For example, "LTE,NR" with slot 1 gives "NR" → 5. An empty
     * property, or a slot beyond the list, leaves the name null and yields 0.
     */
    private static int getNetworkClassFromProp(Context context, int slotID) {
        if (slotID < 0) {
            return 0;
        }
        try {
            String netWorkType = getSystemProperty(context, "gsm.network.type");
            String netWorkType2 = getSystemProperty(context, "gsm.network.type.2");
            if (!TextUtils.isEmpty(netWorkType2)) {
                netWorkType = netWorkType + "," + netWorkType2;
            }
            Logger.debug("AndroidUtils", "[getNetworkClassFromProp] gsm network type. " + netWorkType + " slot id = " + slotID);
            String[] types = null;
            if (!TextUtils.isEmpty(netWorkType)) {
                types = netWorkType.split(",");
            }

            String networkName = null;
            if (types != null && types.length > slotID) {
                networkName = types[slotID];
            }
            return getNetworkClassByName(networkName);
        } catch (Throwable e) {
            Logger.errorWithThrowable("AndroidUtils", "[getNetworkClassFromProp] error . " + e.getMessage(), e);
        }
        return 0;
    }

    /**
     * Returns -1 when subID is -1 or the read fails; otherwise the raw TelephonyManager network
     * type constant for getNetworkClass.
     */
    private static int getNetworkTypeBySlot(Context context, int subID) {
        int networkType = -1;
        if (subID != SubscriptionManager.INVALID_SIM_SLOT_INDEX) {
            try {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                networkType = telephonyManager.getNetworkType();
            } catch (Throwable t) {
                Logger.error("AndroidUtils", "getNetOperatorReflex error:" + t);
            }
        }
        return networkType;
    }

    /**
     * Asks PackageManager about this app's own package; any failure is treated as not granted.
     */
    public static boolean hasPermission(Context context, String permissionString) {
        boolean has = false;
        try {
            has = context.getPackageManager().checkPermission(permissionString, context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
        } catch (Throwable e) {
            Logger.debugWithThrowable("AndroidUtils", "hasPermission " + permissionString + " error :", e);
        }
        return has;
    }

    /**
     * Returns -1 without ACCESS_NETWORK_STATE. An UNKNOWN voice-side type is retried with
     * getDataNetworkType on API 24+, which can report the data bearer separately.
     */
    private static int getNetworkTypeFallback(Context context) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (context.getPackageManager().checkPermission(android.Manifest.permission.ACCESS_NETWORK_STATE, context.getPackageName()) != PackageManager.PERMISSION_GRANTED) {
                return -1;
            }
            int networkType = telephonyManager.getNetworkType();
            Logger.debug("AndroidUtils", "get getNetworkType 1:" + networkType);
            if (networkType == TelephonyManager.NETWORK_TYPE_UNKNOWN && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                networkType = telephonyManager.getDataNetworkType();
            }
            Logger.debug("AndroidUtils", "get getNetworkType 2:" + networkType);
            return networkType;
        } catch (Throwable t) {
            Logger.error("AndroidUtils", "get getNetworkType error :" + t);
        }
        return -1;
    }

    /**
     * Maps TelephonyManager network type constants to generations: 2 for GPRS, EDGE, CDMA and
     * similar, 3 for UMTS, HSPA and EVDO families, 4 for LTE, type 19 and IWLAN, and 5 for NR.
     * Anything else, including -1, gives 0.
     */
    private static int getNetworkClass(int networkType) {
        Logger.verbose("AndroidUtils", "getNetworkClass networkType:" + networkType);
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return 2;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                return 3;
            case TelephonyManager.NETWORK_TYPE_LTE:
            case 19: //LTE_CA 4G+
                return 4;
            case TelephonyManager.NETWORK_TYPE_NR:
                //5G网络
                return 5;
            default:
                if (networkType == TelephonyManager.NETWORK_TYPE_GSM) {
                    return 2; //GSM(2G)
                } else if (networkType == TelephonyManager.NETWORK_TYPE_TD_SCDMA) {
                    return 3; //TD_SCDMA(3G)
                } else if (networkType == TelephonyManager.NETWORK_TYPE_IWLAN) {
                    return 4; //IWLAN
                } else {
                    return 0;
                }
        }
    }

    /**
     * Matches substrings of the lowercased name in a fixed order, and the order decides the
     * result. "lte" and "iwlan" win before "nr" is checked, and "cdma" counts as 2G only when not
     * part of "scdma", so "TD_SCDMA" gives 3 and "HSPA+" gives 3.
     */
    private static int getNetworkClassByName(String networkTypeName) {
        Logger.verbose("AndroidUtils", "getNetworkClass networkTypeName:" + networkTypeName);
        if (TextUtils.isEmpty(networkTypeName)) {
            return 0;
        }
        String lowName = networkTypeName.toLowerCase();
        if (lowName.contains("lte") || lowName.contains("iwlan")) {
            return 4;
        } else if (lowName.contains("nr")) {
            return 5;
        } else if (lowName.contains("unknown")) {
            return 0;
        } else if (lowName.contains("gprs") || lowName.contains("edge") || (lowName.contains("cdma") && !lowName.contains("scdma")) || lowName.contains("1xrtt") || lowName.contains("iden")) {
            return 2;
        } else if (lowName.contains("umts") || lowName.contains("evdo") || lowName.contains("hsdpa") || lowName.contains("hsupa")
                || lowName.contains("hspa") || lowName.contains("ehrpd") || lowName.contains("scdma")) {
            return 3;
        }
        return 0;
    }

    /*
     * * 获取默认上网卡卡槽ID.
     * isUseOriginal 为true时先尝试getDefaultDataSubscriptionInfo，失败再用getDefaultDataPhoneId
     */

    public static Integer getDefaultDataPhoneId(Context context,boolean isUseOriginal) {
        int phoneId = SubscriptionManager.INVALID_SIM_SLOT_INDEX;
        Object dataSubscriptionInfoCompatible = null;
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
                Logger.verbose("AndroidUtils", "getDefaultDataPhoneId is :" + phoneId);
                return phoneId;
            }

            SubscriptionManager subscriptionManager = SubscriptionManager.from(context.getApplicationContext());

            if (isUseOriginal) {
                try {
                    Method defaultDataSubscriptionInfoMethod = subscriptionManager.getClass().getMethod("getDefaultDataSubscriptionInfo");
                    dataSubscriptionInfoCompatible = defaultDataSubscriptionInfoMethod.invoke(subscriptionManager);
                    if (dataSubscriptionInfoCompatible != null) {
                        phoneId = ((SubscriptionInfo) dataSubscriptionInfoCompatible).getSimSlotIndex();
                    }
                    Logger.debug("AndroidUtils", "getDefaultDataSubscriptionInfo 1  :" + phoneId);
                } catch (Throwable e) {
                    Logger.wtf("AndroidUtils", "getDefaultDataSubscriptionInfo error . :" + e);
                }
            }
            // Also reached when isUseOriginal is false, because phoneId is still -1 at this point.
            if (phoneId < 0) {
                Method method = subscriptionManager.getClass().getMethod("getDefaultDataPhoneId");
                if (method != null) {
                    phoneId = (int) method.invoke(subscriptionManager);
                    Logger.debug("AndroidUtils", "slot id is :" + phoneId + "");
                }
            }
        } catch (Throwable e) {
            Logger.wtf("AndroidUtils", "getDefaultDataPhoneId error e2:" + e);
        }
        Logger.verbose("AndroidUtils", "getDefaultDataPhoneId is :" + phoneId);
        return phoneId;
    }

    /**
     * Resolves a slot to its first subscription id through the hidden static getSubId(int). A
     * negative slot, an empty or null array, or a reflection failure leaves -1 and defers to
     * getDefaultSubId.
     */
    public static int getSubId(Context context, int slot) {
        int subId = -1;
        try {
            if (slot >= 0) {
                Class<?> aClass = Class.forName("android.telephony.SubscriptionManager");
                Method getSubId = aClass.getDeclaredMethod("getSubId", int.class);
                getSubId.setAccessible(true);
                int[] subids = (int[]) getSubId.invoke(null, slot);
                Logger.verbose("AndroidUtils", "subids = " + Arrays.toString(subids));
                if (subids.length > 0) {
                    subId = subids[0];
                }
                Logger.verbose("AndroidUtils", "getsubid mtd1  subid = " + subId);
            }
        } catch (Throwable e) {
            Logger.wtf("AndroidUtils", "getSubId error:" + e);
        }

        if (subId == -1) {
            subId = getDefaultSubId(context);
        }

        return subId;
    }

    /**
     * Tries the static getDefaultDataSubscriptionId first. On API 22+ it then calls
     * getDefaultDataSubId, once for logging and again only if the first result is still -1. If
     * that method is missing, the outer catch keeps whatever the first call produced.
     */
    private static int getDefaultSubId(Context context) {
        int subId = -1;
        try {
            try {
                Class<?> aClass = Class.forName("android.telephony.SubscriptionManager");
                Method getSubId = aClass.getDeclaredMethod("getDefaultDataSubscriptionId");
                getSubId.setAccessible(true);
                subId = (int) getSubId.invoke(null);
                Logger.verbose("AndroidUtils", "getsubid mtd2 subid = " + subId);
            } catch (Throwable e) {
                Logger.wtf("AndroidUtils", "getSubId error:" + e);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                SubscriptionManager subscriptionManager = SubscriptionManager.from(context.getApplicationContext());
                Method method = subscriptionManager.getClass().getMethod("getDefaultDataSubId");
                Logger.verbose("AndroidUtils", "subid = " + method.invoke(subscriptionManager));
                if (subId == -1) {
                    subId = (int) method.invoke(subscriptionManager);
                }
            }
        } catch (Throwable e) {
            Logger.wtf("AndroidUtils", "getSubId error:" + e);
        }
        return subId;
    }

    /**
     * 获取app Icon
     */
    public static synchronized Drawable getAppIconDrawable(Context context) {
        try {
            PackageManager packageManager = context.getApplicationContext().getPackageManager();
            return packageManager.getApplicationIcon(packageManager.getApplicationInfo(context.getPackageName(), 0));
        } catch (Throwable e) {
            Logger.wtf("AndroidUtils", "getAppIconDrawable error e:" + e);
        }
        return null;
    }

    /**
     * getResourceId returns 0 for a missing name or a lookup failure, and this turns that into
     * Resources.NotFoundException carrying the name.
     */
    public static int getDrawableId(Context context, String name) {
        int id = getResourceId(context, name, "drawable");
        if (id != 0) {
            return id;
        }
        throw new Resources.NotFoundException(name);
    }

    public static int getAnimId(Context context, String name) {
        int id = getResourceId(context, name, "anim");
        if (id != 0) {
            return id;
        }
        throw new Resources.NotFoundException(name);
    }

    /**
     * Looks the name up in the calling app's own package, not the framework's.
     */
    private static int getResourceId(Context  context, String name, String defType) {
        try {
            return context.getResources().getIdentifier(name, defType, context.getPackageName());
        } catch (Throwable e) {
        }
        return 0;
    }

    /**
     * Only paths containing a separator are decoded. A bounds-only pass reads the size,
     * calculateSampleSize picks the subsampling factor, and a second pass decodes the bitmap. If
     * decoding fails the bitmap is null but a BitmapDrawable is still returned.
     */
    public static Drawable loadBitmapDrawable(String path) {
        if (!TextUtils.isEmpty(path) && path.contains(File.separator)) {
            BitmapFactory.Options options = new BitmapFactory.Options(); options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            int outHeight = options.outHeight;
            // A failed bounds pass leaves outWidth and outHeight at -1, which makes
            // calculateSampleSize return 1.
            options.inSampleSize = calculateSampleSize(options.outWidth, outHeight);
            options.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeFile(path, options);
            return new BitmapDrawable(null, bitmap);
        }
        return null;
    }

    /**
     * Scales against 960 for landscape width or 1280 for portrait height using integer division.
     * 3000x2000 gives 3000/960 = 3, 1500x2000 gives 1, and square images always give 1.
     * BitmapFactory rounds non-power-of-two sample sizes down to a power of two.
     */
    private static int calculateSampleSize(int w, int h) {
        int max_w = 960;
        int max_h = 1280;

        int size = 1;
        if (w > h) {
            if (w > max_w) {
                size = w / max_w;
            }
        } else if (w < h) {
            if (h > max_h) {
                size = h / max_h;
            }
        }
        return size;
    }

    /**
     * 修复WebView中的安全漏洞
     */
    public static void fixWebViewSecurity(WebView view) {
        try {
            int buildInt = Build.VERSION.SDK_INT;
            if (buildInt >= Build.VERSION_CODES.HONEYCOMB) {
                view.removeJavascriptInterface("searchBoxJavaBridge_");
                view.removeJavascriptInterface("accessibility");
                view.removeJavascriptInterface("accessibilityTraversal");
            }
            if (buildInt >= Build.VERSION_CODES.LOLLIPOP) {
                view.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }
        } catch (Throwable t) {
            Logger.wtf("AndroidUtils", "fixSecure failed, error:" + t);
        }
    }

    /**
     * Turns off file access on the settings, then invokes a one-argument boolean method looked up
     * from the decoded class and method names, passing true. Every failure, including a missing
     * class or method, is caught and logged.
     */
    public static void fixFileAccess(WebSettings settings) {
        // fix file access.
        try {
            Logger.verbose("AndroidUtils", "fix.");
            settings.setAllowFileAccess(false);
            Class<?> c = Class.forName(XorCipher.xorToString(encodedClassName));
            Method method = c.getMethod(XorCipher.xorToString(encodedMethodName), new Class<?>[] { boolean.class });
            method.invoke(settings, new Object[] { Boolean.TRUE });
        } catch (Throwable e) {
            Logger.fatal("AndroidUtils", "something is wrong:" + e.getMessage());
        }
    }

    /**
     * Applies fixFileAccess first, then enables wide viewport, DOM storage and JavaScript, UTF-8
     * text, pinch zoom without on-screen controls, no caching, and no saved form data or
     * passwords.
     */
    public static void configureWebSettings(WebSettings webSettings) {
        fixFileAccess(webSettings);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webSettings.setDisplayZoomControls(false);
        }
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setSaveFormData(false);
        webSettings.setSavePassword(false);
    }

    /**
     * True only when PackageManager resolves an explicit intent for cls; a null resolution or an
     * exception gives false.
     */
    public static boolean hasActivityResolved(Context context, Class<?> cls) {
        boolean resolved = true;
        try {
            Intent intent = new Intent(context, cls);
            PackageManager packageManager = context.getPackageManager();
            ResolveInfo resolveInfo = packageManager.resolveActivity(intent, 0);

            if (resolveInfo == null) {
                resolved = false;
            }
        } catch (Throwable t) {
            Logger.debug("AndroidUtils", "hasActivityResolves error:" + t.getMessage());
            return false;
        }
        return resolved;
    }


    /**
     * 判断手机是否有SIM卡.
     *
     */
    public static boolean hasSimCard(Context context) {
        int status;
        try {
            // 主要方式
            String states = getSystemProperty(context, "gsm.sim.state");
            String states2 = getSystemProperty(context, "gsm.sim.state.2");
            if (!TextUtils.isEmpty(states2)) {
                states = states + "," + states2;
            }
            Logger.debug("AndroidUtils", "[hasSimCard] sim states. " + states);
            String[] simStates = null;
            if (!TextUtils.isEmpty(states)) {
                simStates = states.split(",");
            }
            boolean hasIccCard = false;
            if (simStates != null) {
                for (String simState : simStates) {
                    if (!"ABSENT".equalsIgnoreCase(simState) && !"NOT_READY".equalsIgnoreCase(simState)) {
                        hasIccCard = true;
                        break;
                    }
                }
            }
            if (hasIccCard) {
                return true;
            }
            // getSimState returns ABSENT when reflection fails, so a failed lookup defers to the
            // plain TelephonyManager check rather than reporting a card.
            int simState0 = getSimState(context, 0);
            int simState1 = getSimState(context, 1);
            if (simState0 == TelephonyManager.SIM_STATE_ABSENT
                    && simState1 == TelephonyManager.SIM_STATE_ABSENT) {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                status = telephonyManager.getSimState();
                Logger.debug("AndroidUtils", "[hasSimCard] sim states. " + status);
            } else {
                return true;
            }
        } catch (Throwable e) {
            Logger.debug("AndroidUtils", "hasSimCard error:" + e.getMessage());
            return false;
        }
        return status != TelephonyManager.SIM_STATE_ABSENT;
    }

    private static int getSimState(Context context, int slotId) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            Method getSimStateMethod = TelephonyManager.class.getDeclaredMethod("getSimState",int.class);
            getSimStateMethod.setAccessible(true);
            return (int) getSimStateMethod.invoke(telephonyManager, slotId);
        } catch (Throwable e) {
            Logger.wtf("AndroidUtils", e.getMessage());
        }
        return TelephonyManager.SIM_STATE_ABSENT;
    }

    /*
     * 判断飞行模式是否开启了
     * */
    public static boolean isAirplaneModeOn(Context context) {
        boolean status = false;
        try{
            ContentResolver cv = context.getContentResolver();
            status = Settings.System.getInt(cv, "airplane_mode_on", 0) == 1;
        }catch(Throwable t){
            Logger.debug("AndroidUtils", "IsAirModeOn error:"+ t.getMessage());
        }
        return status;
    }

    /**
     * Reads /proc/self/cmdline one byte at a time until a NUL byte, end of file or 256 bytes, so
     * only the first NUL-terminated argument is returned. The bytes are decoded as UTF-8. Returns
     * null when nothing was read or the file cannot be opened.
     */
    public static String getProcessName() {
        String result = null;
        FileInputStream fileInputStream = null;
        String proc = "/proc/self/cmdline";

        try {
            fileInputStream = new FileInputStream(proc);

            byte[] bytes = new byte[256];
            int reads = 0;
            int offset = 0;
            while ((reads = fileInputStream.read()) > 0 && offset < bytes.length) {
                bytes[offset++] = (byte) reads;
            }

            if (offset > 0) {
                result = new String(bytes, 0, offset, "UTF-8");
            }
        } catch (Throwable exception) {
            exception.printStackTrace();
        } finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Loads android.os.SystemProperties through the context's class loader and invokes its static
     * get(String); the class object passed as receiver is ignored for a static call. Returns "" on
     * any failure.
     */
    public static String getSystemProperty(Context context, String propName) {
        String value = "";
        try{
            ClassLoader cl = context.getClassLoader();
            Class<?> systemProperties =cl.loadClass("android.os.SystemProperties");
            //参数类型
            Class<?>[] paramTypes = new Class<?>[1];
            paramTypes[0]= String.class;
            Method get = systemProperties.getMethod("get", paramTypes);
            //参数
            Object[] params = new Object[1];
            params[0] = new String(propName);
            value = (String)get.invoke(systemProperties,params);
        } catch(Throwable exception) {
            exception.printStackTrace();
        }
        return value;
    }

    /**
     * Case-insensitive comparison of Build.BRAND with the literal; a null brand gives false.
     */
    public static boolean isHuaweiDevice() {
        return "huawei".equalsIgnoreCase(android.os.Build.BRAND);
    }

    /**
     * Same contract as getDrawableId for the style resource type.
     */
    public static int getStyleId(Context context, String name) {
        int id = getResourceId(context, name, "style");
        if (id != 0) {
            return id;
        }
        throw new Resources.NotFoundException(name);
    }

    /**
     * Matches an 11-digit string that starts with 1 followed by a digit from 3 to 9. A null
     * argument makes Pattern.matcher throw NullPointerException, which is not caught here.
     */
    public static boolean isPhoneNumber(String phoneNumber) {
        Pattern pat = Pattern.compile("^1[3-9]\\d{9}$");
        Matcher matcher = pat.matcher(phoneNumber);
        return matcher.matches();
    }

    /**
     * Passes a MobileCallback to MobileNetworkForcer.forceAndWait. Both onNetworkReady and onLost
     * set networkChanged and networkDirty, and onNetworkError does nothing. Exceptions from
     * registration are only logged.
     */
    public static void registerNetworkListener(Context context) {
        try {
            Logger.debug("AndroidUtils","--netWork listener- updateCacheListener");
            MobileNetworkForcer.forceAndWait(context, null, new MobileCallback() {
                @Override
                public void onNetworkReady(Network network, String routeMeg, ConnectivityManager.NetworkCallback callback) {
                    Logger.debug("AndroidUtils","--netWork listener-onAvailable");
                    networkChanged = true;
                    networkDirty = true;
                }
                @Override
                public void onLost(Network network) {
                    Logger.debug("AndroidUtils","--netWork listener- onLost:" + network);
                    networkChanged = true;
                    networkDirty = true;
                }
                @Override
                public void onNetworkError(int errorCode, String errorMsg, ConnectivityManager.NetworkCallback callback) {
                }
            });
        } catch (Throwable throwable) {
            Logger.error("AndroidUtils", "updateCacheListener error:" + throwable);
        }
    }

    /**
     * Returns whether a change was flagged since the last call and clears networkChanged, so two
     * calls after one event return true and then false; networkDirty is left as is.
     */
    public static boolean consumeNetworkChanged() {
        boolean changed = networkChanged;
        networkChanged = false;
        return changed;
    }

    /**
     * Converts the platform status_bar_height dimension from pixels to dp, for example 72 px at
     * density 3.0 gives 24. When the resource id is not found, it returns 20 directly.
     */
    public static int getStatusBarHeight(Context context) {
        int hardcodedValue = 20;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return pxToDp(context, context.getResources().getDimensionPixelSize(resourceId));
        }
        return hardcodedValue;
    }

    /**
     * Rounds to the nearest dp by adding 0.5 before truncating: 75 px at density 2.75 gives 27.27
     * + 0.5 = 27.77, which becomes 27.
     */
    public static int pxToDp(Context context, float px) {
        return (int)(px / context.getResources().getDisplayMetrics().density + 0.5f);
    }

}
