/*
 * Implements ISim for multi-SIM devices by reaching per-subscription telephony and SMS calls
 * through ReflectHelper. The constructor loads the active subscription list once into _simMap,
 * keyed by slot index, and records success in _inited. The telephony and SMS methods call
 * checkInited first, so a failed load makes each of them throw. Most queries take the slot index
 * as simid and first check that slot's SIM state. They then map the slot to a long subscription id
 * with getSubId and pass it to the matching TelephonyManager or SmsManager method. Any exception
 * inside them, including the one from checkInited, is rethrown as UnsupportedException.
 */
package com.unicom.xiaowo.verify.sms;

import android.app.PendingIntent;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.unicom.xiaowo.verify.d.f;

import java.util.HashMap;
import java.util.List;

public class Android50Sim implements ISim
{
	private Context _context;
	/**
	 * Slot index (Integer) to Android50SimLocalSimInfo. Only entries that pass verify are stored,
	 * and the map is filled only during construction.
	 */
	private HashMap _simMap = new HashMap();
	private boolean _inited = false;

	public Android50Sim(Context context)
	{
		this._context = context;
		// The load happens only here, so SIMs inserted or removed after construction are not
		// reflected in _simMap.
		this._inited = init();
	}

	private boolean init()
	{
		if (!loadLocalSimInfo())
		{
			f.a(getName() + " init Fail");
			return false;
		}

		f.a(getName() + " init OK");
		return true;
	}

	private boolean loadLocalSimInfo()
	{
		try
		{
			this._simMap.clear();
			// Subscription info is read through reflection from the Android 5.0 SubscriptionManager
			Class simClass = Class.forName("android.telephony.SubscriptionManager");
			// When the static list method is absent the load returns false, init fails, and every
			// later query throws.
			boolean exist = ReflectHelper.checkMethodExist(simClass, "getActiveSubInfoList", null, null);
			if (!exist)
				return false;

			Object retObj = ReflectHelper.callStaticMethod(simClass, "getActiveSubInfoList", null, null);
			// A null list counts as success with an empty map. Init then reports OK, and getSubId
			// returns -1000 for every slot.
			if (retObj != null)
			{
				List simInfoList = (List)retObj;
				for (Object simInfoObj : simInfoList)
				{

					Android50SimLocalSimInfo sim = new Android50SimLocalSimInfo();

					// Each field is read by name from the platform info object. The -1000 defaults
					// for the ids match the value verify rejects and the value getSubId returns
					// for unknown slots.
					sim.slotId = ((Integer)ReflectHelper.getFieldValue(simInfoObj, "slotId", Integer.valueOf(-1000))).intValue();
					sim.subId = ((Long)ReflectHelper.getFieldValue(simInfoObj, "subId", Integer.valueOf(-1000))).longValue();
					sim.mcc = ((Integer)ReflectHelper.getFieldValue(simInfoObj, "mcc", Integer.valueOf(0))).intValue();
					sim.mnc = ((Integer)ReflectHelper.getFieldValue(simInfoObj, "mnc", Integer.valueOf(0))).intValue();
					sim.displayName = ((String)ReflectHelper.getFieldValue(simInfoObj, "displayName", ""));

					// Drops entries with a negative subId or slotId, for example a slotId left at
					// -1000.
					if (sim.verify())
					{
						// A later entry for the same slotId replaces the earlier one.
						this._simMap.put(Integer.valueOf(sim.slotId), sim);
					}

				}

			}

			return true;
		}
		catch (Throwable e)
		{
		}
		// Any Throwable during loading, including a failed cast of a value that was read, ends the
		// load with false and no detail logged.
		return false;
	}

	private TelephonyManager getTelephonyManager()
	{
		return (TelephonyManager)this._context.getSystemService("phone");
	}

	private void checkInited()
	{
		// Each caller's catch rewraps this, so callers see UnsupportedException rather than this
		// RuntimeException.
		if (!this._inited)
			throw new RuntimeException("Android50Sim Init failed");
	}

	public boolean isReady()
	{
		return this._inited;
	}

	public String getNetworkOperator(int simid)
	{
		try
		{
			checkInited();
			// If the slot is not in SIM_STATE_READY, the method returns an empty string without
			// calling the per-subscription method.
			int simState = getSimState(simid);
			if (simState != TelephonyManager.SIM_STATE_READY) {
				return "";
			}

			// A ready slot with no entry in _simMap gives -1000 here, and that value is passed on
			// to the platform call unchanged.
			long subId = getSubId(simid);

			// The overload taking a long is looked up, which matches the long subscription id used
			// in this class.
			return (String)ReflectHelper.callMethod(getTelephonyManager(), "getNetworkOperator", new Class[] { Long.TYPE }, new Object[] { Long.valueOf(subId) });
		}
		catch (Exception e) {
			throw new UnsupportedException("Exception: " + e);
		}
	}

	public String getSimOperator(int simid)
	{
		try
		{
			checkInited();
			int simState = getSimState(simid);
			if (simState != TelephonyManager.SIM_STATE_READY) {
				return "";
			}

			long subId = getSubId(simid);

			return (String)ReflectHelper.callMethod(getTelephonyManager(), "getSimOperator", new Class[] { Long.TYPE }, new Object[] { Long.valueOf(subId) });
		}
		catch (Exception e) {
			throw new UnsupportedException("Exception: " + e);
		}
	}

	public String getSimSerialNumber(int simid)
	{
		try
		{
			checkInited();
			int simState = getSimState(simid);
			if (simState != TelephonyManager.SIM_STATE_READY) {
				return "";
			}

			long subId = getSubId(simid);

			return (String)ReflectHelper.callMethod(getTelephonyManager(), "getSimSerialNumber", new Class[] { Long.TYPE }, new Object[] { Long.valueOf(subId) });
		}
		catch (Throwable e)
		{
			throw new UnsupportedException("Exception: " + e);
		}
	}

	public String getIMSI(int simid)
	{
		try
		{
			checkInited();
			int simState = getSimState(simid);
			if (simState != TelephonyManager.SIM_STATE_READY) {
				return "";
			}

			long subid = getSubId(simid);

			return (String)ReflectHelper.callMethod(getTelephonyManager(), "getSubscriberId", new Class[] { Long.TYPE }, new Object[] { Long.valueOf(subid) });
		}
		catch (Exception e)
		{
			throw new UnsupportedException("Exception: " + e);
		}
	}

	public String getIMEI(int simid)
	{
		try
		{
			checkInited();
			// Unlike most queries, this passes the slot index itself and skips the SIM-state
			// check. It is attempted even for slots without a ready SIM.
			return (String)ReflectHelper.callMethod(getTelephonyManager(), "getDeviceId", new Class[] { Integer.TYPE }, new Object[] { Integer.valueOf(simid) });
		}
		catch (Throwable e)
		{
			throw new UnsupportedException("Exception: " + e);
		}
	}

	public int getSimState(int simid)
	{
		try
		{
			checkInited();
			// Serves as the readiness gate for most other queries. The slot index goes straight to
			// the int overload, with no subscription lookup.
			return ((Integer)ReflectHelper.callMethod(getTelephonyManager(), "getSimState", new Class[] { Integer.TYPE }, new Object[] { Integer.valueOf(simid) })).intValue();
		}
		catch (Throwable e)
		{
			throw new UnsupportedException("Exception: " + e);
		}
	}

	public boolean isDataConnectEnabled(int simid)
	{
		try
		{
			checkInited();
			int simState = getSimState(simid);
			if (simState != TelephonyManager.SIM_STATE_READY) {
				return false;
			}

			long subid = getSubId(simid);

			int state = ((Integer)ReflectHelper.callMethod(getTelephonyManager(), "getDataState", new Class[] { Long.TYPE }, new Object[] { Long.valueOf(subid) })).intValue();
			// Only DATA_CONNECTED counts as enabled, so any other data state returns false.
			if (state == TelephonyManager.DATA_CONNECTED)
			{
				return true;
			}

			return false;
		}
		catch (Exception e)
		{
			throw new UnsupportedException("Exception: " + e);
		}
	}

	public boolean isNetworkRoaming(int simid)
	{
		try
		{
			checkInited();
			int simState = getSimState(simid);
			if (simState != TelephonyManager.SIM_STATE_READY) {
				return false;
			}

			long subId = getSubId(simid);

			return ((Boolean)ReflectHelper.callMethod(getTelephonyManager(), "isNetworkRoaming", new Class[] { Long.TYPE }, new Object[] { Long.valueOf(subId) })).booleanValue();
		}
		catch (Exception e) {
			throw new UnsupportedException("Exception: " + e);
		}
	}

	public boolean sendTextMessage(int simid, String destinationAddress, String scAddress, String text, PendingIntent sentIntent, PendingIntent deliveryIntent)
	{
		try
		{
			checkInited();
			long subid = getSubId(simid);
			// -1000 is the value getSubId returns for a slot with no stored entry. The send is
			// skipped and false returned instead of throwing. No SIM-state check is made before
			// sending.
			if (subid == -1000L)
			{
				f.a(String.format("simid(%s) does NOT exist, bye", new Object[] { Integer.valueOf(simid) }));
				return false;
			}

			Class smsManagerClass = Class.forName("android.telephony.SmsManager");
			// Gets an SmsManager bound to that subscription, so the message goes out on the chosen
			// SIM.
			Object smsManager = ReflectHelper.callStaticMethod(smsManagerClass, "getSmsManagerForSubscriber", new Class[] { Long.TYPE }, new Object[] { Long.valueOf(subid) });

			ReflectHelper.callMethod(smsManager, "sendTextMessage", new Class[] { String.class, String.class, String.class, PendingIntent.class, PendingIntent.class }, new Object[] { destinationAddress, scAddress, text, sentIntent, deliveryIntent });
			// True only means the platform call returned without an exception. Sent and delivery
			// status come back through the PendingIntents.
			return true;
		}
		catch (Exception e) {
			throw new UnsupportedException("Exception: " + e);
		}
	}

	public boolean sendDataMessage(int simid, String destinationAddress, String scAddress, String data, PendingIntent sentIntent, PendingIntent deliveryIntent)
	{
		try
		{
			checkInited();
			long subid = getSubId(simid);
			if (subid == -1000L)
			{
				f.a(String.format("simid(%s) does NOT exist, bye", new Object[] { Integer.valueOf(simid) }));
				return false;
			}

			Class smsManagerClass = Class.forName("android.telephony.SmsManager");
			Object smsManager = ReflectHelper.callStaticMethod(smsManagerClass, "getSmsManagerForSubscriber", new Class[] { Long.TYPE }, new Object[] { Long.valueOf(subid) });

			// The destination port is fixed at 1, and the text is turned into bytes with the
			// platform default charset.
			ReflectHelper.callMethod(smsManager, "sendDataMessage", new Class[] { String.class, String.class, Short.TYPE, byte[].class, PendingIntent.class, PendingIntent.class }, new Object[] { destinationAddress, scAddress, Short.valueOf((short)1), data.getBytes(), sentIntent, deliveryIntent });

			return true;
		}
		catch (Exception e) {
			throw new UnsupportedException("Exception: " + e);
		}
	}

	public long getSubId(int simid)
	{
		try
		{
			checkInited();
			// simid is looked up as a slot index, because _simMap is keyed by slotId.
			Android50SimLocalSimInfo simInfo = (Android50SimLocalSimInfo)this._simMap.get(Integer.valueOf(simid));
			if (simInfo == null)
				return -1000L;

			return simInfo.subId;
		}
		catch (Exception e) {
			throw new UnsupportedException("Exception: " + e);
		}
	}

	public String getName()
	{
		return "Android50Sim";
	}
}
