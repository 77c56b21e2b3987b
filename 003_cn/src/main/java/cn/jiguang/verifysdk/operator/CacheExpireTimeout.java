/*
 * Supplies the timeout for the preload cache CmAuthHelper uses: the loaded CmConfig's
 * cacheExpireTimeout, or 600000 ms (ten minutes) while no config is loaded.
 */
package cn.jiguang.verifysdk.operator;

import cn.jiguang.verifysdk.config.CmConfig;
import cn.jiguang.verifysdk.config.ConfigManager;

public class CacheExpireTimeout extends TimeoutProvider {

    @Override
    public long getTimeout() {
        CmConfig config = ConfigManager.getInstance().getConfig();
        if (config != null) {
            return config.cacheExpireTimeout;
        }
        return 10 * 60 * 1000L;
    }
}
