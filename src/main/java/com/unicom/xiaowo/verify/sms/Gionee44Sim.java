/*
 * Dual-SIM access for one phone brand on SDK 19, using reflected per-slot MSimTelephonyManager
 * methods for queries and the "isms_msim" binder service for sending. The constructor runs init
 * once and stores the result, and every accessor except isReady and getName first calls
 * checkInited and then a hidden method. Any failure, including the not-initialised
 * RuntimeException, is caught and rethrown as ISim.UnsupportedException. _simMap is filled only
 * during init and read only by getSubId, which isDataConnectEnabled uses to choose the id it
 * passes to getDataState.
 */
package com.unicom.xiaowo.verify.sms;

import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.os.IBinder;
import android.telephony.TelephonyManager;

import com.unicom.xiaowo.verify.d.f;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.List;

/**
 * Dual-SIM access via MSimTelephonyManager and the "isms_msim" binder service. simIndex goes
 * straight to the hidden methods as the slot argument.
 */
public class Gionee44Sim
        implements ISim {
    /**
     * Kept lowercase because it is matched against the lowercased Build.BRAND; an uppercase letter
     * here would make init fail on every device.
     */
    private static final String BRAND = "gionee";
    /**
     * Keyed by the boxed mSlot value read in init. Nothing clears or refreshes it after
     * construction, and a later SIM reporting the same slot overwrites the earlier entry.
     */
    private HashMap _simMap = new HashMap();
    private Context _context;
    /**
     * Written only by the constructor; false makes each checked method throw instead of returning
     * a value.
     */
    private boolean _isInited;

    public Gionee44Sim(Context context) {
        this._context = context;
        _isInited = init();
    }

    /**
     * The class lookups run first, so a device lacking them throws before the brand check. All
     * checks must pass: both classes load, Build.BRAND contains "gionee" ignoring case, SDK_INT is
     * exactly 19, and the inserted SIM list loads into _simMap.
     */
    private boolean init() {
        try {
            getTelephonyManagerEx();
            Class.forName("com.android.internal.telephony.msim.ISmsMSim");

            if (!Build.BRAND.toLowerCase().contains(BRAND)) {
                f.a(getName() + " init Fail");
                return false;
            }

            int sdkVersion = Build.VERSION.SDK_INT;
            if (sdkVersion != 19) {
                f.a(getName() + " init Fail");
                return false;
            }

            Class SIMInfoClass = Class.forName("android.provider.Telephony$SIMInfo");
            // A null list from the hidden call throws NullPointerException in the loop below. That
            // lands in the catch and makes init fail rather than leaving an empty map.
            List simList = (List) ReflectHelper.callStaticMethod(SIMInfoClass, "getInsertedSIMList", new Class[]{Context.class}, new Object[]{_context});
            for (Object simInfoObject : simList) {
                LocalSimInfo simInfo = new LocalSimInfo();
                // Entries are stored as read, with no validity check, so a SIM reporting slot -1
                // is still put in the map under key -1.
                simInfo.mSimId = (Long) ReflectHelper.getFieldValue(simInfoObject, "mSimId", -1);
                simInfo.mSlot = (Integer) ReflectHelper.getFieldValue(simInfoObject, "mSlot", -1);
                _simMap.put(Integer.valueOf(simInfo.mSlot), simInfo);
            }

            f.a(getName() + " init OK");
            return true;
        } catch (Throwable e) {
            f.a(getName() + " init Fail");
        }
        return false;
    }

    /**
     * The thrown RuntimeException never reaches callers directly, because every method that calls
     * this catches it and wraps it.
     */
    private void checkInited() {
        if (!_isInited) {
            throw new RuntimeException("gionee 44Sim init failed");
        }
    }

    /**
     * Fetched anew on each call rather than cached. Its checked reflection exceptions are caught
     * by init and by each caller.
     */
    private Object getTelephonyManagerEx()
            throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Class msimTelephonyManagerClass = Class.forName("android.telephony.MSimTelephonyManager");

        // The call passes no arguments. Exceptions from reflection propagate to init or to the
        // calling method, where they are wrapped.
        return ReflectHelper.callStaticMethod(msimTelephonyManagerClass, "getDefault", null, null);
    }

    public boolean isReady() {
        return _isInited;
    }

    public String getNetworkOperator(int simIndex) {
        try {
            checkInited();


            // simIndex is not range-checked here or in the other query methods, so what an
            // out-of-range slot returns depends on the hidden method.
            return (String) ReflectHelper.callMethod(getTelephonyManagerEx(), "getNetworkOperator", new Class[]{Integer.TYPE}, new Object[]{Integer.valueOf(simIndex)});

        } catch (Exception e) {
            throw new ISim.UnsupportedException("Exception: " + e);
        }
    }

    public String getSimOperator(int simIndex) {
        try {
            checkInited();


            return (String) ReflectHelper.callMethod(getTelephonyManagerEx(), "getSimOperator", new Class[]{Integer.TYPE}, new Object[]{Integer.valueOf(simIndex)});

        } catch (Exception e) {
            throw new ISim.UnsupportedException("Exception: " + e);
        }
    }

    public String getSimSerialNumber(int simIndex) {
        try {
            checkInited();


            return (String) ReflectHelper.callMethod(getTelephonyManagerEx(), "getSimSerialNumber", new Class[]{Integer.TYPE}, new Object[]{Integer.valueOf(simIndex)});

        } catch (Throwable e) {
            throw new ISim.UnsupportedException("Exception: " + e);
        }
    }

    public String getIMSI(int simIndex) {
        try {
            checkInited();


            return (String) ReflectHelper.callMethod(getTelephonyManagerEx(), "getSubscriberId", new Class[]{Integer.TYPE}, new Object[]{Integer.valueOf(simIndex)});

        } catch (Exception e) {
            throw new ISim.UnsupportedException("Exception: " + e);
        }
    }

    public String getIMEI(int simIndex) {
        try {
            checkInited();


            return (String) ReflectHelper.callMethod(getTelephonyManagerEx(), "getDeviceId", new Class[]{Integer.TYPE}, new Object[]{Integer.valueOf(simIndex)});

        } catch (Throwable e) {
            throw new ISim.UnsupportedException("Exception: " + e);
        }
    }

    public int getSimState(int simIndex) {
        try {
            checkInited();


            // The reflected result is unboxed, so a null return throws NullPointerException, and
            // the catch turns it into UnsupportedException.
            return ((Integer) ReflectHelper.callMethod(getTelephonyManagerEx(), "getSimState", new Class[]{Integer.TYPE}, new Object[]{Integer.valueOf(simIndex)})).intValue();
        } catch (Throwable e) {
            throw new ISim.UnsupportedException("Exception: " + e);
        }
    }

    public boolean isDataConnectEnabled(int simIndex) {
        try {
            checkInited();

            // Nothing is sent and no id is looked up for a slot that is not READY. getSimState's
            // own UnsupportedException passes through this catch and is wrapped a second time.
            if (getSimState(simIndex) != TelephonyManager.SIM_STATE_READY) return false;

            // For a READY slot that has no map entry this is -1000L, and that value is passed on
            // to getDataState unchanged.
            long simId = getSubId(simIndex);

            // This is the only query method that takes the long SIM id from _simMap rather than
            // the slot index.
            int dataState = ((Integer) ReflectHelper.callMethod(getTelephonyManagerEx(), "getDataState", new Class[]{Long.TYPE}, new Object[]{Long.valueOf(simId)})).intValue();


            // Only DATA_CONNECTED counts; connecting, suspended and disconnected states all report
            // false.
            if (dataState != TelephonyManager.DATA_CONNECTED) return false;

            return true;
        } catch (Exception e) {
            throw new ISim.UnsupportedException("Exception: " + e);
        }
    }

    public boolean isNetworkRoaming(int simIndex) {
        try {
            checkInited();


            // There is no READY check here, so roaming is queried even for an empty slot.
            return ((Boolean) ReflectHelper.callMethod(getTelephonyManagerEx(), "isNetworkRoaming", new Class[]{Integer.TYPE}, new Object[]{Integer.valueOf(simIndex)})).booleanValue();

        } catch (Exception e) {
            throw new ISim.UnsupportedException("Exception: " + e);
        }
    }

    public boolean sendTextMessage(int simIndex, String destAddr, String scAddr, String text, PendingIntent sentIntent, PendingIntent deliveryIntent) {
        try {
            checkInited();

            // A negative index returns false. There is no upper bound check here, so a too-large
            // index goes to the service.
            if (simIndex < 0) return false;

            Class ServiceManagerClass = Class.forName("android.os.ServiceManager");
            // The binder is looked up on every send. If the service is missing, the failure
            // surfaces as UnsupportedException from the later calls.
            Object ServiceObject = ReflectHelper.callStaticMethod(ServiceManagerClass, "getService", new Class[]{String.class}, new Object[]{"isms_msim"});


            Class ISmsMSimStubClass = Class.forName("com.android.internal.telephony.msim.ISmsMSim$Stub");
            Object ISmsMSimObject = ReflectHelper.callStaticMethod(ISmsMSimStubClass, "asInterface", new Class[]{IBinder.class}, new Object[]{ServiceObject});


            // The package name goes first as the calling identity, and the slot index is the last
            // argument.
            ReflectHelper.callMethod(ISmsMSimObject, "sendText", new Class[]{String.class, String.class, String.class, String.class, PendingIntent.class, PendingIntent.class, Integer.TYPE}, new Object[]{_context.getPackageName(), destAddr, scAddr, text, sentIntent, deliveryIntent, Integer.valueOf(simIndex)});


            return true;
        } catch (Throwable e) {
            throw new ISim.UnsupportedException("Exception: " + e);
        }
    }

    public boolean sendDataMessage(int simIndex, String destAddr, String scAddr, String text, PendingIntent sentIntent, PendingIntent deliveryIntent) {
        try {
            checkInited();

            if (simIndex < 0) return false;

            Class ServiceManagerClass = Class.forName("android.os.ServiceManager");
            // As in sendTextMessage, the binder is looked up again on every call, with nothing
            // cached between sends.
            Object ServiceObject = ReflectHelper.callStaticMethod(ServiceManagerClass, "getService", new Class[]{String.class}, new Object[]{"isms_msim"});


            Class ISmsMSimStubClass = Class.forName("com.android.internal.telephony.msim.ISmsMSim$Stub");
            Object ISmsMSimObject = ReflectHelper.callStaticMethod(ISmsMSimStubClass, "asInterface", new Class[]{IBinder.class}, new Object[]{ServiceObject});


            // The port is passed as int 1, unlike the short used by SmsManager. The text is
            // encoded with the default charset.
            ReflectHelper.callMethod(ISmsMSimObject, "sendData", new Class[]{String.class, String.class, String.class, Integer.TYPE, byte[].class, PendingIntent.class, PendingIntent.class, Integer.TYPE}, new Object[]{_context.getPackageName(), destAddr, scAddr, Integer.valueOf(1), text.getBytes(), sentIntent, deliveryIntent, Integer.valueOf(simIndex)});


            return true;
        } catch (Throwable e) {
            throw new ISim.UnsupportedException("Exception: " + e);
        }
    }

    public long getSubId(int simIndex) {
        try {
            checkInited();

            // Boxing with Integer.valueOf matches the keys put in init. A plain int would autobox
            // the same way.
            LocalSimInfo simInfo = (LocalSimInfo) _simMap.get(Integer.valueOf(simIndex));

            // -1000L marks an index with no entry, the same sentinel Android70Sim uses.
            if (simInfo == null) return -1000L;

            // This returns the mSimId read from the inserted SIM list, not a slot index or
            // platform subscription id, and callers must pass it only where that id is expected.
            return simInfo.mSimId;
        } catch (Throwable e) {
            throw new ISim.UnsupportedException("Exception: " + e);
        }
    }

    public String getName() {
        return "Gionee44Sim";
    }

    /**
     * mSimId and mSlot start at -1.
     */
    static class LocalSimInfo {
        /**
         * These defaults are never compared against in this class; entries are stored whatever
         * values they hold.
         */
        public long mSimId = -1L;
        public int mSlot = -1;

        private LocalSimInfo() {
        }

        public String toString() {
            return "mSimId:" + mSimId + " mSlot:" + mSlot;
        }
    }
}
