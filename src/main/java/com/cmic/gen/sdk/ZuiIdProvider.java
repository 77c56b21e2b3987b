/*
 * Binds to an external service, waits up to three seconds for its binder through a one-slot queue,
 * and reads an identifier string from one raw Binder transaction, returning "" when the bind, the
 * wait or the call fails.
 */
package com.cmic.gen.sdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Parcel;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Like MsaIdProvider, it unbinds after every bound attempt.
 */
public class ZuiIdProvider extends IdProvider {
  private final Context appContext;
  private final LinkedBlockingQueue<IBinder> binderQueue = new LinkedBlockingQueue<>(1);

  private final ServiceConnection serviceConnection = new ServiceConnection() {
    @Override public void onServiceConnected(ComponentName name, IBinder service) {
      try {
        binderQueue.offer(service, 3000, TimeUnit.MILLISECONDS);
      } catch (InterruptedException interruptedException) {
      }
    }

    @Override public void onServiceDisconnected(ComponentName name) {
    }
  };

  ZuiIdProvider(Context context) {
    this.appContext = context;
  }

  @Override public String fetchDeviceId() {
    Intent intent = new Intent();
    intent.setClassName("com.zui.deviceidservice", "com.zui.deviceidservice.DeviceidService");
    if (appContext.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)) {
      // Both parcels are obtained before the wait so the finally block can always recycle them.
      Parcel data = Parcel.obtain(), reply = Parcel.obtain();
      // Raw Binder call into the bound service, transaction code 1
      try {
        IBinder iBinder = binderQueue.poll(3000, TimeUnit.MILLISECONDS);
        // The return here still runs the finally block, so the service is unbound even on timeout.
        if (iBinder == null) return "";
        data.writeInterfaceToken("com.zui.deviceidservice.IDeviceidInterface");
        iBinder.transact(1, data, reply, 0);
        reply.readException();
        return reply.readString();
      } catch (Exception ignored) {
      } finally {
        // Runs on every path once the bind succeeded, including returns and caught exceptions.
        reply.recycle();
        data.recycle();
        appContext.unbindService(serviceConnection);
      }
    }
    return "";
  }
}
