/*
 * Caches at most one prelogin CachedPhone, keyed by server code, in a ConcurrentHashMap. put
 * empties the map before storing and stamps the entry with elapsedRealtime. get falls back to any
 * stored entry when the key misses. isValid compares the entry's age with getValidityDuration,
 * which subclasses supply.
 */
package cn.jiguang.verifysdk.operator;

import android.os.SystemClock;
import android.text.TextUtils;

import cn.jiguang.verifysdk.config.CachedPhone;
import cn.jiguang.verifysdk.util.Logger;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * @Description: 预取号结果缓存
 */

public abstract class PreloginResultCache implements CacheStore<CachedPhone> {

    private final Map<String, CachedPhone> cache = new ConcurrentHashMap<>();

    @Override
    public void put(String serverCode, CachedPhone response) {
        if (serverCode == null) return;
        if (response != null) {
            // Clearing first keeps the map to a single entry, which is what makes the fallback in
            // get return the latest stored result.
            cache.clear();
            response.cacheTime = SystemClock.elapsedRealtime();
            cache.put(serverCode, response);
        } else {
            // A null response removes only that key and leaves entries under other codes in place.
            cache.remove(serverCode);
        }
    }

    @Override
    public CachedPhone get(String serverCode) {
        CachedPhone cached = null;
        try {
            // A null or empty key is looked up as the empty string.
            if (TextUtils.isEmpty(serverCode)) {
                serverCode = "";
            }
            cached = cache.get(serverCode);
            if (cached != null){
                return cached;
            }
            Iterator<CachedPhone> iterator = cache.values().iterator();
            // When the key misses, the single remaining entry, if any, is returned even though it
            // was stored under a different server code.
            if (iterator.hasNext()){
                CachedPhone tempResult = iterator.next();
                Logger.verbose("PreloginResultCacheImpl" , "AuthResponse getResult is " + tempResult);
                return tempResult;
            }
        }catch (Exception e){
            Logger.verbose("PreloginResultCacheImpl" , "AuthResponse getResult is null," + e.getMessage());
        }

        return cached;
    }

    @Override
    public boolean isValid(CachedPhone result) {
        // An entry is valid while its age is under the duration minus a 500 ms margin. For
        // example, a duration of 60000 makes an entry older than 59500 ms stale. result must not
        // be null.
        return (Math.abs(SystemClock.elapsedRealtime() - result.cacheTime) < getValidityDuration() - 500);
    }

    @Override
    public void clear() {
        cache.clear();
    }
}
