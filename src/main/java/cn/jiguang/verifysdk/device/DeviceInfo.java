/*
 * Gathers details about the host app and device once per process into a singleton, and turns them
 * into a JSON object. init reads a stored random id, the app label, version, manifest metadata,
 * the signing-certificate hash and Build fields, and includes the OS release and model only when
 * VerifyManager reports collection as enabled and allowed. toJson then emits each non-empty string
 * plus screen size and version code. init must run before toJson, otherwise the string fields stay
 * empty and only the numeric entries, all 0, appear.
 */
package cn.jiguang.verifysdk.device;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import cn.jiguang.verifysdk.impl.VerifyManager;
import cn.jiguang.verifysdk.util.AndroidUtils;
import cn.jiguang.verifysdk.util.Logger;
import cn.jiguang.verifysdk.util.StringUtils;

import java.util.Locale;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfo {

    private static DeviceInfo instance = null;

    private DeviceInfo() {
    }

    // set once init has collected the device info
    private transient boolean initialized;

    public static DeviceInfo getInstance() {
        if (null == instance) {
            instance = new DeviceInfo();
        }
        return instance;
    }


    /**
     * Returns null when the package manager cannot find the app's own package, so callers must
     * check for null before reading the label.
     */
    private static ApplicationInfo getApplicationInfo(Context context) {
        ApplicationInfo info = null;
        try {
            PackageManager pm = context.getPackageManager();
            info = pm.getApplicationInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("DeviceInfo", "Unexpected: failed to get current application info", e);
        }
        return info;
    }

    /**
     * versionName is cut to 30 characters. Any exception, such as one from a null versionName, is
     * only logged and leaves the remaining fields as they were.
     */
    private void loadVersionInfo(Context context) {
        try {
            PackageInfo packageInfo = AndroidUtils.getPackageInfo(context, context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
            versionName = packageInfo.versionName;
            if (versionName.length() > 30) {
                versionName = versionName.substring(0, 30);
            }

        } catch (Exception e) {
            Log.d("DeviceInfo", "NO versionCode or versionName defined in manifest.");
        }
    }


    /**
     * Returns true only when metadata exists and holds a 24-character app key; the channel is
     * optional and does not affect the result. init ignores the return value.
     */
    private boolean loadMetaData(Context context) {
        ApplicationInfo ai;
        try {
            ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (ai == null) {
                Log.d("DeviceInfo", "metadata: Can not get metaData from ApplicationInfo");
                return false;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.w("DeviceInfo", "Unexpected: failed to get current application info", e);
            return false;
        }
        Bundle metaData = ai.metaData;
        if (metaData != null) {
            appKey = metaData.getString("JPUSH_APPKEY");
            if (TextUtils.isEmpty(appKey)) {
                Log.e("DeviceInfo", "metadata: JPush appKey - not defined in manifest");
                return false;
            } else if (appKey.length() != 24) {
                Log.e("DeviceInfo", "Invalid appKey : " + appKey + ", Please get your Appkey from JPush web console!");
                return false;
            } else {
                // Lower-casing uses Locale.ENGLISH, so the stored key does not depend on the device
                // language.
                appKey = appKey.toLowerCase(Locale.ENGLISH);
            }

            // The channel is stripped to allowed characters before it is stored, so a channel made
            // only of invalid characters becomes "" and is left out of toJson.
            channel = sanitize(metaData.getString("JPUSH_CHANNEL"));
            if (TextUtils.isEmpty(channel)) {
                Log.d("DeviceInfo", "metadata: channel - not defined in manifest");
            } else {
                Log.d("DeviceInfo", "metadata: channel - " + channel);
            }
            return true;
        } else {
            Log.d("DeviceInfo", "NO meta data defined in manifest.");
            return false;
        }
    }


    /**
     * Remove invalid chars from a metadata value
     *
     * @param value the original String
     * @return valid String
     */
    public static String sanitize(String value) {
        // Null or empty input yields "", never null.
        if (TextUtils.isEmpty(value)) {
            return "";
        }

        // only allow word characters, Chinese, '#', '$', '@' and '-'
        String regex = "[^\\w#$@\\-\u4e00-\u9fa5]+";
        // The pattern is compiled on every call. Example: "my channel!" becomes "mychannel", since
        // the space and the '!' are removed.
        Pattern pattern = Pattern.compile(regex);
        Matcher m = pattern.matcher(value);
        return m.replaceAll("");
    }

    private String uuid;
    private String appName;
    private int versionCode;
    private String versionName;
    private String appKey;
    private String packageName;
    private String channel;
    private String signature;
    private String sdkVersion;
    private String model;
    private String baseband;
    private String device;
    private String androidId;
    private String netType;
    private int screenWidth;
    private int screenHeight;


    /**
     * Returns the first signing certificate in its character form, or null if any step throws, for
     * example when there are no signatures.
     */
    private String readSignature(Context context) {
        try {
            PackageInfo packageInfo = AndroidUtils.getPackageInfo(context, context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = packageInfo.signatures;
            return signatures[0].toCharsString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    public void init(Context context) {
        if (initialized) {
            return;
        }
        // The UUID is generated once and saved in preferences, so it stays the same across
        // launches while the app's preference data is kept.
        uuid = (String) PrefsUtil.get(context, "SMS_UUID", "");
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            PrefsUtil.put(context, "SMS_UUID", uuid);
        }
        ApplicationInfo applicationInfo = getApplicationInfo(context);
        if (applicationInfo != null) {
            appName = context.getPackageManager().getApplicationLabel(applicationInfo).toString();
        }
        loadVersionInfo(context);
        loadMetaData(context);

        // Only the MD5 of the certificate string is kept, not the certificate itself.
        String sig = readSignature(context);
        if (!TextUtils.isEmpty(sig)) {
            signature = StringUtils.md5(sig);
        }
        packageName = context.getPackageName();
        // Without both permissions the OS release is dropped but the comma is kept, so the value
        // is ",30" instead of "11,30".
        if (VerifyManager.getInstance().queryCollectEnabled(1014) && VerifyManager.getInstance().isCollectAllowed(3004)) {
            sdkVersion = Build.VERSION.RELEASE + "," + Build.VERSION.SDK_INT;
        } else {
            sdkVersion = "," + Build.VERSION.SDK_INT;
        }
        Logger.debug("DeviceInfo", "sdkversion: " + sdkVersion);
        // model stays null when collection is not permitted, so toJson leaves it out.
        if (VerifyManager.getInstance().queryCollectEnabled(1013) && VerifyManager.getInstance().isCollectAllowed(3003)) {
            model = Build.MODEL;
        }
        Logger.debug("DeviceInfo", "model: " + model);
        // Falls back to the literal "baseband" if the system property cannot be read by
        // reflection.
        baseband = SystemProps.get(context, "gsm.version.baseband", "baseband");

        device = Build.DEVICE;

        if (TextUtils.isEmpty(androidId)) {
            androidId = "";
        }

        // screen info
        if (VerifyManager.getInstance().queryCollectEnabled(2012)) {
            // When screen collection is off, width and height stay 0, but toJson still writes
            // them.
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            if (dm != null) {
                screenWidth = dm.widthPixels;
                screenHeight = dm.heightPixels;
            }
        }

        // The flag is set last, so if any earlier step throws, the next init call runs the whole
        // collection again.
        initialized = true;
    }


    /**
     * Strings are added only when non-empty, so absent values produce no key rather than a null;
     * the three int fields are always written. A JSONException is printed and the partly filled
     * object is returned.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            if (!TextUtils.isEmpty(appName)) {
                json.put("appname", appName);
            }
            if (!TextUtils.isEmpty(packageName)) {
                json.put("pkgname", packageName);
            }
            if (!TextUtils.isEmpty(appKey)) {
                json.put("appkey", appKey);
            }
            if (!TextUtils.isEmpty(signature)) {
                json.put("signature", signature);
            }
            if (!TextUtils.isEmpty(sdkVersion)) {
                json.put("sdkversion", sdkVersion);
            }
            if (!TextUtils.isEmpty(model)) {
                json.put("model", model);
            }
            if (!TextUtils.isEmpty(baseband)) {
                json.put("baseband", baseband);
            }
            if (!TextUtils.isEmpty(device)) {
                json.put("device", device);
            }
            if (!TextUtils.isEmpty(channel)) {
                json.put("channel", channel);
            }
            if (!TextUtils.isEmpty(androidId)) {
                json.put("android_id", androidId);
            }
            if (!TextUtils.isEmpty(netType)) {
                json.put("netType", netType);
            }
            if (!TextUtils.isEmpty(versionName)) {
                json.put("versionName", versionName);
            }
            if (!TextUtils.isEmpty(uuid)) {
                json.put("uuid", uuid);
            }

            json.put("width", screenWidth);
            json.put("height", screenHeight);
            json.put("versionCode", versionCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }


}
