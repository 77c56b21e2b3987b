/*
 * Static helpers that gather the common values reports send: the session id, config source and
 * version, operator fields and a network type string. Each getter prefers the VerifyCall it is
 * given and falls back to the VerifyCore or ConfigManager singletons. Values passed through
 * nullToEmpty come back as empty strings instead of null.
 */
package cn.jiguang.verifysdk.report;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;

import cn.jiguang.verifysdk.config.Configs;
import cn.jiguang.verifysdk.config.ConfigManager;
import cn.jiguang.verifysdk.config.VerifyCall;
import cn.jiguang.verifysdk.impl.VerifyManager;
import cn.jiguang.verifysdk.util.AndroidUtils;

public final class ReportUtils {
    /**
     * Returns "" when VerifyManager has no instance; otherwise returns whatever its getSessionId
     * gives.
     */
    public static String getSessionId() {
        String sessionId = "";
        VerifyManager core = VerifyManager.getInstance();
        if (core != null) {
            sessionId = core.getSessionId();
        }
        return sessionId;
    }

    /**
     * A non-empty configSource on the call wins; a null call or an empty configSource falls back to
     * the ConfigManager source.
     */
    public static String getConfigSource(VerifyCall call) {
        if (call != null && !TextUtils.isEmpty(call.configSource)) {
            return call.configSource;
        }
        ConfigManager manager = ConfigManager.getInstance();
        String configSource = "";
        if (manager != null) {
            configSource = manager.getSource();
        }
        return configSource;
    }

    /**
     * Reads the version from the call's config when one is present, else from ConfigManager's
     * current config. Both paths go through getConfigVersion(Configs), so a null config or a null
     * version yields "".
     */
    public static String getConfigVersion(VerifyCall call) {
        if (call != null && call.config != null) {
            return getConfigVersion(call.config);
        }
        ConfigManager manager = ConfigManager.getInstance();
        String version = "";
        if (manager != null) {
            version = getConfigVersion(manager.getConfig());
        }
        return version;
    }

    public static String getConfigVersion(Configs config) {
        String version = "";
        if (config != null) {
            version = nullToEmpty(config.getVersion());
        }
        return version;
    }

    /**
     * The result is "wifi", a mobile generation name, "wwan", "not_reachable" or "unknown". Any
     * exception thrown during the lookup yields "unknown".
     */
    public static String getNetworkType(Context context) {
        if (context == null) {
            return "unknown";
        }
        try {
            ConnectivityManager manager =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (manager == null) {
                return "unknown";
            }
            // From API 23 the transports of the active Network are checked. WiFi is tested before
            // cellular, so a network reporting both counts as "wifi", and other transports give
            // "unknown".
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Network network = manager.getActiveNetwork();
                if (network == null) {
                    return "not_reachable";
                }
                NetworkCapabilities capabilities = manager.getNetworkCapabilities(network);
                if (capabilities == null) {
                    return "unknown";
                }
                if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                    return "wifi";
                }
                if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                    return getMobileNetworkType(context);
                }
                return "unknown";
            }

            // Older releases use NetworkInfo instead. A network that exists but is not connected
            // counts as not_reachable, and types other than WiFi and mobile fall through to the
            // final "unknown".
            NetworkInfo networkInfo = manager.getActiveNetworkInfo();
            if (networkInfo == null) {
                return "not_reachable";
            }
            if (!networkInfo.isConnected()) {
                return "not_reachable";
            }
            int type = networkInfo.getType();
            if (type == ConnectivityManager.TYPE_WIFI) {
                return "wifi";
            }
            if (type == ConnectivityManager.TYPE_MOBILE) {
                return getMobileNetworkType(context);
            }
        } catch (Throwable ignored) {
        }
        return "unknown";
    }

    /**
     * Codes 1 to 5 have names and 0 is "unknown"; any other code, e.g. 7 or -1, becomes "wwan".
     */
    public static String networkTypeName(int netcode) {
        switch (netcode) {
            case 1:
                return "wifi";
            case 2:
                return "2g";
            case 3:
                return "3g";
            case 4:
                return "4g";
            case 5:
                return "5g";
            case 0:
                return "unknown";
            default:
                return "wwan";
        }
    }

    /**
     * Turns "unknown" into "wwan", so a connection already known to be cellular never reports as
     * unknown; e.g. class 0 gives "wwan" and class 4 gives "4g".
     */
    private static String getMobileNetworkType(Context context) {
        String type = networkTypeName(AndroidUtils.getNetworkType(context));
        if ("unknown".equals(type)) {
            return "wwan";
        }
        return type;
    }

    /**
     * Prefers firstOperator and falls back to operator when firstOperator is null or empty;
     * getOperatorAppId does the same with firstAppId and appId.
     */
    public static String getOperator(VerifyCall call) {
        if (call == null) {
            return "";
        }
        if (!TextUtils.isEmpty(call.firstOperator)) {
            return nullToEmpty(call.firstOperator);
        }
        return nullToEmpty(call.operator);
    }

    public static String getOperatorAppId(VerifyCall call) {
        if (call == null) {
            return "";
        }
        if (!TextUtils.isEmpty(call.firstAppId)) {
            return nullToEmpty(call.firstAppId);
        }
        return nullToEmpty(call.appId);
    }
    /**
     * Clamps a negative attemptCount to 0, e.g. -1 gives 0.
     */
    public static int getRetryCount(VerifyCall call) {
        if (call == null) return 0;
        return Math.max(0, call.attemptCount);
    }

    private static String nullToEmpty(String s) {
        return s != null ? s : "";
    }
}
