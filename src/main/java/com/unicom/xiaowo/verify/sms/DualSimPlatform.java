package com.unicom.xiaowo.verify.sms;

import android.telephony.TelephonyManager;

/**
 * Process-wide singleton that forwards every query to SimHelper.getInstance(). It holds no state
 * of its own, so which ISim implementation answers is decided there.
 */
public class DualSimPlatform {
    private static DualSimPlatform s_instance = null;

    /**
     * synchronized so that concurrent first calls create a single instance.
     */
    public static synchronized DualSimPlatform getInstance() {
        if (s_instance == null) {
            s_instance = new DualSimPlatform();
        }
        return s_instance;
    }

    /**
     * 查看是否双卡 双待
     */
    public boolean isDualSim() {
        // True only when slots 0 and 1 are both READY. Exceptions from the underlying SIM
        // implementation propagate to the caller.
        if ((isSimEnabled(0)) && (isSimEnabled(1))) {
            return true;
        }
        return false;
    }

    /**
     * 查看SIM卡是否就绪
     *
     * @param id SIM slot index
     */
    public boolean isSimEnabled(int id) {
        // Any state other than READY, such as absent or locked, counts as not enabled.
        int state = SimHelper.getInstance().getSimState(id);

        if (state == TelephonyManager.SIM_STATE_READY) {
            return true;
        }

        return false;
    }

    /**
     * 获取网络运行商信息
     *
     * @param id SIM slot index
     */
    public String getNetworkOperator(int id) {

        return SimHelper.getInstance().getNetworkOperator(id);
    }

    /**
     * simOperator
     *
     * @param id SIM slot index
     */
    public String getSimOperator(int id) {
        return SimHelper.getInstance().getSimOperator(id);
    }

    /**
     * Sim Serial Number
     *
     * @param id SIM slot index
     */

    public String getSimSerialNumber(int id) {
        return SimHelper.getInstance().getSimSerialNumber(id);
    }

    /**
     * getIMSI
     *
     * @param id SIM slot index
     */
    public String getIMSI(int id) {
        return SimHelper.getInstance().getIMSI(id);
    }

    /**
     * getIMEI
     *
     * @param id SIM slot index
     */

    public String getIMEI(int id) {
        return SimHelper.getInstance().getIMEI(id);
    }

    /**
     * getSimState
     *
     * @param id SIM slot index
     */
    public int getSimState(int id) {
        return SimHelper.getInstance().getSimState(id);
    }

    /**
     * is Network data available
     *
     * @param id SIM slot index
     */

    public boolean isDataConnectEnabled(int id) {
        return SimHelper.getInstance().isDataConnectEnabled(id);
    }

    /**
     * is in roaming
     *
     * @param id SIM slot index
     */

    public boolean isNetworkRoaming(int id) {
        return SimHelper.getInstance().isNetworkRoaming(id);
    }
}
