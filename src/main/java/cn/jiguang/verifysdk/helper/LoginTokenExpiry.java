/*
 * Login token expiry: the configured loginTokenExpireTime, or 10 * 60 * 1000 = 600000 ms (ten
 * minutes) when no config is loaded.
 */
package cn.jiguang.verifysdk.helper;

import cn.jiguang.verifysdk.model.ConfigInfo;
import cn.jiguang.verifysdk.model.ConfigManager;

public class LoginTokenExpiry extends ExpireTimeBase {
    @Override
    public long getExpireTime() {
        ConfigInfo config = ConfigManager.getInstance().getConfig();
        if (null != config) {
            return config.loginTokenExpireTime;
        }
        return 10 * 60 * 1000;
    }
}
