/*
 * Supplies the prelogin cache validity from the configured ctPreloginExpireTime, falling back to
 * 600000 when ConfigManager holds no configuration.
 */
package cn.jiguang.verifysdk.operator;

import cn.jiguang.verifysdk.config.ConfigManager;
import cn.jiguang.verifysdk.config.Configs;

public class LoginTimeoutProvider extends PreloginResultCache {

    @Override
    public long getValidityDuration() {
        Configs configs = ConfigManager.getInstance().getConfig();
        if (configs != null){
            return configs.ctPreloginExpireTime;
        }else {
            return 600000L;
        }
    }
}
