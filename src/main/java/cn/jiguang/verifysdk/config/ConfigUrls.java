package cn.jiguang.verifysdk.config;

import android.text.TextUtils;

/**
 * Where the SDK reaches its backend. The host (scheme, name and optional port, no trailing
 * slash) is the production one unless the app sets another through setHost; the config and IP
 * endpoints hang off it.
 */
public class ConfigUrls {
    private static final String DEFAULT_HOST = "https://verify-api.example.com";

    private static volatile String host;

    /**
     * Null or "" goes back to the default host.
     */
    public static void setHost(String apiHost) {
        host = TextUtils.isEmpty(apiHost) ? null : apiHost;
    }

    public static String getApiHost() {
        String h = host;
        return h != null ? h : DEFAULT_HOST;
    }

    public static String getConfigUrl() {
        return getApiHost() + "/v1/config";
    }

    public static String getIpUrl() {
        return getApiHost() + "/v1/ip";
    }
}
