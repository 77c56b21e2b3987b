/*
 * Supplies the loaded CmConfig's countTimeout, or 600000 ms (ten minutes) while ConfigManager has
 * no config yet.
 */
package cn.jiguang.verifysdk.operator;

import cn.jiguang.verifysdk.config.CmConfig;
import cn.jiguang.verifysdk.config.ConfigManager;

public class CountTimeout extends TimeoutProvider {

    @Override
    public long getTimeout() {
        CmConfig config = ConfigManager.getInstance().getConfig();
        if (config != null) {
            return config.countTimeout;
        }
        return 10 * 60 * 1000L;
    }
}
