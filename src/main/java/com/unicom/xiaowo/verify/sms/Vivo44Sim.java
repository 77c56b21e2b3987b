/*
 * ISim back end for vivo-brand devices on Android 4.4 that reaches the multi-SIM telephony and SMS
 * services through hidden classes by reflection. The constructor runs init once. It passes only
 * when the brand and API level match, the multi-SIM classes load and at least one inserted SIM is
 * listed, and it records each SIM's id by slot. Each public operation calls checkInited first,
 * then fetches the multi-SIM TelephonyManager or the isms_msim service afresh. Any failure becomes
 * UnsupportedException, which SimHelper's fallback treats as a cue to try the next back end.
 */
package com.unicom.xiaowo.verify.sms;

import android.app.PendingIntent;
import android.content.Context;
import android.os.IBinder;
import android.telephony.TelephonyManager;

import com.unicom.xiaowo.verify.d.f;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.List;

public class Vivo44Sim implements ISim {

	/**
	 * Matched as a substring of the lower-cased Build.BRAND.
	 */
	private static final String BRAND = "vivo";
	private Context _context;
	private boolean _isInited;
	/**
	 * Slot index to SIM info. It is filled only during init, and a later entry with the same slot
	 * replaces an earlier one.
	 */
	private HashMap<Integer, LocalSimInfo> _simMap = new HashMap();

	public Vivo44Sim(Context context) {
		_context = context;
		_isInited = init();
	}

	static class LocalSimInfo {
		@Override
		public String toString() {
			return "mSimId:" + mSimId + " mSlot:" + mSlot;
		}

		public long mSimId = -1;
		public int mSlot = -1;
	}

	/**
	 * do/while(false) lets each failed check break out to the shared failure return.
	 */
	private boolean init() {
		try {
			do {
				if (!android.os.Build.BRAND.toLowerCase().contains(BRAND)) {
					break;
				}

				// Exact match on API 19, so newer versions are rejected as well.
				if (android.os.Build.VERSION.SDK_INT != android.os.Build.VERSION_CODES.KITKAT) {
					break;
				}

				// Both calls act as probes: a missing class or method lands in the catch and init
				// fails.
				getTelephonyManagerEx();
				Class.forName("com.android.internal.telephony.msim.ISmsMSim");

				Class siminfo = Class.forName("android.provider.Telephony$SIMInfo");
				Object result = ReflectHelper.callStaticMethod(siminfo, "getInsertedSIMList",
						new Class[] { Context.class }, new Object[] { _context });
				List<?> simList = (List<?>) result;
				for (Object obj : simList) {
					LocalSimInfo simInfo = new LocalSimInfo();
					// The unboxing casts require mSimId to be a long and mSlot an int. A missing
					// field or different type throws, which fails init.
					simInfo.mSimId = (Long) ReflectHelper.getFieldValue(obj, "mSimId", -1);
					simInfo.mSlot = (Integer) ReflectHelper.getFieldValue(obj, "mSlot", -1);
					f.a("[SUBINFO] " + simInfo);
					_simMap.put(simInfo.mSlot, simInfo);
				}

				// An empty list means no SIM was reported, so the back end stays not ready.
				if (simList == null || simList.isEmpty()) {
					break;
				}

				f.a(getName() + " init OK");
				return true;
			} while (false);
		} catch (Throwable t) {
			f.a(getName() + " init Fail");
			return false;
		}

		f.a(getName() + " init Fail");
		return false;
	}

	/**
	 * The RuntimeException thrown here is caught by each caller and rethrown as
	 * UnsupportedException.
	 */
	private void checkInited() {
		if (!_isInited) {
			throw new RuntimeException("vivo 44Sim init failed");
		}
	}

	/**
	 * Null argument types make getDeclaredMethod look up the no-argument getDefault.
	 */
	private Object getTelephonyManagerEx() throws ClassNotFoundException, IllegalArgumentException,
			IllegalAccessException, NoSuchMethodException, InvocationTargetException {
		Class<?> msimTelephonyManager = Class.forName("android.telephony.MSimTelephonyManager");
		return ReflectHelper.callStaticMethod(msimTelephonyManager,
				"getDefault", null, null);
	}

	public boolean isReady() {
		return _isInited;
	}

	@Override
	public String getNetworkOperator(int slot) {
		try {
			// SimHelper passes slot index 0 or 1 here.
			checkInited();
			Object telephonyManager = getTelephonyManagerEx();
			// The method is looked up on the runtime class of the returned manager, and the slot
			// index is passed as the int argument.
			return (String) ReflectHelper.callMethod(telephonyManager, "getNetworkOperator",
					new Class[] { int.class }, new Object[] { slot });
		} catch (Exception e) {
			throw new UnsupportedException("Exception: " + e);
		}
	}

	@Override
	public String getSimOperator(int slot) {
		try {
			checkInited();
			Object telephonyManager = getTelephonyManagerEx();
			return (String) ReflectHelper.callMethod(telephonyManager, "getSimOperator",
					new Class[] { int.class }, new Object[] { slot });
		} catch (Exception e) {
			throw new UnsupportedException("Exception: " + e);
		}
	}

	@Override
	public String getSimSerialNumber(int slot) {
		try {
			checkInited();
			Object telephonyManager = getTelephonyManagerEx();
			return (String) ReflectHelper.callMethod(telephonyManager, "getSimSerialNumber", new Class[] { int.class },
					new Object[] { slot });
		} catch (Throwable t) {
			throw new UnsupportedException("Exception: " + t);
		}
	}

	@Override
	public String getIMSI(int slot) {
		try {
			checkInited();
			Object telephonyManager = getTelephonyManagerEx();
			// The IMSI comes from the per-slot getSubscriberId.
			return (String) ReflectHelper.callMethod(telephonyManager, "getSubscriberId", new Class[] { int.class },
					new Object[] { slot });
		} catch (Exception e) {
			throw new UnsupportedException("Exception: " + e);
		}
	}

	@Override
	public String getIMEI(int slot) {
		try {
			checkInited();
			Object telephonyManager = getTelephonyManagerEx();
			// The IMEI comes from the per-slot getDeviceId.
			return (String) ReflectHelper.callMethod(telephonyManager, "getDeviceId", new Class[] { int.class },
					new Object[] { slot });
		} catch (Throwable t) {
			throw new UnsupportedException("Exception: " + t);
		}
	}

	@Override
	public int getSimState(int slot) {
		try {
			checkInited();
			Object telephonyManager = getTelephonyManagerEx();
			return (Integer) ReflectHelper.callMethod(telephonyManager, "getSimState", new Class[] { int.class },
					new Object[] { slot });
		} catch (Throwable t) {
			throw new UnsupportedException("Exception: " + t);
		}
	}

	/**
	 * Returns false without querying data state unless the slot's SIM is ready. getDataState takes
	 * the long SIM id from _simMap rather than the slot, and an unknown slot sends -1000.
	 */
	@Override
	public boolean isDataConnectEnabled(int slot) {
		try {
			checkInited();
			if (getSimState(slot) != TelephonyManager.SIM_STATE_READY) {
				return false;
			}
			long simId = getSubId(slot);
			Object telephonyManager = getTelephonyManagerEx();
			// Long.TYPE selects a primitive long parameter, and the boxed Long argument is unboxed
			// by invoke.
			int state = (Integer) ReflectHelper.callMethod(telephonyManager, "getDataState", new Class[] { Long.TYPE },
					new Object[] { simId });
			if (state == TelephonyManager.DATA_CONNECTED) {
				return true;
			}
			return false;
		} catch (Exception e) {
			throw new UnsupportedException("Exception: " + e);
		}
	}

	@Override
	public boolean isNetworkRoaming(int slot) {
		try {
			checkInited();
			Object telephonyManager = getTelephonyManagerEx();
			return (Boolean) ReflectHelper.callMethod(telephonyManager, "isNetworkRoaming", new Class[] { int.class },
					new Object[] { slot });
		} catch (Exception e) {
			throw new UnsupportedException("Exception: " + e);
		}
	}

	/**
	 * A negative slot returns false without contacting the service. Otherwise the isms_msim binder
	 * is looked up, wrapped by the stub's asInterface and called with the package name first and
	 * the slot last. A missing service or method ends as UnsupportedException.
	 */
	@Override
	public boolean sendTextMessage(int slot, String destinationAddress, String scAddress, String text,
			PendingIntent sentIntent, PendingIntent deliveryIntent) {
		try {
			checkInited();
			if (slot < 0) {
				return false;
			}

			Class<?> serviceManager = Class.forName("android.os.ServiceManager");
			Object ismsBinder = ReflectHelper.callStaticMethod(serviceManager, "getService",
					new Class[] { String.class }, new Object[] { "isms_msim" });

			Class<?> smsMSim = Class.forName("com.android.internal.telephony.msim.ISmsMSim$Stub");

			Object smsManager = ReflectHelper.callStaticMethod(smsMSim, "asInterface",
					new Class[] { IBinder.class }, new Object[] { ismsBinder });

			ReflectHelper.callMethod(smsManager, "sendText",
					new Class[] { String.class, String.class, String.class, String.class,
							PendingIntent.class, PendingIntent.class, int.class },
					new Object[] { _context.getPackageName(), destinationAddress, scAddress, text,
							sentIntent, deliveryIntent, slot });
			// true only means the request was handed to the service. The real outcome arrives
			// through sentIntent.
			return true;
		} catch (Throwable t) {
			throw new UnsupportedException("Exception: " + t);
		}
	}

	@Override
	public boolean sendDataMessage(int slot, String destinationAddress, String scAddress, String data,
			PendingIntent sentIntent, PendingIntent deliveryIntent) {
		try {
			checkInited();
			if (slot < 0) {
				return false;
			}

			Class<?> serviceManager = Class.forName("android.os.ServiceManager");
			Object ismsBinder = ReflectHelper.callStaticMethod(serviceManager, "getService", new Class[] { String.class },
					new Object[] { "isms_msim" });

			Class<?> smsMSim = Class.forName("com.android.internal.telephony.msim.ISmsMSim$Stub");

			Object smsManager = ReflectHelper.callStaticMethod(smsMSim, "asInterface", new Class[] { IBinder.class },
					new Object[] { ismsBinder });

			// Passes the fixed int 1 before the payload. The string is converted with getBytes,
			// which uses the platform default charset.
			ReflectHelper.callMethod(smsManager, "sendData",
					new Class[] { String.class, String.class, String.class, int.class, byte[].class, 
					PendingIntent.class, PendingIntent.class, int.class },
					new Object[] { _context.getPackageName(), destinationAddress, scAddress, 1, 
					data.getBytes(), sentIntent, deliveryIntent, slot});
			return true;
		} catch (Throwable t) {
			throw new UnsupportedException("Exception: " + t);
		}
	}

	/**
	 * Returns the mSimId recorded at init, or -1000 for a slot with no recorded SIM.
	 */
	@Override
	public long getSubId(int slot) {
		try {
			checkInited();
			LocalSimInfo si = _simMap.get(slot);
			if (si == null) {
				return -1000L;
			}
			return si.mSimId;
		} catch (Throwable t) {
			throw new UnsupportedException("Exception: " + t);
		}

	}

	/**
	 * SimHelper uses this name in its log lines.
	 */
	public String getName() {
		return "Vivo44Sim";
	}

}
