/*
 * Stores SDK state (operator info, the last pre-login result, the app key, the init IP, the
 * mobile-data flag and the SDK type) as entries in one private SharedPreferences file,
 * "VERIFY_SP", behind a lazily created singleton. Each accessor passes its Context to getPrefs,
 * which opens the file only on the first call. Writes use apply(), so later reads see them at once
 * while the disk write happens in the background.
 */
package cn.jiguang.verifysdk.config;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

public class ConfigCache {
    private SharedPreferences prefs = null;

    /**
     * volatile keeps the double-checked locking in getInstance from publishing a half-built object
     * to another thread.
     */
    private static volatile ConfigCache instance;

    public static ConfigCache getInstance() {
        if (instance == null) {
            synchronized (ConfigCache.class) {
                if (instance == null) {
                    instance = new ConfigCache();
                }
            }
        }
        return instance;
    }

    private SharedPreferences getPrefs(Context context) {
        if (prefs == null) {
            //双重防空检测
            synchronized (ConfigCache.class) {
                if (prefs == null) {
                    // The first caller's Context fixes the preferences object, and Context
                    // arguments in later calls are ignored.
                    prefs = context.getSharedPreferences("VERIFY_SP", Context.MODE_PRIVATE);
                }
            }
        }
        return prefs;
    }

    public void saveOperatorCache(Context context, String info) {
        getPrefs(context).edit().putString("operator_cache", info).apply();
    }

    //缓存最后一次的预登录结果
    public String getPreloginCache(Context context) {
        return getPrefs(context).getString("prelogin_cache", "");
    }

    public void savePreloginCache(Context context, JSONObject jsonObject) {
        // A null jsonObject throws here, before any edit is opened.
        String json = jsonObject.toString(); //先取值再存储
        getPrefs(context).edit().putString("prelogin_cache", json).apply();
    }

    public String getLastAppKey(Context context) {
        return getPrefs(context).getString("last_app_key", "");
    }

    //appkey存储
    public void saveLastAppKey(Context context, String json) {
        getPrefs(context).edit().putString("last_app_key", json).apply();
    }

    public String getLastInitIp(Context context) {
        return getPrefs(context).getString("last_init_ip", "");
    }


    public void saveLastInitIp(Context context, String json) {
        getPrefs(context).edit().putString("last_init_ip", json).apply();
    }

    public void clearAll(Context context) {
        // This removes every key, so afterwards string getters return "" and isMobileDataAllowed
        // returns false.
        getPrefs(context).edit().clear().apply();

    }

    /**
     * 保存是否允许使用移动网络流量
     */
    public void saveMobileDataAllow(Context context, boolean mobileDataAllow) {
        getPrefs(context).edit().putBoolean("mobile_data_allow", mobileDataAllow).apply();
    }

    /**
     * @return 是否开启移动网络流量
     */
    public boolean isMobileDataAllowed(Context context) {
        return getPrefs(context).getBoolean("mobile_data_allow", false);
    }

    /**
     * sdk类型
     */
    public void saveSdkType(Context context, String sdkType) {
        getPrefs(context).edit().putString("sdk_type_value", sdkType).apply();
    }

    public String getSdkType(Context context) {
        return getPrefs(context).getString("sdk_type_value", "");
    }
}
