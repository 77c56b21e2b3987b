/*
 * Supplies the loaded Configs' cuPreloginExpireTime, or 600000 ms (ten minutes) while ConfigManager has
 * no config yet.
 */
package cn.jiguang.verifysdk.operator;

import cn.jiguang.verifysdk.config.Configs;
import cn.jiguang.verifysdk.config.ConfigManager;

public class CountTimeout extends PreloginResultCache {

    @Override
    public long getValidityDuration() {
        Configs config = ConfigManager.getInstance().getConfig();
        if (config != null) {
            return config.cuPreloginExpireTime;
        }
        return 10 * 60 * 1000L;
    }
}
