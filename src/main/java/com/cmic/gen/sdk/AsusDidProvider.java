/*
 * Reads a device ID by binding to a system service and making one binder transaction, returning an
 * empty string when binding, waiting or the call fails. The service connection hands its binder to
 * getId through a one-slot blocking queue, so getId blocks for up to three seconds waiting for the
 * connection.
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

public class AsusDidProvider extends IdProvider {

	/**
	 * Capacity 1, so onServiceConnected waits up to 3000 ms for a free slot.
	 */
	private final LinkedBlockingQueue<IBinder> binderQueue = new LinkedBlockingQueue<>(1);
	private final Context context;

	private final ServiceConnection connection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
			try {
				binderQueue.offer(iBinder, 3000, TimeUnit.MILLISECONDS);
			} catch (Exception ignored) {
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
		}
	};

	AsusDidProvider(Context context) {
		this.context = context;
	}

	@Override
	public String getId() {
		String did = "";
		Intent intent = new Intent();
		intent.setAction("com.asus.msa.action.ACCESS_DID");
		ComponentName componentName = new ComponentName("com.asus.msa.SupplementaryDID", "com.asus.msa.SupplementaryDID.SupplementaryDIDService");
		intent.setComponent(componentName);
		// If bindService returns false nothing was bound, so no unbind is made and the empty ID is
		// returned.
		if (context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
			IBinder iBinder;
			try {
				iBinder = binderQueue.poll(3000, TimeUnit.MILLISECONDS);
				if (null == iBinder) {
					context.unbindService(connection);
					return did;
				}
			} catch (Exception e) {
				context.unbindService(connection);
				return did;
			}

			Parcel data = Parcel.obtain();
			Parcel reply = Parcel.obtain();
			try {
				data.writeInterfaceToken("com.asus.msa.SupplementaryDID.IDidAidlInterface");
				iBinder.transact(3, data, reply, 0);
				// readException rethrows a remote failure, which the empty catch turns into an
				// empty ID.
				reply.readException();
				did = reply.readString();
			} catch (Throwable ignored) {
			} finally {
				try {
					data.recycle();
					reply.recycle();
					context.unbindService(connection);
				} catch (Exception ignored) {
				}
			}
		}

		return did;
	}
}
