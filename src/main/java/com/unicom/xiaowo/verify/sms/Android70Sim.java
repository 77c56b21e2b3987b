/*
 * Reads per-SIM telephony data and sends SMS on devices with several SIM slots, calling
 * subscription-aware platform methods through reflection. The constructor runs init once. Init
 * first snapshots the active subscriptions into a map keyed by slot index, then probes that
 * several TelephonyManager and SmsManager methods exist, and stores the outcome in _inited. Each
 * query or send checks _inited, maps the slot index to a subscription id through getSubId, and
 * invokes the per-subscription method by name. Failures surface as the unchecked
 * UnsupportedException, while a SIM that is not ready yields an empty string or false.
 */
package com.unicom.xiaowo.verify.sms;

import android.app.PendingIntent;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.unicom.xiaowo.verify.d.f;

import java.util.HashMap;
import java.util.List;

public class Android70Sim implements ISim {
    /**
     * Maps a boxed slot index to the LocalSimInfo read at construction. Only loadLocalSimInfo
     * fills it, so SIMs inserted or removed later are not seen.
     */
    private HashMap _simMap = new HashMap();
    private Context _context;
    /**
     * Assigned only by the constructor and never changed afterwards, so a failed init makes every
     * guarded method throw for the object's lifetime.
     */
    private boolean _inited = false;

    public Android70Sim(Context context) {
        // The context is stored before init because loading subscriptions needs getSystemService.
        _context = context;
        _inited = init();
    }

    private TelephonyManager getTelephonyManager() {
        // Looked up anew on every call rather than cached; "phone" is the TELEPHONY_SERVICE name.
        return (TelephonyManager) _context.getSystemService("phone");
    }

    private boolean init() {
        // Subscriptions are loaded before the method probe, and either failure makes init return
        // false. A successful but empty subscription list still counts as OK.
        if (!loadLocalSimInfo()) {
            f.a(getName() + " init Fail");
            return false;
        }

        if (!checkMethods()) {
            f.a(getName() + " init Fail");
            return false;
        }

        f.a(getName() + " init OK");
        return true;
    }

    /**
     * This only checks that the methods exist; none of them is called. getNetworkOperator,
     * getSimOperator, getSimSerialNumber, getDeviceId, getSimState and getDataEnabled are not
     * probed, so their absence shows up only as UnsupportedException at call time.
     */
    private boolean checkMethods() {
        // A missing method raises NoSuchMethodException and a missing SmsManager class raises
        // ClassNotFoundException; both land in the catch and fail init.
        try {
            Class TelephonyManagerClass = TelephonyManager.class;

            TelephonyManagerClass.getDeclaredMethod("getNetworkOperatorForPhone", int.class);
            TelephonyManagerClass.getDeclaredMethod("getNetworkOperatorName", int.class);
            TelephonyManagerClass.getDeclaredMethod("getSimOperatorNameForPhone", int.class);
            TelephonyManagerClass.getDeclaredMethod("getSubscriberId", int.class);
            TelephonyManagerClass.getDeclaredMethod("isNetworkRoaming", int.class);

            Class SmsManagerClass = Class.forName("android.telephony.SmsManager");
            SmsManagerClass.getDeclaredMethod("getSmsManagerForSubscriptionId", int.class);
        } catch (Throwable e) {
            f.a("Android7.0 " + e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * Returns true even when the active list is null, leaving the map empty. Returns false when
     * SubscriptionManager is absent, the list method does not exist, or any reflective step
     * throws.
     */
    private boolean loadLocalSimInfo() {
        try {
            // Cleared first so that a repeated load cannot keep stale slots.
            _simMap.clear();

            // Throws ClassNotFoundException on platforms without SubscriptionManager, which ends
            // the load with false.
            Class.forName("android.telephony.SubscriptionManager");

            // "telephony_subscription_service" is the TELEPHONY_SUBSCRIPTION_SERVICE name. A null
            // service makes getClass throw a NullPointerException, which is caught below.
            Object subscriptionManager = _context.getSystemService("telephony_subscription_service");
            if (!ReflectHelper.checkMethodExist(subscriptionManager.getClass(), "getActiveSubscriptionInfoList", null, null)) {
                return false;
            }
            List subList = (List) ReflectHelper.callMethod(subscriptionManager, "getActiveSubscriptionInfoList", null, null);
            if (subList != null) {
                for (Object subInfo : subList) {
                    LocalSimInfo localSimInfo = new LocalSimInfo();

                    // The third argument for the ids is -1000, the same sentinel that verify
                    // treats as invalid.
                    localSimInfo.slotId = (Integer) ReflectHelper.getFieldValue(subInfo, "mSimSlotIndex", -1000);
                    localSimInfo.subId = (Integer) ReflectHelper.getFieldValue(subInfo, "mId", -1000);
                    localSimInfo.mcc = (Integer) ReflectHelper.getFieldValue(subInfo, "mMcc", 0);
                    localSimInfo.mnc = (Integer) ReflectHelper.getFieldValue(subInfo, "mMnc", 0);
                    localSimInfo.displayName = (String) ReflectHelper.getFieldValue(subInfo, "mDisplayName", "");
                    // The phone id is asked from the subscription manager using the subId just
                    // read; a negative result makes verify drop the entry.
                    localSimInfo.phoneId = (Integer) ReflectHelper.callMethod(subscriptionManager, "getPhoneId", new Class[]{Integer.TYPE}, new Object[]{Integer.valueOf(localSimInfo.subId)});

                    // Only entries whose subId, slotId and phoneId are all non-negative are kept.
                    // If two subscriptions report the same slot, only the later one stays in the
                    // map. Example: subId 3 on slot 1 with phoneId 1 is stored under key 1.
                    if (localSimInfo.verify()) {
                        _simMap.put(localSimInfo.slotId, localSimInfo);
                    }
                }
            }
            return true;
        } catch (Throwable e) {
        }
        return false;
    }

    private void checkInited() {
        // Every query and send calls this first. Their catch blocks rewrap the RuntimeException as
        // UnsupportedException.
        if (!_inited) {
            throw new RuntimeException("Android51Sim Init failed");
        }
    }

    @Override
    public boolean isReady() {
        return _inited;
    }

    @Override
    public String getNetworkOperator(int simIndex) {
        try {
            checkInited();

            // The state is checked by slot index, not by subscription id. Any state other than
            // SIM_STATE_READY short-circuits to an empty string.
            if (getSimState(simIndex) != TelephonyManager.SIM_STATE_READY) return "";

            // For a slot missing from the map this is -1000, and it is passed on to the platform
            // call as is.
            int subId = (int) getSubId(simIndex);

            return (String) ReflectHelper.callMethod(getTelephonyManager(), "getNetworkOperator", new Class[]{Integer.TYPE}, new Object[]{Integer.valueOf(subId)});

        } catch (Exception e) {
            throw new UnsupportedException("Exception: " + e);
        }
    }

    @Override
    public String getSimOperator(int simIndex) {
        try {
            checkInited();

            if (getSimState(simIndex) != TelephonyManager.SIM_STATE_READY) return "";

            int subId = (int) getSubId(simIndex);

            return (String) ReflectHelper.callMethod(getTelephonyManager(), "getSimOperator", new Class[]{Integer.TYPE}, new Object[]{Integer.valueOf(subId)});

        } catch (Exception e) {
            throw new UnsupportedException("Exception: " + e);
        }
    }

    @Override
    public String getSimSerialNumber(int simIndex) {
        try {
            checkInited();

            if (getSimState(simIndex) != TelephonyManager.SIM_STATE_READY) return "";

            int subId = (int) getSubId(simIndex);

            return (String) ReflectHelper.callMethod(getTelephonyManager(), "getSimSerialNumber", new Class[]{Integer.TYPE}, new Object[]{Integer.valueOf(subId)});

        } catch (Throwable e) {
            throw new UnsupportedException("Exception: " + e);
        }
    }

    @Override
    public String getIMSI(int simIndex) {
        try {
            checkInited();

            if (getSimState(simIndex) != TelephonyManager.SIM_STATE_READY) return "";

            int subId = (int) getSubId(simIndex);

            return (String) ReflectHelper.callMethod(getTelephonyManager(), "getSubscriberId", new Class[]{Integer.TYPE}, new Object[]{Integer.valueOf(subId)});

        } catch (Exception e) {
            throw new UnsupportedException("Exception: " + e);
        }
    }

    @Override
    public String getIMEI(int simIndex) {
        try {
            checkInited();

            // The slot index itself goes to getDeviceId, and no SIM-state check comes before the
            // call.
            return (String) ReflectHelper.callMethod(getTelephonyManager(), "getDeviceId", new Class[]{Integer.TYPE}, new Object[]{Integer.valueOf(simIndex)});

        } catch (Throwable e) {
            throw new UnsupportedException("Exception: " + e);
        }
    }

    @Override
    public int getSimState(int simIndex) {
        try {
            checkInited();

            // Called with the slot index. The boxed result is unboxed, so a null return throws a
            // NullPointerException, which is rewrapped below.
            return (Integer) ReflectHelper.callMethod(getTelephonyManager(), "getSimState", new Class[]{Integer.TYPE}, new Object[]{Integer.valueOf(simIndex)});

        } catch (Throwable e) {
            throw new UnsupportedException("Exception: " + e);
        }
    }

    @Override
    public boolean isDataConnectEnabled(int simIndex) {
        try {
            checkInited();

            // A slot that is not ready returns false instead of throwing.
            if (getSimState(simIndex) != TelephonyManager.SIM_STATE_READY) return false;

            int subId = (int) getSubId(simIndex);

            return (Boolean) ReflectHelper.callMethod(getTelephonyManager(), "getDataEnabled", new Class[]{Integer.TYPE}, new Object[]{Integer.valueOf(subId)});

        } catch (Exception e) {
            throw new UnsupportedException("Exception: " + e);
        }
    }

    @Override
    public boolean isNetworkRoaming(int simIndex) {
        try {
            checkInited();

            if (getSimState(simIndex) != TelephonyManager.SIM_STATE_READY) return false;

            int subId = (int) getSubId(simIndex);

            return (Boolean) ReflectHelper.callMethod(getTelephonyManager(), "isNetworkRoaming", new Class[]{Integer.TYPE}, new Object[]{Integer.valueOf(subId)});

        } catch (Exception e) {
            throw new UnsupportedException("Exception: " + e);
        }
    }

    @Override
    public boolean sendTextMessage(int simIndex, String destAddr, String scAddr, String text, PendingIntent sentIntent, PendingIntent deliveryIntent) {
        try {
            checkInited();
            // Unlike the getters, sending makes no SIM-state check; only the slot lookup gates it.
            int subId = (int) getSubId(simIndex);


            // -1000 is what getSubId returns for an unknown slot. For example, simIndex 1 on a
            // single-SIM device returns false here without reaching SmsManager.
            if (subId == -1000) {
                f.a(String.format("simid(%s) does NOT exist, bye", new Object[]{Integer.valueOf(simIndex)}));
                return false;
            }

            Class smsManagerClass = Class.forName("android.telephony.SmsManager");

            // Fetches the SmsManager bound to this subscription, so the message goes out on the
            // chosen SIM rather than the default one.
            Object smsManager = ReflectHelper.callStaticMethod(smsManagerClass, "getSmsManagerForSubscriptionId", new Class[]{Integer.TYPE}, new Object[]{Integer.valueOf(subId)});


            ReflectHelper.callMethod(smsManager, "sendTextMessage", new Class[]{String.class, String.class, String.class, PendingIntent.class, PendingIntent.class}, new Object[]{destAddr, scAddr, text, sentIntent, deliveryIntent});


            // A true result only means the hand-off raised no exception. The send and delivery
            // outcome arrive later through sentIntent and deliveryIntent.
            return true;
        } catch (Exception e) {
            throw new UnsupportedException("Exception: " + e);
        }
    }

    @Override
    public boolean sendDataMessage(int simIndex, String destAddr, String scAddr, String text, PendingIntent sentIntent, PendingIntent deliveryIntent) {
        try {
            checkInited();
            int subId = (int) getSubId(simIndex);


            if (subId == -1000) {
                f.a(String.format("simid(%s) does NOT exist, bye", new Object[]{Integer.valueOf(simIndex)}));
                return false;
            }

            Class smsManagerClass = Class.forName("android.telephony.SmsManager");

            Object smsManager = ReflectHelper.callStaticMethod(smsManagerClass, "getSmsManagerForSubscriptionId", new Class[]{Integer.TYPE}, new Object[]{Integer.valueOf(subId)});

            // Targets application port 1 and encodes the text with the platform default charset. A
            // null text throws a NullPointerException, which is rewrapped as UnsupportedException.
            ReflectHelper.callMethod(smsManager, "sendDataMessage", new Class[]{String.class, String.class, Short.TYPE, byte[].class, PendingIntent.class, PendingIntent.class}, new Object[]{destAddr, scAddr, Short.valueOf((short) 1), text.getBytes(), sentIntent, deliveryIntent});


            return true;
        } catch (Exception e) {
            throw new UnsupportedException("Exception: " + e);
        }
    }

    @Override
    public long getSubId(int simIndex) {
        try {
            checkInited();

            // The int autoboxes to an Integer key equal to those put by loadLocalSimInfo.
            LocalSimInfo simInfo = (LocalSimInfo) _simMap.get(simIndex);

            if (simInfo == null) return -1000;

            return simInfo.subId;
        } catch (Exception e) {
            throw new UnsupportedException("Exception: " + e);
        }
    }

    @Override
    public String getName() {
        // Used as the prefix of the init result messages.
        return "Android70Sim";
    }


    /**
     * Unchecked, so ISim callers need no throws clause. The query and send methods report their
     * failures as this type.
     */
    public static class UnsupportedException extends RuntimeException {
        private static final long serialVersionUID = 1L;

        public UnsupportedException() {
            super();
        }

        public UnsupportedException(String message) {
            super(message);
        }
    }

    /**
     * A snapshot of one active subscription. Each id field starts at -1000, so a value that was
     * never read fails verify.
     */
    static class LocalSimInfo {
        public int subId = -1000;
        public int slotId = -1000;
        public int mcc = 0;
        public int mnc = 0;
        public String displayName = "";
        public int phoneId = -1000;

        public LocalSimInfo() {
        }

        public String toString() {
            return String.format("subId:%d, slotId:%d", new Object[]{Integer.valueOf(this.subId), Integer.valueOf(this.slotId)});
        }

        public boolean verify() {
            // mcc, mnc and displayName are not checked. Example: subId 2, slotId 0 and phoneId
            // -1000 fail on phoneId.
            if (this.subId < 0) {
                return false;
            }
            if (this.slotId < 0) return false;
            if (this.phoneId < 0) {
                return false;
            }
            return true;
        }
    }
}
