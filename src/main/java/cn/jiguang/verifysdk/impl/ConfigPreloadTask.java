/*
 * Waits a limited time on a background config refresh and turns its outcome into a result code for
 * the caller. run blocks on the FutureTask and maps a true result to 8000, a false result or an
 * interrupted or failed task to 8004, and a timeout to 8005. It applies the server Wi-Fi flag when
 * a config is loaded, then posts the code and flag to the main looper through
 * ConfigPreloadResultTask. Nothing is posted when callback is null.
 */
package cn.jiguang.verifysdk.impl;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.jiguang.verifysdk.api.RequestCallback;
import cn.jiguang.verifysdk.config.Configs;
import cn.jiguang.verifysdk.config.ConfigManager;
import cn.jiguang.verifysdk.util.Logger;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

class ConfigPreloadTask implements Runnable {

    final VerifyManager outer;
    final FutureTask task;
    final int timeoutMillis;
    final Context context;
    final RequestCallback callback;

    ConfigPreloadTask(VerifyManager outer, FutureTask task, int timeoutMillis, Context context, RequestCallback callback) {
        this.outer = outer;
        this.task = task;
        this.timeoutMillis = timeoutMillis;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void run() {
        boolean result = false;
        int code = 8004;

        try {
            // Blocks this worker for at most timeoutMillis. The refresh runs on another executor,
            // and this method does not cancel it when the wait times out.
            result = (Boolean) task.get(timeoutMillis, TimeUnit.MILLISECONDS);
            if (result) {
                code = 8000;
            } else {
                code = 8004;
            }
            Configs config = ConfigManager.getInstance().getConfig();
            if (config != null) {
                outer.applyWifiSwitch(context, config.changeWifiFlag);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (TimeoutException e) {
            Logger.info("JVerificationInterface", "[configPreload] TimeoutException.");
            code = 8005;
        }

        if (callback != null) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new ConfigPreloadResultTask(this, code, result));
        }
    }
}
