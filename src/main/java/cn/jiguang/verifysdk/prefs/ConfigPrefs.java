/*
 * Persists a config string with its save time, and two comma-joined lists of failed channel names,
 * in a private preferences file. Every method except clearAll does nothing, or returns the
 * caller's default, until init has been called; init keeps the first preferences object for the
 * rest of the process.
 */
package cn.jiguang.verifysdk.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class ConfigPrefs {

    private static SharedPreferences prefs;

    public static void init(Context context) {
        if (prefs == null) {
            prefs = context.getSharedPreferences("cn.jiguang.jverify_v4",Context.MODE_PRIVATE);
        }
    }

    public static void saveConfig(String config) {
        if (prefs == null) {
            return;
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("config",config);
        // The save time, in epoch milliseconds, lets callers judge the config's age through
        // loadConfigBirth.
        editor.putLong("config_birth",System.currentTimeMillis());
        editor.apply();
    }

    public static String loadConfig(String defConfig) {
        if (prefs == null) {
            return defConfig;
        }
        return prefs.getString("config",defConfig);
    }

    public static long loadConfigBirth(long defValue) {
        if (prefs == null) {
            return defValue;
        }
        return prefs.getLong("config_birth",defValue);
    }


    public static void clearChannelFails() {
        if (prefs == null) {
            return;
        }
        SharedPreferences.Editor editor = prefs.edit();
        // Both lists are reset to "" rather than removed, so the getters then split "" into [""],
        // a one-element array, not def.
        editor.putString("channel_fail_l","");
        editor.putString("channel_fail_v","");
        editor.apply();
    }

    public static void addFailChannel(String name) {
        if (prefs == null) {
            return;
        }
        // Each append adds a comma first, so clearing and then adding "a" and "b" stores ",a,b".
        // Duplicates are not checked.
        String temp = getString("channel_fail_l","");
        temp = temp + "," + name;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("channel_fail_l",temp);
        editor.apply();
    }

    public static void addVerifyFailChannel(String channel) {
        if (prefs == null) {
            return;
        }
        String temp = getString("channel_fail_v","");
        temp = temp + "," + channel;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("channel_fail_v",temp);
        editor.apply();
    }

    public static String[] getFailChannels(String[] def) {
        if (prefs == null) {
            return def;
        }
        String temp = prefs.getString("channel_fail_l",null);
        if (temp == null) {
            return def;
        }
        // split drops trailing empty strings but keeps a leading one, so ",a,b" gives ["", "a",
        // "b"]; a value made only of commas gives an empty array and thus def.
        String[] result = temp.split(",");
        return result.length > 0 ? result : def;
    }

    public static String[] getVerifyFailChannels(String[] def) {
        if (prefs == null) {
            return def;
        }
        String temp = prefs.getString("channel_fail_v",null);
        if (temp == null) {
            return def;
        }
        String[] result = temp.split(",");
        return result.length > 0 ? result : def;
    }


    private static String getString(String key, String def) {
        if (prefs == null) {
            return def;
        }
        return prefs.getString(key,def);
    }

    public static void clearAll(Context context) {
        // Calls init first, so clearing works even if nothing else has initialized the preferences
        // yet.
        init(context);
        if (prefs != null) {
            prefs.edit().clear().apply();
        }
    }
}
