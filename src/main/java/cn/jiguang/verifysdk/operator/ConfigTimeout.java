/*
 * Supplies the loaded Configs' ctPreloginExpireTime, or 600000 ms (ten minutes) while ConfigManager has
 * no config yet.
 */
package cn.jiguang.verifysdk.operator;

import cn.jiguang.verifysdk.config.Configs;
import cn.jiguang.verifysdk.config.ConfigManager;

public class ConfigTimeout extends PreloginResultCache {

    @Override
    public long getValidityDuration() {
        Configs config = ConfigManager.getInstance().getConfig();
        if (config != null) {
            return config.ctPreloginExpireTime;
        }
        return 10 * 60 * 1000L;
    }
}
