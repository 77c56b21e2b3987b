/*
 * Plugs the verification module into the JAction interface without handling anything: it accepts
 * no command, ignores every message, event and timeout, offers no binder, and only reports the SDK
 * version.
 */
package cn.jiguang.verifysdk.api;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;

import cn.jiguang.api.JAction;
import cn.jiguang.verifysdk.util.SdkVersion;

import java.nio.ByteBuffer;

public class JVerificationAction implements JAction {


    private static final String TAG = "JVerificationAction";
    private static final int CODE_REG = 0;

    @Override
    public boolean isSupportedCMD(int cmd) {
        // Every cmd is declined, whatever its value.
        return false;
    }

    @Override
    public long dispatchMessage(Context context, long uid, int cmd, Object arg, ByteBuffer data) {
        // Returns 0 for any message; arg and data are never read.
        return 0;
    }

    @Override
    public void onActionRun(Context context, long uid, Bundle data, Object cb) {


    }

    @Override
    public void onEvent(Context context, long uid, int cmd) {

    }

    @Override
    public void handleMessage(Context context, long uid, Object msg) {

    }

    @Override
    public void dispatchTimeOutMessage(Context context, long uid, long time, int cmd) {

    }

    @Override
    public IBinder getBinderByType(String serviceName) {
        return null;
    }

    public String getSdkVersion() {
        // The value comes from the SdkVersion constant, so it changes only with that class.
        return SdkVersion.VERSION;
    }


}
