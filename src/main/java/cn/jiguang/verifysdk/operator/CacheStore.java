/*
 * Declares a keyed cache of responses of type T, with storing, lookup, clearing and an age check
 * against a validity duration.
 */
package cn.jiguang.verifysdk.operator;

import cn.jiguang.verifysdk.config.CachedPhone;

/**
 * @Description: 预取号结果缓存接口
 */
public interface CacheStore<T> {

    void put(String serverCode, T response);

    T get(String serverCode);

    void clear();

    boolean isValid(CachedPhone result);

    /**
     * 缓存有效期
     */
    long getValidityDuration();
}
