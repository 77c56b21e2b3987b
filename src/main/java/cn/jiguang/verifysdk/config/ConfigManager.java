/*
 * Obtains the SDK's server configuration for a verification call, either from memory or the
 * on-device store, or by posting the app's key, signature, operator channels and SDK version to a
 * remote endpoint. A single instance, built by a factory that is installed beforehand, holds the
 * parsed config and a "cache"/"remote" tag telling where it came from. applyServerConfig is the
 * main entry: it may start a background refresh, decides whether a blocking fetch is needed,
 * rejects unsupported operations and finally hands the config to the call. Every config fetch
 * first fetches and stores an IP value.
 */
package cn.jiguang.verifysdk.config;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import cn.jiguang.verifysdk.prefs.ConfigPrefs;
import cn.jiguang.verifysdk.report.ConfigFetchFinishReport;
import cn.jiguang.verifysdk.report.ReportUtils;
import cn.jiguang.verifysdk.impl.VerifyManager;
import cn.jiguang.verifysdk.operator.AuthHelperManager;
import cn.jiguang.verifysdk.test.TestLog;
import cn.jiguang.verifysdk.util.AndroidUtils;
import cn.jiguang.verifysdk.util.HttpUtils;
import cn.jiguang.verifysdk.util.SdkVersion;
import cn.jiguang.verifysdk.util.SecureHttpClient;
import cn.jiguang.verifysdk.util.Logger;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ConfigManager {

    /**
     * Volatile so that the double-checked locking in getInstance never publishes a partly built
     * instance to another thread.
     */
    private static volatile ConfigManager instance;
    private static final Object lock = new Object();
    /**
     * Must be set through setFactory before the first getInstance call, because getInstance calls
     * create on it with no null check.
     */
    private static ConfigFactory factory;

    /**
     * Parsed config shared by all callers; null until a fetch succeeds or hasLocalCache loads the
     * stored copy.
     */
    private Configs config;
    /**
     * Either "cache" or "remote", and always written together with config; applyServerConfig
     * copies it into the call's configSource.
     */
    private String source = "cache";

    public static ConfigManager getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = factory.create();
                }
            }
        }
        return instance;
    }

    public static void setFactory(ConfigFactory f) {
        factory = f;
    }

    /**
     * Returns "remote" only when a new config arrived whose version differs from the previous one.
     * For example, old version "3" and new version "4" give "remote", both "3" give "cache", and
     * no previous config gives "remote".
     */
    private String resolveSource(Configs old, Configs curr) {
        if (curr == null) {
            return "cache";
        }
        if (old == null) {
            return "remote";
        }
        String oldVer = ReportUtils.getConfigVersion(old);
        String currVer = ReportUtils.getConfigVersion(curr);
        return TextUtils.equals(oldVer, currVer) ? "cache" : "remote";
    }

    private JSONArray buildChannels(Context context) {
        JSONArray array = new JSONArray();
        // Lists every operator channel from AuthHelperManager; the context argument is not used.
        for (String channel : AuthHelperManager.getChannels()) {
            array.put(channel);
        }
        return array;
    }

    // The stored config is considered fresh for one day after the last fetch
    private boolean isConfigFresh() {
        // 86400000 ms is 24 hours. The default of -1 when no fetch time is stored makes the
        // difference huge, so the config is stale. Taking the absolute value also treats a clock
        // set far backwards as stale.
        return Math.abs(System.currentTimeMillis() - ConfigPrefs.loadConfigBirth(-1L)) < 86400000L;
    }

    public Configs getConfig() {
        return config;
    }

    public String getSource() {
        return source;
    }

    /**
     * Returns a pair with exactly one side set: (null, config) on success, or ((errorCode,
     * message), null) on failure. The IP request is made first and its result is ignored, so an IP
     * failure never blocks the config fetch.
     */
    public Pair<Pair<Integer, String>, Configs> fetchConfig(Context context,
                                                             HttpUtils.RequestListener requestCallback) {
        fetchIp(context);

        long startTime = System.currentTimeMillis();
        final ConfigFetchFinishReport report = new ConfigFetchFinishReport(System.currentTimeMillis() / 1000);
        report.markStart();
        Logger.info("VerifyConfig", "[fetch] fetch remote config start .");

        int code;
        String content;
        String url = ConfigUrls.getConfigUrl();
        SecureHttpClient client = new SecureHttpClient(url);
        try {
            // Keeps the previous config so that resolveSource can compare versions after the new
            // one is parsed.
            Configs old = config;
            String appKey = AndroidUtils.getJCoreString(context);
            JSONObject body = new JSONObject();
            body.put("appKey", appKey);
            body.put("appSign", AndroidUtils.getAppSignatureMd5(context));
            body.put("channels", buildChannels(context));
            body.put("sdkVer", SdkVersion.VERSION);

            Logger.debug("VerifyConfig", "fetch configs from " + url);
            TestLog.logInfo(5001, "获取配置url", url);

            Pair<Integer, String> resp = client.postSecure(body.toString(), appKey, true, requestCallback);
            code = resp.first;
            content = resp.second;
            if (code == 0) {
                // ConfigPrefs.saveConfig stores the fetch time together with the config, so a
                // reply that fails to parse leaves the old time and the catch below gives 2011.
                // Written under the lock applyServerConfig holds, so a background refresh cannot
                // change config and source in the middle of that call.
                synchronized (this) {
                    config = Configs.parse(content);
                    ConfigPrefs.saveConfig(content);
                    source = resolveSource(old, config);
                }
            }
        } catch (Throwable t) {
            // Any exception, including a JSON build or parse error, is reported as 2011 with the
            // exception text as the message.
            code = 2011;
            content = t.toString();
        }

        if (code == 0) {
            report.setCode(code);
            report.setConfigVersion(ReportUtils.getConfigVersion(config));
            report.markFinish();
            report.report(context);

            TestLog.logInfo(5003, "获取配置成功", content);
            Logger.debug("VerifyConfig", "fetch succeed, configs=" + content);
            Logger.info("VerifyConfig", "[fetch] fetch remote config finished. lasts = " + (System.currentTimeMillis() - startTime));
            return new Pair<>(null, config);
        }

        Logger.warn("VerifyConfig", "fetch failed, msg=code " + code + content);
        Logger.info("VerifyConfig", "[fetch] fetch remote config failed. lasts = " + (System.currentTimeMillis() - startTime));
        int errCode;
        // Server codes 2998, 3001, 3003 and 3004 collapse into 2013 and keep their message
        // unchanged. Any other code becomes 2011 with the code prefixed, so code 500 and content
        // "x" yield (2011, "500:x").
        switch (code) {
            case 2998:
            case 3001:
            case 3003:
            case 3004:
                errCode = 2013;
                break;
            default:
                errCode = 2011;
                content = code + ":" + content;
                break;
        }

        report.setCode(errCode);
        // On failure, the version reported is that of the config still held in memory, which may
        // be null.
        report.setConfigVersion(ReportUtils.getConfigVersion(config));
        report.markFinish();
        report.report(context);

        TestLog.logInfo(5004, "获取配置失败", content);
        return new Pair<>(new Pair<>(errCode, content), null);
    }

    /**
     * Uses the same request body and the same success/error pair convention as fetchConfig. On
     * success the response body itself is the IP value and is stored through ConfigCache.
     */
    public Pair<Pair<Integer, String>, String> fetchIp(Context context,
                                                       HttpUtils.RequestListener requestCallback) {
        long startTime = System.currentTimeMillis();

        int code;
        String content;
        String url = ConfigUrls.getIpUrl();
        Logger.info("VerifyConfig", "[fetch] ip start ." + url);
        SecureHttpClient client = new SecureHttpClient(url);
        try {
            String appKey = AndroidUtils.getJCoreString(context);
            JSONObject body = new JSONObject();
            body.put("appKey", appKey);
            body.put("appSign", AndroidUtils.getAppSignatureMd5(context));
            body.put("channels", buildChannels(context));
            body.put("sdkVer", SdkVersion.VERSION);

            Logger.debug("VerifyConfig", "fetch ip from " + url);
            TestLog.logInfo(19001, "获取IP url", url);

            Pair<Integer, String> resp = client.postSecure(body.toString(), appKey, true, requestCallback);
            code = resp.first;
            content = resp.second;
        } catch (Throwable t) {
            code = 19005;
            content = t.toString();
        }

        if (code == 0) {
            TestLog.logInfo(19003, "获取ip成功", content);
            Logger.debug("VerifyConfig", "fetch succeed, ip=" + content);
            ConfigCache.getInstance().saveLastInitIp(context, content);
            Logger.info("VerifyConfig", "[fetch] fetch  ip finished. lasts = " + (System.currentTimeMillis() - startTime));
            return new Pair<>(null, content);
        }

        Logger.warn("VerifyConfig", "fetch failed, msg=" + content);
        Logger.info("VerifyConfig", "[fetch] fetch  ip failed. lasts = " + (System.currentTimeMillis() - startTime));
        int errCode;
        // Same mapping as in fetchConfig, except that other codes and exceptions become 19005; for
        // example, code 404 and content "y" give (19005, "404:y").
        switch (code) {
            case 2998:
            case 3001:
            case 3003:
            case 3004:
                errCode = 2013;
                break;
            default:
                errCode = 19005;
                content = code + ":" + content;
        }

        TestLog.logInfo(19004, "获取ip失败", content);
        return new Pair<>(new Pair<>(errCode, content), null);
    }

    /**
     * The task is returned unstarted; it does nothing until a caller runs or submits it. It
     * resolves to true when the config is still fresh or a fetch returned a config, and to false
     * on a fetch error or an exception.
     */
    public FutureTask<Boolean> refreshConfigAsync(final Context context) {
        return new FutureTask<>(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                boolean result = false;
                try {
                    if (isConfigFresh()) {
                        TestLog.logInfo(5006, "检测到不需要获取配置");
                        result = true;
                    } else {
                        TestLog.logInfo(5005, "检测到需要获取配置");
                        Logger.info("VerifyConfig", "config expired . refresh config");
                        // Goes through getInstance() rather than this, so the fetched config lands
                        // on the shared singleton.
                        Pair<Pair<Integer, String>, Configs> fetchRet = getInstance().fetchConfig(context, null);
                        result = fetchRet.second != null;
                    }
                } catch (Throwable e) {
                    Logger.warn("VerifyConfig", "fetch config failed. e = " + e.getMessage());
                }
                TestLog.logInfo(5007, "获取配置结果", result);
                return result;
            }
        });
    }

    /**
     * Loads the stored JSON into memory when nothing is held yet, tagging it "cache". A parse
     * failure leaves config null, so the result is false.
     */
    public boolean hasLocalCache() {
        if (config != null) {
            TestLog.logInfo(5008, "本地是否有配置缓存", true);
            return true;
        }

        String configStr = ConfigPrefs.loadConfig(null);
        if (configStr != null) {
            try {
                TestLog.logInfo(5011, "本地缓存的配置数据", configStr);
                config = Configs.parse(configStr);
                source = "cache";
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        boolean ret = config != null;
        TestLog.logInfo(5008, "本地是否有配置缓存", ret);
        return ret;
    }

    public interface ConfigFactory {
        ConfigManager create();
    }

    /**
     * Synchronized wrapper that passes do-nothing request callbacks; fetchConfig calls it before
     * every config request.
     */
    public synchronized void fetchIp(Context context) {
        fetchIp(context, new HttpUtils.RequestListener() {
            @Override
            public void onStart() {}

            @Override
            public void onFinish() {}
        });
    }

    /**
     * Returns true only when call.config holds a supported config that needs no refresh for
     * sessionOperate. On every false path except an unsupported operation other than the two named
     * ones, or an exception, the call is notified through sendMessage.
     */
    public synchronized boolean applyServerConfig(boolean enableCache, String sessionOperate, final VerifyCall call) {
        try {
            TestLog.logInfo(5009, "是否使用缓存的配置数据", enableCache);

            // With caching enabled and a local config present, a refresh runs in the background
            // while this call goes on with the current config.
            if (enableCache && getInstance().hasLocalCache()) {
                VerifyManager.getInstance().runOnIoExecutor(refreshConfigAsync(call.appContext));
            }

            // A usable in-memory config is taken as is, and configFetched=false marks that no network
            // fetch was made for this call.
            if (config != null && !config.isAllInvalid(sessionOperate)) {
                call.config = config;
                call.configFetched = false;
                call.configSource = source;
            } else {
                Pair<Pair<Integer, String>, Configs> fetchRet = fetchConfig(call.appContext,
                        new HttpUtils.RequestListener() {
                            @Override
                            public void onStart() {
                                // Pauses the session timer for the duration of the blocking
                                // request, so network time does not count against the session.
                                call.session.pauseTimer();
                            }

                            @Override
                            public void onFinish() {
                                call.session.resumeTimer();
                            }
                        });
                Pair<Integer, String> errRet = fetchRet.first;
                if (errRet != null) {
                    call.message = errRet.second;
                    call.sendMessage(errRet.first);
                    return false;
                }

                config = fetchRet.second;
                call.configFetched = true;
                call.configSource = source;
            }

            // Unsupported operations stop here: "verify_info" gives 4031 and "logintoken_info"
            // gives 4033, while any other operation returns false without sending a message.
            if (config != null && !config.hasLocalChannels(sessionOperate)) {
                if ("verify_info".equals(sessionOperate)) {
                    call.message = "appkey is not support verify";
                    call.sendMessage(4031);
                    return false;
                }
                if ("logintoken_info".equals(sessionOperate)) {
                    call.message = "appkey is not support login";
                    call.sendMessage(4033);
                }
                return false;
            }

            // A config can still need a refresh after the first step. This happens when no config
            // was held and the fetched one already needs refreshing. A second fetch is then made
            // without timer callbacks.
            if (config != null && config.isAllInvalid(sessionOperate)) {
                Pair<Pair<Integer, String>, Configs> fetchRet = fetchConfig(call.appContext, null);
                Pair<Integer, String> errRet = fetchRet.first;
                if (errRet != null) {
                    call.message = errRet.second;
                    call.sendMessage(errRet.first);
                    return false;
                }
                config = fetchRet.second;
                call.configFetched = true;
                call.configSource = source;
            }

            // Final guard: if the config is still missing or still needs a refresh after all
            // fetches, the call gets 2006.
            if (config == null || config.isAllInvalid(sessionOperate)) {
                call.sendMessage(2006);
                return false;
            }

            call.config = config;
            // Signals to VerifyManager that a config has been applied; it is set only on this success
            // path.
            VerifyManager.getInstance().configReady.set(true);
            return true;
        } catch (Throwable t) {
            Logger.error("VerifyConfig", "getServerConfig error:" + t);
            return false;
        }
    }
}
