/*
 * Obtains a device identifier string by binding to an external service, receiving its binder
 * through a one-slot queue, and making one raw Binder transaction on it. The connection callback
 * runs separately and hands the binder over through the queue, which fetchDeviceId polls for up to
 * three seconds. Every failure path returns an empty string, and after a successful bind each path
 * tries to unbind.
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

public class MsaIdProvider extends IdProvider {
  private final Context appContext;
  /**
   * Capacity 1, so at most one binder waits between the callback and the polling call.
   */
  private final LinkedBlockingQueue<IBinder> binderQueue = new LinkedBlockingQueue<>(1);

  private final ServiceConnection serviceConnection = new ServiceConnection() {
    @Override public void onServiceConnected(ComponentName name, IBinder service) {
      try {
        // The timed offer keeps the callback from blocking indefinitely; if the slot stays full
        // for 3000 ms the binder is dropped.
        binderQueue.offer(service, 3000, TimeUnit.MILLISECONDS);
      } catch (InterruptedException interruptedException) {
      }
    }

    @Override public void onServiceDisconnected(ComponentName name) {
    }
  };

  MsaIdProvider(Context context) {
    this.appContext = context;
  }

  @Override public String fetchDeviceId() {
    Intent intent = new Intent();

    intent.setClassName("com.mdid.msa", "com.mdid.msa.service.MsaIdService");
    intent.setAction("com.bun.msa.action.bindto.service");
    intent.putExtra("com.bun.msa.param.pkgname", appContext.getPackageName());
    // When bindService returns false nothing was bound, so the method returns "" at the end
    // without unbinding.
    if (appContext.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)) {
      IBinder iBinder;
      Parcel data, reply;
      try {
        // Yields null if no binder arrives within 3000 ms.
        iBinder = binderQueue.poll(3000, TimeUnit.MILLISECONDS);
        if (iBinder == null) {
          appContext.unbindService(serviceConnection);
          return "";
        }
        data = Parcel.obtain();
        reply = Parcel.obtain();
      } catch (Exception ignored) {
        appContext.unbindService(serviceConnection);
        return "";
      }
      String deviceId;
      // Raw Binder call into the bound service, transaction code 3
      try {
        data.writeInterfaceToken("com.bun.lib.MsaIdInterface");
        iBinder.transact(3, data, reply, 0);
        // Rethrows any exception the service wrote into the reply, which lands in the catch below
        // and yields "".
        reply.readException();
        deviceId = reply.readString();
      } catch (Throwable transactFailure) {
        try {
          data.recycle();
          reply.recycle();
          appContext.unbindService(serviceConnection);
          return "";
        } catch (Exception ignored) {
          return "";
        }
      }
      // The identifier is returned only if recycling and unbinding succeed; otherwise the method
      // returns "".
      try {
        data.recycle();
        reply.recycle();
        appContext.unbindService(serviceConnection);
        return deviceId;
      } catch (Exception ignored) {
      }
      return "";
    }
    return "";
  }
}
