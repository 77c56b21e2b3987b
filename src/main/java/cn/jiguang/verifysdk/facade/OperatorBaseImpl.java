package cn.jiguang.verifysdk.facade;

import cn.jiguang.verifysdk.config.ConfigManager;

/**
 * The ConfigManager the SDK runs with: VerifyFacade's config factory returns this one instance,
 * which ConfigManager.getInstance then keeps.
 */
public class OperatorBaseImpl extends ConfigManager {
    private static volatile OperatorBaseImpl instance;

    private OperatorBaseImpl() {
    }

    public static ConfigManager getInstance() {
        if (instance == null) {
            synchronized (OperatorBaseImpl.class) {
                if (instance == null) {
                    instance = new OperatorBaseImpl();
                }
            }
        }
        return instance;
    }
}
