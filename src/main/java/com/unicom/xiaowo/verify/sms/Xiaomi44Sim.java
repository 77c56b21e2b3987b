/*
 * Implements the ISim operations for dual-SIM Xiaomi phones on Android 4.4 by calling hidden MSim
 * telephony APIs through reflection. The constructor runs init once. init probes for the MSim
 * classes, checks the brand and SDK level, and fills a slot-to-SIM map from the inserted SIM list,
 * and its result becomes the ready flag. Every query and send method first calls checkInited; all
 * but getSubId then look up the MSim telephony manager, or the isms_msim service for SMS, on each
 * call and invoke the matching method by name. Exceptions inside those methods, including a failed
 * init, reach callers as UnsupportedException, so isReady is the way to check beforehand.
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

public class Xiaomi44Sim implements ISim {

    /**
     * Compared against the lower-cased Build.BRAND with contains, so brands such as "Xiaomi" or
     * "XIAOMI" both pass.
     */
    private static final String BRAND = "xiaomi";

    private Context _context;
    private boolean _isInited;
    /**
     * Raw map from slot, boxed as Integer, to LocalSimInfo, filled only by init; a Long key of the
     * same value would not match an entry.
     */
    private HashMap _simMap;

    public Xiaomi44Sim(Context context) {
        _simMap = new HashMap();
        _context = context;
        // init runs here, so the map is filled before any other method can run; nothing refreshes
        // it, so a SIM inserted later is not seen by this instance.
        _isInited = init();
    }

    @Override
    public String getName() {
        return "Xiaomi44Sim";
    }

    @Override
    public boolean isReady(){
        return _isInited;
    }

    // Requires the MSim telephony classes, a Xiaomi device, Android 4.4 and the inserted SIM list
    private boolean init() {
        try {
            // Called only for its exceptions: a missing MSimTelephonyManager class or getDefault
            // method throws, and the catch turns that into false before the brand and SDK checks
            // run.
            getTelephonyManagerEx();
            Class.forName("com.android.internal.telephony.msim.ISmsMSim");
            if (!Build.BRAND.toLowerCase().contains(BRAND)) {
                f.a(getName()+" init Fail");
                return false;
            }
            // An exact match on KITKAT, so newer releases are rejected as well as older ones.
            if (Build.VERSION.SDK_INT != Build.VERSION_CODES.KITKAT) {
                f.a(getName()+" init Fail");
                return false;
            }
            Class<?> simInfoCls = Class.forName("android.provider.Telephony$SIMInfo");
            List<?> simList = (List<?>) ReflectHelper.callStaticMethod(simInfoCls,
                    "getInsertedSIMList", new Class[] { Context.class }, new Object[] { _context });
            // If getInsertedSIMList returns null, this loop throws NullPointerException, which the
            // catch below turns into a failed init.
            for (Object obj : simList) {
                LocalSimInfo simInfo = new LocalSimInfo();
                simInfo.mSimId = (Long) ReflectHelper.getFieldValue(obj, "mSimId", -1);
                simInfo.mSlot = (Integer) ReflectHelper.getFieldValue(obj, "mSlot", -1);
                // Entries are keyed by slot; two SIMs reporting the same slot leave only the last
                // one in the map.
                _simMap.put(simInfo.mSlot, simInfo);
            }
            f.a(getName()+" init OK");
            return true;
        } catch (Throwable e) {
            f.a(getName()+" init Fail");
            return false;
        }
    }

    /**
     * Thrown inside each caller's try block, so callers see it wrapped in UnsupportedException
     * rather than as a bare RuntimeException.
     */
    private void checkInited() {
        if (!_isInited) {
            throw new RuntimeException("Xiaomi 44Sim init failed");
        }
    }

    /**
     * The result is not cached: each public method calls this again and uses whatever getDefault
     * returns at that moment.
     */
    private Object getTelephonyManagerEx() throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Class<?> telMgrExCls = Class
                .forName("android.telephony.MSimTelephonyManager");

        return ReflectHelper.callStaticMethod(telMgrExCls
                , "getDefault", null ,null);
    }

    @Override
    public boolean isDataConnectEnabled(int slot) {
        try {
            checkInited();
            // Checks the card first, so a slot that is not SIM_STATE_READY returns false without
            // asking for the data state.
            int simState = getSimState(slot);
            if (simState != TelephonyManager.SIM_STATE_READY) {
                return false;
            }
            // The data state is looked up by subscription id from the init map, not by slot. For a
            // slot with no entry, getSubId gives -1000, and that value is passed on as is.
            long subId = getSubId(slot);
            Object telMgr = getTelephonyManagerEx();
            // The cast unboxes, so a null return would raise NullPointerException, which the catch
            // wraps.
            int dataState = (Integer) ReflectHelper.callMethod(telMgr, "getDataState",
                    new Class[] {Long.TYPE},
                    new Object[] {subId});

            // Only DATA_CONNECTED counts; any other data state yields false.
            if (dataState != TelephonyManager.DATA_CONNECTED) {
                return false;
            }
            return true;
        } catch (Exception e) {
            throw new UnsupportedException("Exception: "+e);
        }
    }

    @Override
    public boolean isNetworkRoaming(int slot) {
        try {
            checkInited();
            Object telMgr = getTelephonyManagerEx();
            // Unlike the data-state query, this and the other per-slot queries pass the slot index
            // itself as an int.
            boolean isRoaming = (Boolean) ReflectHelper.callMethod(
                    telMgr, "isNetworkRoaming", new Class[] { int.class },
                    new Object[] { slot });
            return isRoaming;
        } catch (Exception e) {
            throw new UnsupportedException("Exception: "+e);
        }
    }

    @Override
    public String getNetworkOperator(int slot) {
        try {
            checkInited();
            Object telMgr = getTelephonyManagerEx();
            String networkOperator = (String) ReflectHelper.callMethod(telMgr,
                    "getNetworkOperator", new Class[] { int.class }, new Object[] { slot });
            return networkOperator;
        } catch (Exception e) {
            throw new UnsupportedException("Exception: "+e);
        }
    }

    @Override
    public String getSimOperator(int slot) {
        try {
            checkInited();
            Object telMgr = getTelephonyManagerEx();
            String simOperator = (String) ReflectHelper.callMethod(telMgr,
                    "getSimOperator", new Class[] { int.class }, new Object[] { slot });
            return simOperator;
        } catch (Exception e) {
            throw new UnsupportedException("Exception: "+e);
        }
    }

    @Override
    public String getSimSerialNumber(int slot) {
        try {
            checkInited();
            Object telMgr = getTelephonyManagerEx();
            String simSerialNum = (String) ReflectHelper.callMethod(telMgr,
                    "getSimSerialNumber", new Class[] { int.class }, new Object[] { slot });
            // Catches Throwable, so Errors as well as Exceptions become UnsupportedException; the
            // methods that catch only Exception let Errors through.
            return simSerialNum;
        } catch (Throwable e) {
            throw new UnsupportedException("Exception: "+e);
        }
    }

    @Override
    public String getIMSI(int slot) {
        try {
            checkInited();
            Object telMgr = getTelephonyManagerEx();
            String imsi = (String) ReflectHelper.callMethod(telMgr,
                    "getSubscriberId", new Class[] { int.class }, new Object[] { slot });
            return imsi;
        } catch (Exception e) {
            throw new UnsupportedException("Exception: "+e);
        }
    }

    @Override
    public String getIMEI(int slot) {
        try {
            checkInited();
            Object telMgr = getTelephonyManagerEx();
            String deviceId = (String) ReflectHelper.callMethod(telMgr,
                    "getDeviceId", new Class[] { int.class }, new Object[] { slot });
            return deviceId;
        } catch (Throwable e) {
            throw new UnsupportedException("Exception: "+e);
        }
    }

    @Override
    public int getSimState(int slot) {
        try {
            checkInited();
            Object telMgr = getTelephonyManagerEx();
            int simState = (Integer) ReflectHelper.callMethod(telMgr,
                    "getSimState", new Class[] { int.class }, new Object[] { slot });
            return simState;
        } catch (Throwable e) {
            throw new UnsupportedException("Exception: "+e);
        }
    }

    @Override
    public boolean sendTextMessage( int slot,
            String destinationAddress, String scAddress, String text,
            PendingIntent sentIntent, PendingIntent deliveryIntent) {
        try {
            checkInited();
            // A negative slot returns false without an error, but only after checkInited, so an
            // instance that failed init still throws.
            if (slot < 0) {
                return false;
            }

            Class<?> serviceCls = Class.forName("android.os.ServiceManager");
            // The isms_msim binder is fetched for each message and wrapped through
            // Stub.asInterface so that sendText can be invoked on it.
            Object isms = ReflectHelper
                    .callStaticMethod(serviceCls, "getService",
                            new Class[] { String.class }, new Object[] { "isms_msim" });

            Class<?> ismsStubCls = Class
                    .forName("com.android.internal.telephony.msim.ISmsMSim$Stub");
            Object iSms = ReflectHelper
                    .callStaticMethod(ismsStubCls, "asInterface",
                            new Class[] { IBinder.class }, new Object[] { isms });

            String packageName = _context.getPackageName();
            // The package name goes first and the slot last. Returning true only means the call
            // did not throw; send and delivery results come back through the PendingIntents if
            // they are given.
            ReflectHelper.callMethod(iSms, "sendText", new Class[] {
                    String.class, String.class, String.class, String.class,
                    PendingIntent.class, PendingIntent.class, int.class },
                    new Object[] { packageName, destinationAddress, scAddress, text, sentIntent,
                            deliveryIntent, slot });
            return true;
        } catch (Throwable e) {
            throw new UnsupportedException("Exception: "+e);
        }
    }

    @Override
    public boolean sendDataMessage( int slot,
            String destinationAddress, String scAddress, String text,
            PendingIntent sentIntent, PendingIntent deliveryIntent) {
        try {
            checkInited();
            if (slot < 0) {
                return false;
            }

            Class<?> serviceCls = Class.forName("android.os.ServiceManager");
            Object isms = ReflectHelper
                    .callStaticMethod(serviceCls, "getService",
                            new Class[] { String.class }, new Object[] { "isms_msim" });

            Class<?> ismsStubCls = Class
                    .forName("com.android.internal.telephony.msim.ISmsMSim$Stub");
            Object iSms = ReflectHelper
                    .callStaticMethod(ismsStubCls, "asInterface",
                            new Class[] { IBinder.class }, new Object[] { isms });

            String packageName = _context.getPackageName();
            // text.getBytes() uses the platform default charset, so the payload depends on it; an
            // ASCII text "123456" becomes six bytes.
            ReflectHelper.callMethod(iSms, "sendData", new Class[] {
                            String.class, String.class, String.class, int.class, byte[].class,
                            PendingIntent.class, PendingIntent.class, int.class },
                    new Object[] { packageName, destinationAddress, scAddress, 1,
                            text.getBytes(), sentIntent, deliveryIntent, slot });
            return true;
        } catch (Throwable e) {
            throw new UnsupportedException("Exception: "+e);
        }
    }

    @Override
    public long getSubId(int slot) {
        try {
            checkInited();
            // The int slot is boxed to Integer, which matches the keys that init stores.
            LocalSimInfo simInfo = (LocalSimInfo) _simMap.get(slot);
            if (simInfo == null) {
                // -1000 marks a slot missing from the inserted SIM list, distinct from the -1
                // default in LocalSimInfo.
                return -1000L;
            }
            return simInfo.mSimId;
        } catch (Throwable e) {
            throw new UnsupportedException("Exception: "+e);
        }
    }

}
