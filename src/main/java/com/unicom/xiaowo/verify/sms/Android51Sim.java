/*
 * Implements ISim on the same pattern as Android50Sim, but through the subscription manager system
 * service and int subscription ids. The constructor first loads active subscriptions into _simMap,
 * keyed by slot index. It then checks TelephonyManager and SmsManager for the per-subscription
 * methods, and both steps must succeed for _inited to be true. The telephony and SMS methods take
 * a slot index and most gate on SIM state. They convert the slot to a subscription id through
 * getSubId and call the int overload by reflection. Any exception, including the init failure, is
 * wrapped in the nested UnsupportedException.
 */
package com.unicom.xiaowo.verify.sms;

import android.app.PendingIntent;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.unicom.xiaowo.verify.d.f;

import java.util.HashMap;
import java.util.List;

public class Android51Sim
  implements ISim
{
  private Context _context;
  private HashMap _simMap = new HashMap();

  /**
   * Set once from init in the constructor and never reset, so a failed init leaves the object
   * unusable for good.
   */
  private boolean _inited = false;
  public Android51Sim(Context context)
  {
    this._context = context;

    // Loading and method checks happen only here, so later SIM changes are not picked up.
    this._inited = init();
  }

  private TelephonyManager getTelephonyManager() {
    return (TelephonyManager)this._context.getSystemService("phone");
  }

  private boolean init()
  {
    if (!loadLocalSimInfo())
    {
      f.a(getName() + " init Fail");
      return false;
    }

    // Runs after loading, so a device whose subscription list loads but lacks any checked method
    // is still reported as not ready.
    if (!checkMethods())
    {
      f.a(getName() + " init Fail");
      return false;
    }

    f.a(getName() + " init OK");
    return true;
  }

  // Verifies that the per-subscription methods used below exist on this device
  private boolean checkMethods()
  {
    try
    {
      // getDeclaredMethod throws NoSuchMethodException when a method is absent, and the catch
      // below turns that into false.
      TelephonyManager.class.getDeclaredMethod("getNetworkOperatorForSubscription", new Class[] { Integer.TYPE });
      TelephonyManager.class.getDeclaredMethod("getNetworkOperatorName", new Class[] { Integer.TYPE });
      TelephonyManager.class.getDeclaredMethod("getSimOperatorNameForSubscription", new Class[] { Integer.TYPE });
      TelephonyManager.class.getDeclaredMethod("getSubscriberId", new Class[] { Integer.TYPE });
      TelephonyManager.class.getDeclaredMethod("isNetworkRoaming", new Class[] { Integer.TYPE });

      Class smsManagerClass = Class.forName("android.telephony.SmsManager");
      // Looked up on SmsManager itself, because the send methods call this factory statically.
      smsManagerClass.getDeclaredMethod("getSmsManagerForSubscriptionId", new Class[] { Integer.TYPE });

      return true;
    } catch (Throwable e) {
      f.a("Android5.1 " + e.getMessage());
      return false;
    }
  }

  private boolean loadLocalSimInfo()
  {
    try
    {
      this._simMap.clear();

      // The loaded class is not used; the call only makes a missing class end in the catch.
      Class.forName("android.telephony.SubscriptionManager");

      // If this returns null, the getClass call below throws and the load returns false.
      Object subscriptionManager = this._context.getSystemService("telephony_subscription_service");

      boolean exist = ReflectHelper.checkMethodExist(subscriptionManager.getClass(), "getActiveSubscriptionInfoList", null, null);
      if (!exist)
        return false;

      // Called on the service instance, where Android50Sim uses a static call instead.
      Object retObj = ReflectHelper.callMethod(subscriptionManager, "getActiveSubscriptionInfoList", null, null);
      if (retObj != null)
      {
        List simInfoList = (List)retObj;
        for (Object simInfoObj : simInfoList)
        {
          Android51SimLocalSimInfo sim = new Android51SimLocalSimInfo();
          // Reads the platform's field names, which have the m prefix. The -1000 defaults match
          // the value verify rejects.
          sim.slotId = ((Integer)ReflectHelper.getFieldValue(simInfoObj, "mSimSlotIndex", Integer.valueOf(-1000))).intValue();
          sim.subId = ((Integer)ReflectHelper.getFieldValue(simInfoObj, "mId", Integer.valueOf(-1000))).intValue();
          sim.mcc = ((Integer)ReflectHelper.getFieldValue(simInfoObj, "mMcc", Integer.valueOf(0))).intValue();
          sim.mnc = ((Integer)ReflectHelper.getFieldValue(simInfoObj, "mMnc", Integer.valueOf(0))).intValue();
          sim.displayName = ((String)ReflectHelper.getFieldValue(simInfoObj, "mDisplayName", ""));

          // phoneId comes from the subscription manager, looked up by subscription id. If the call
          // gives null, unboxing throws and the whole load fails.
          sim.phoneId = ((Integer)ReflectHelper.callMethod(subscriptionManager, "getPhoneId", new Class[] { Integer.TYPE }, new Object[] { Integer.valueOf(sim.subId) })).intValue();

          f.a("[SUBINFO] " + sim);

          // Entries need a non-negative subId, slotId and phoneId; e.g. subId 1, slot 0, phoneId
          // -1 is dropped.
          if (sim.verify())
          {
            // Keyed by slot index, so a later entry for the same slot replaces the earlier one.
            this._simMap.put(Integer.valueOf(sim.slotId), sim);
          }
        }
      }

      return true;
    }
    catch (Throwable e)
    {
    }

    // Any Throwable during loading gives false with no detail, so only the generic init-fail
    // message is logged.
    return false;
  }

  private void checkInited()
  {
    if (!this._inited)
      throw new RuntimeException("Android51Sim Init failed");
  }

  public boolean isReady()
  {
    return this._inited;
  }

  public String getNetworkOperator(int simid)
  {
    try {
      checkInited();
      int simState = getSimState(simid);
      if (simState != TelephonyManager.SIM_STATE_READY) {
        return "";
      }

      // The long from getSubId is narrowed to int for the int overload. Subscription ids here come
      // from int fields, so the cast keeps the value, and -1000 stays -1000.
      int subId = (int)getSubId(simid);

      return (String)ReflectHelper.callMethod(getTelephonyManager(), "getNetworkOperatorForSubscription", new Class[] { Integer.TYPE }, new Object[] { Integer.valueOf(subId) });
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

      int subId = (int)getSubId(simid);

      return (String)ReflectHelper.callMethod(getTelephonyManager(), "getSimOperatorNumericForSubscription", new Class[] { Integer.TYPE }, new Object[] { Integer.valueOf(subId) });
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

      int subId = (int)getSubId(simid);

      return (String)ReflectHelper.callMethod(getTelephonyManager(), "getSimSerialNumber", new Class[] { Integer.TYPE }, new Object[] { Integer.valueOf(subId) });
    }
    catch (Throwable e) {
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

      int subid = (int)getSubId(simid);

      return (String)ReflectHelper.callMethod(getTelephonyManager(), "getSubscriberId", new Class[] { Integer.TYPE }, new Object[] { Integer.valueOf(subid) });
    }
    catch (Exception e) {
      throw new UnsupportedException("Exception: " + e);
    }
  }

  public String getIMEI(int simid)
  {
    try
    {
      checkInited();
      // As in Android50Sim, this passes the slot index directly and skips the SIM-state check.
      return (String)ReflectHelper.callMethod(getTelephonyManager(), "getDeviceId", new Class[] { Integer.TYPE }, new Object[] { Integer.valueOf(simid) });
    }
    catch (Throwable e) {
      throw new UnsupportedException("Exception: " + e);
    }
  }

  public int getSimState(int simid)
  {
    try
    {
      checkInited();
      // Serves as the gate for the other queries. The slot index, not a subscription id, is
      // passed.
      return ((Integer)ReflectHelper.callMethod(getTelephonyManager(), "getSimState", new Class[] { Integer.TYPE }, new Object[] { Integer.valueOf(simid) })).intValue();
    }
    catch (Throwable e) {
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

      int subid = (int)getSubId(simid);

      // The result comes from getDataEnabled, not from the data connection state that Android50Sim
      // checks.
      return ((Boolean)ReflectHelper.callMethod(getTelephonyManager(), "getDataEnabled", new Class[] { Integer.TYPE }, new Object[] { Integer.valueOf(subid) })).booleanValue();
    }
    catch (Exception e) {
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

      int subId = (int)getSubId(simid);

      return ((Boolean)ReflectHelper.callMethod(getTelephonyManager(), "isNetworkRoaming", new Class[] { Integer.TYPE }, new Object[] { Integer.valueOf(subId) })).booleanValue();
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
      int subid = (int)getSubId(simid);
      // The int is widened for the comparison, so a -1000 from getSubId still matches and the send
      // is skipped with false.
      if (subid == -1000L)
      {
        f.a(String.format("simid(%s) does NOT exist, bye", new Object[] { Integer.valueOf(simid) }));
        return false;
      }

      Class smsManagerClass = Class.forName("android.telephony.SmsManager");
      // Uses the int-id factory that checkMethods tested for, giving an SmsManager tied to that
      // subscription.
      Object smsManager = ReflectHelper.callStaticMethod(smsManagerClass, "getSmsManagerForSubscriptionId", new Class[] { Integer.TYPE }, new Object[] { Integer.valueOf(subid) });

      ReflectHelper.callMethod(smsManager, "sendTextMessage", new Class[] { String.class, String.class, String.class, PendingIntent.class, PendingIntent.class }, new Object[] { destinationAddress, scAddress, text, sentIntent, deliveryIntent });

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
      int subid = (int)getSubId(simid);
      if (subid == -1000L)
      {
        f.a(String.format("simid(%s) does NOT exist, bye", new Object[] { Integer.valueOf(simid) }));
        return false;
      }

      Class smsManagerClass = Class.forName("android.telephony.SmsManager");
      Object smsManager = ReflectHelper.callStaticMethod(smsManagerClass, "getSmsManagerForSubscriptionId", new Class[] { Integer.TYPE }, new Object[] { Integer.valueOf(subid) });

      // The destination port is fixed at 1, and the data string is turned into bytes with the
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
      // Looked up by slot index. A slot without a verified entry gives -1000.
      Android51SimLocalSimInfo simInfo = (Android51SimLocalSimInfo)this._simMap.get(Integer.valueOf(simid));
      if (simInfo == null)
      {
        return -1000L;
      }
      return simInfo.subId;
    }
    catch (Exception e) {
      throw new UnsupportedException("Exception: " + e);
    }
  }

  public String getName()
  {
    return "Android51Sim";
  }

  /**
   * Unchecked exception that the telephony and SMS methods here throw in place of any failure they
   * catch.
   */
  public static class UnsupportedException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public UnsupportedException() {
    }

    public UnsupportedException(String message) {
      super(message);
    }
  }
}
