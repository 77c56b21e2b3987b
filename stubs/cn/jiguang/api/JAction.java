/*
 * Stand-in for the maker's platform library: cn.jiguang.api.JAction, the plugin interface an SDK
 * registers with the platform core through JCoreInterface.initAction.
 */
package cn.jiguang.api;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;

import java.nio.ByteBuffer;

public interface JAction {
    boolean isSupportedCMD(int cmd);

    long dispatchMessage(Context context, long sequenceId, int cmd, Object data, ByteBuffer buffer);

    void onActionRun(Context context, long sequenceId, Bundle data, Object obj);

    void onEvent(Context context, long sequenceId, int code);

    void handleMessage(Context context, long sequenceId, Object msg);

    void dispatchTimeOutMessage(Context context, long sequenceId, long cmd, int timeOut);

    IBinder getBinderByType(String type);

    String getSdkVersion();
}
