/*
 * Pre-fetch cache expiry for AuthHelper's cache: the configured preGetCacheExpireTime, or 600000
 * ms (ten minutes) when no config is loaded.
 */
package cn.jiguang.verifysdk.helper;

import cn.jiguang.verifysdk.model.ConfigInfo;
import cn.jiguang.verifysdk.model.ConfigManager;

public class PreGetCacheExpiry extends ExpireTimeBase {
    @Override
    public long getExpireTime() {
        ConfigInfo config = ConfigManager.getInstance().getConfig();
        if (null != config) {
            return config.preGetCacheExpireTime;
        }
        return 10 * 60 * 1000;
    }
}
