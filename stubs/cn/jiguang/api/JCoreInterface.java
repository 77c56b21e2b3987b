/*
 * Stand-in for the maker's platform library: cn.jiguang.api.JCoreInterface, the platform core that
 * holds the app key, registers the app (uid), gives the device id and takes the SDK's reports.
 * Only the members the SDK calls are here. The app key comes from the host app's manifest
 * meta-data JPUSH_APPKEY only; there is no built-in key.
 */
package cn.jiguang.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Local platform core: state is kept in this process (the device id in the app's preferences), and
 * reports stay in memory instead of being sent.
 */
public class JCoreInterface {
    private static final String TAG = "JCoreInterface";

    /** Every report given to report(), oldest first. */
    public static final List<JSONObject> REPORTS = Collections.synchronizedList(new ArrayList<JSONObject>());

    private static volatile Context appContext;
    private static volatile long uid;
    private static volatile boolean debug;

    /**
     * Remembers the application context; false only without a context.
     */
    public static boolean init(Context context, boolean checkComponent) {
        if (context == null) {
            return false;
        }
        remember(context);
        return true;
    }

    /**
     * Registers the app with the key from its manifest.
     */
    public static void register(Context context) {
        register(context, appKey(context));
    }

    /**
     * The manifest key; null without one or before any call gave a context.
     */
    public static String getAppKey() {
        return appKey(appContext);
    }

    /**
     * 0 until the app is registered, then a uid derived from the device id and the app key, the
     * same on every run.
     */
    public static long getUid() {
        return uid;
    }

    /**
     * A random id made on first use and kept in the app's preferences.
     */
    public static String getDeviceId(Context context) {
        remember(context);
        if (context == null) {
            return null;
        }
        SharedPreferences prefs = context.getSharedPreferences("cn.jiguang.api.core", Context.MODE_PRIVATE);
        String id = prefs.getString("device_id", null);
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("device_id", id).apply();
        }
        return id;
    }

    public static void setDebugMode(boolean enabled) {
        debug = enabled;
    }

    /**
     * The core would route commands to the action; this one only records that it was given.
     */
    public static void initAction(String sdkName, Class<? extends JAction> action) {
        log("initAction " + sdkName + " " + (action == null ? null : action.getName()));
    }

    /**
     * The core would run the named SDK's work on one thread of its own; here it is only logged.
     */
    public static void putSingleExecutor(String name) {
        log("putSingleExecutor " + name);
    }

    /**
     * Keeps the report in REPORTS.
     */
    public static void report(Context context, JSONObject data, boolean immediately) {
        remember(context);
        if (data == null) {
            return;
        }
        REPORTS.add(data);
        log("report " + data);
    }

    /**
     * Adds the report type to the data (a new object for null data) and returns it.
     */
    public static JSONObject fillBaseReport(JSONObject data, String type) {
        JSONObject json = data == null ? new JSONObject() : data;
        try {
            json.put("type", type);
        } catch (JSONException e) {
            Log.w(TAG, "fillBaseReport", e);
        }
        return json;
    }

    /**
     * The context of the latest call that gave one.
     */
    static void remember(Context context) {
        if (context != null) {
            Context app = context.getApplicationContext();
            appContext = app != null ? app : context;
        }
    }

    /**
     * Registers with the given key (the manifest key or the app's custom one); an empty key
     * leaves the app unregistered.
     */
    static void register(Context context, String appKey) {
        remember(context);
        if (TextUtils.isEmpty(appKey) || appContext == null) {
            Log.e(TAG, "register failed: no appKey");
            return;
        }
        byte[] hash = sha256(getDeviceId(appContext) + ":" + appKey);
        long value = 0;
        for (int i = 0; i < 8; i++) {
            value = (value << 8) | (hash[i] & 0xff);
        }
        value &= Long.MAX_VALUE;
        uid = value == 0 ? 1 : value;
        log("registered uid=" + uid);
    }

    static String appKey(Context context) {
        remember(context);
        return manifestKey(appContext);
    }

    /**
     * The registration id: hex of the uid, null before registration.
     */
    static String registrationId() {
        return uid == 0 ? null : Long.toHexString(uid);
    }

    /**
     * JPUSH_APPKEY from the manifest meta-data, lower-cased; null when absent or not 24
     * characters, the rule DeviceInfo applies to the same value.
     */
    private static String manifestKey(Context context) {
        if (context == null) {
            return null;
        }
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            String key = ai.metaData == null ? null : ai.metaData.getString("JPUSH_APPKEY");
            if (key == null || key.length() != 24) {
                Log.e(TAG, "JPUSH_APPKEY missing or invalid in the manifest");
                return null;
            }
            return key.toLowerCase(Locale.getDefault());
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    private static byte[] sha256(String text) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void log(String msg) {
        if (debug) {
            Log.d(TAG, msg);
        }
    }
}
