/*
 * Supplies the timeout for the CM pre-login cache: the loaded Configs'
 * cmPreloginExpireTime, or 600000 ms (ten minutes) while no config is loaded.
 */
package cn.jiguang.verifysdk.operator;

import cn.jiguang.verifysdk.config.Configs;
import cn.jiguang.verifysdk.config.ConfigManager;

public class CacheExpireTimeout extends PreloginResultCache {

    @Override
    public long getValidityDuration() {
        Configs config = ConfigManager.getInstance().getConfig();
        if (config != null) {
            return config.cmPreloginExpireTime;
        }
        return 10 * 60 * 1000L;
    }
}
