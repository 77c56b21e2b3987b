/*
 * Hooks the verification SDK into the host JAction dispatch without handling anything: every
 * event, message and timeout callback has an empty body, isSupportedCMD claims no command,
 * dispatchMessage returns 0 and getBinderByType returns null, so getSdkVersion is the only call
 * with an effect.
 */
package cn.jiguang.verifysdk.impl;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;

import cn.jiguang.api.JAction;
import cn.jiguang.verifysdk.util.Logger;
import cn.jiguang.verifysdk.util.SdkVersion;

import java.nio.ByteBuffer;

public class JVerificationAction implements JAction {
    private static final int CODE_REG = 0;
    private static final String TAG = "JVerificationAction";

    @Override
    public void onEvent(Context context, long sequenceId, int code) {

    }

    @Override
    public boolean isSupportedCMD(int cmd) {
        return false;
    }

    @Override
    public long dispatchMessage(Context context, long sequenceId, int cmd, Object data,
                                ByteBuffer buffer) {
        return 0;
    }

    @Override
    public void onActionRun(Context context, long sequenceId, Bundle data, Object obj) {

    }

    @Override
    public void dispatchTimeOutMessage(Context context, long sequenceId, long cmd, int timeOut) {

    }

    @Override
    public void handleMessage(Context context, long sequenceId, Object msg) {

    }

    @Override
    public IBinder getBinderByType(String type) {
        return null;
    }

    /**获取sdk version*/
    @Override
    public String getSdkVersion() {
        // Logs at trace level before returning, so each version query from the host leaves a log
        // line with the SdkVersion constant.
        Logger.trace(TAG, TAG + ": " + SdkVersion.VERSION);
        return SdkVersion.VERSION;
    }
}
