/*
 * Serves a single SIM through the standard TelephonyManager and the default SmsManager, with no
 * reflection and no subscription lookup. The slot-taking queries and sends answer only index 0;
 * any other index gets an empty string, -1 or false, or skips sending. isReady always reports
 * true, since nothing is probed at construction.
 */
package com.unicom.xiaowo.verify.sms;

import android.app.PendingIntent;
import android.content.Context;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

/**
 * Default Sim Implementation
 *
 */
public class DefaultSim implements ISim {
    private Context _context;

    public DefaultSim(Context context) {
        this._context = context;
    }

    private TelephonyManager getTelephonyManager() {
        // Looked up on every call; the class caches no telephony state.
        return (TelephonyManager) _context.getSystemService("phone");
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public String getNetworkOperator(int simIndex) {
        // Even index 1 on a dual-SIM device gets an empty string, because this class never
        // addresses a second slot.
        if (simIndex != 0) return "";

        return getTelephonyManager().getNetworkOperator();
    }

    @Override
    public String getSimOperator(int simIndex) {
        if (simIndex != 0) return "";

        return getTelephonyManager().getSimOperator();
    }

    @Override
    public String getSimSerialNumber(int simIndex) {
        if (simIndex != 0) return "";

        return getTelephonyManager().getSimSerialNumber();
    }

    @Override
    public String getIMSI(int simIndex) {
        if (simIndex != 0) return "";

        return getTelephonyManager().getSubscriberId();
    }

    @Override
    public String getIMEI(int simIndex) {
        if (simIndex != 0) return "";

        return getTelephonyManager().getDeviceId();
    }

    @Override
    public int getSimState(int simIndex) {
        // -1 is not SIM_STATE_READY, so callers that compare against it treat any other index as
        // not ready.
        if (simIndex != 0) return -1;

        return getTelephonyManager().getSimState();
    }

    @Override
    public boolean isDataConnectEnabled(int simIndex) {
        if (simIndex != 0) return false;

        int dataState = getTelephonyManager().getDataState();

        // Only DATA_CONNECTED counts; the connecting, suspended and disconnected states all give
        // false.
        if (dataState == TelephonyManager.DATA_CONNECTED) return true;

        return false;
    }

    @Override
    public boolean isNetworkRoaming(int simIndex) {
        if (simIndex != 0) return false;

        return getTelephonyManager().isNetworkRoaming();
    }

    @Override
    public boolean sendTextMessage(int simIndex, String destAddr, String scAddr, String text, PendingIntent sentIntent, PendingIntent deliveryIntent) {
        if (simIndex != 0) return false;

        // Always uses the default SmsManager, so the device's default SMS subscription sends it.
        // True means only that no exception was thrown.
        SmsManager.getDefault().sendTextMessage(destAddr, scAddr, text, sentIntent, deliveryIntent);

        return true;
    }

    @Override
    public boolean sendDataMessage(int simIndex, String destAddr, String scAddr, String text, PendingIntent sentIntent, PendingIntent deliveryIntent) {
        if (simIndex != 0) return false;

        // The port is 1, and the text uses the default charset.
        SmsManager.getDefault().sendDataMessage(destAddr, scAddr, (short) 1, text.getBytes(), sentIntent, deliveryIntent);

        return true;
    }

    @Override
    public String getName() {
        return "DefaultSim";
    }

    @Override
    public long getSubId(int simIndex) {
        // Returns 0 for every index, including the ones the other methods reject.
        return 0;
    }

}
