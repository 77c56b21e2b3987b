/*
 * Keeps process-wide in-memory values in one lazily created instance: strings under plain keys,
 * and Long values under a key built from a name and a scene id, so one name can hold a separate
 * value per scene. Nothing is persisted, so the maps start empty each time the process starts.
 */
package cn.jiguang.verifysdk.device;

import java.util.HashMap;
import java.util.Map;

public class CacheStore {

    private static CacheStore instance = null;
    private Map<String, String> stringValues;
    public Map<String, Long> longValues = new HashMap<String, Long>();


    public static CacheStore getInstance() {
        if (instance == null) {
            instance = new CacheStore();
        }
        return instance;
    }

    private CacheStore() {
    }


    public String getString(String key) {
        if (stringValues != null) {
            return stringValues.get(key);
        }
        return null;
    }

    public void putString(String key, String value) {
        if (stringValues == null) {
            stringValues = new HashMap<>();
        }
        stringValues.put(key, value);
    }

    /**
     * Returns 0L only when the map is null; a missing entry yields null, so callers must handle
     * both. Example: key "t" with scene 3 reads the entry "t_3".
     */
    public Long getLong(String key, int sceneId) {
        if (longValues == null) {
            return 0L;
        }
        return longValues.get(key + "_" + sceneId);
    }

    public void putLong(String key, int sceneId, Long value) {
        if (longValues == null) {
            longValues = new HashMap<String, Long>();
        }
        longValues.put(key + "_" + sceneId, value);
    }

    public void remove(String key, int sceneId) {
        if (longValues == null) {
            longValues = new HashMap<String, Long>();
        }
        longValues.remove(key + "_" + sceneId);
    }

    public boolean contains(String key, int sceneId) {
        if (longValues == null) {
            longValues = new HashMap<String, Long>();
        }
        return longValues.containsKey(key + "_" + sceneId);
    }

}
