/*
 * Resolves an identifier for the SIM used for mobile data by trying several sources in an order
 * chosen by API level and device brand, and falls back to the caller's default. getIdentifier is
 * the entry point. The ICCID source queries the system telephony content provider with column
 * names built at run time by decodeXor, and the slot source asks AndroidUtils for a subscription
 * id. A source counts as successful only when its result is non-null and differs from the default,
 * so the default string doubles as the not-found marker.
 */
package cn.jiguang.verifysdk.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import cn.jiguang.verifysdk.api.JVerifyDevicePermissions;

/**
 * SIM 卡标识获取器
 */
public class SimInfoFetcher {

    /**
     * Column names are held as bit-inverted bytes and only turned into strings when a query is
     * built.
     */
    private static final byte[] selectionColumnBytes = new byte[]{-116, -106, -110, -96, -106, -101};
    private static final byte[] projectionColumnBytes = new byte[]{-106, -100, -100, -96, -106, -101};

    /**
     * Inverts every bit of each byte (XOR 255) and builds a String with the platform default
     * charset; null or empty input yields an empty string.
     */
    private static String decodeXor(byte[] data) {
        if (data == null || data.length == 0) {
            return "";
        } else {
            byte[] result = new byte[data.length];

            for (int index = 0; index < data.length; ++index) {
                result[index] = (byte) (data[index] ^ 255);
            }

            return new String(result);
        }
    }

    private static String getSelectionColumn() {
        return decodeXor(selectionColumnBytes);
    }

    private static String getProjectionColumn() {
        return decodeXor(projectionColumnBytes);
    }

    @Deprecated
    public static String getIdentifierDefault(Context context) {
        return getIdentifier(context, "-1");
    }

    /**
     * Below API 22 only the fallback source is tried. An empty result from either branch is
     * replaced by defaultIdentifier, so the caller gets its default rather than an empty string.
     */
    public static String getIdentifier(Context context, String defaultIdentifier) {
        String identifier = Build.VERSION.SDK_INT >= 22
                ? getIdentifierByApi(context, defaultIdentifier)
                : getFallbackIdentifierCompat(context, defaultIdentifier);
        Logger.debug("SimInfoFetcher", "[getIdentifier] identifier = " + identifier);
        if (TextUtils.isEmpty(identifier)) {
            identifier = defaultIdentifier;
        }
        return identifier;
    }

    private static String getIdentifierByApi(Context context, String defaultIdentifier) {
        // The device-brand check in AndroidUtils picks the order: the primary path tries ICCID,
        // then fallback, then slot; the secondary path tries slot, then ICCID, then fallback.
        return AndroidUtils.isHuaweiDevice()
                ? getIdentifierPrimary(context, defaultIdentifier)
                : getIdentifierSecondary(context, defaultIdentifier);
    }

    private static String getIdentifierPrimary(Context context, String defaultIdentifier) {
        String identifier = getIccidIdentifier(context, defaultIdentifier);
        // A real result equal to defaultIdentifier is treated as missing, so the default should be
        // a value no source returns; with "-1", a source returning "-1" moves the search on to the
        // next source.
        if (identifier != null && !identifier.equals(defaultIdentifier)) {
            return identifier;
        } else {
            identifier = getFallbackIdentifier(context, defaultIdentifier);
            return identifier != null && !identifier.equals(defaultIdentifier)
                    ? identifier
                    : getSimSlotIdentifier(context, defaultIdentifier);
        }
    }

    private static String getIdentifierSecondary(Context context, String defaultIdentifier) {
        String identifier = getSimSlotIdentifier(context, defaultIdentifier);
        if (identifier != null && !identifier.equals(defaultIdentifier)) {
            return identifier;
        }
        identifier = getIccidIdentifier(context, defaultIdentifier);
        if (identifier != null && !identifier.equals(defaultIdentifier)) {
            return identifier;
        }
        return getFallbackIdentifier(context, defaultIdentifier);
    }

    private static String getIccidIdentifier(Context context, String defaultIdentifier) {
        return getActiveSimIccid(context, defaultIdentifier);
    }

    //API 22
    public static String getActiveSimIccid(Context context, String defaultIccid) {
        //判断权限
        if (!JVerifyDevicePermissions.isIccidEnable()) {
            // Returns the default without touching the content provider when the permission switch
            // in JVerifyDevicePermissions is off.
            return defaultIccid;
        }
        String iccid = null;
        // The default data slot comes from AndroidUtils; null or -1 skips the query entirely and
        // leaves iccid null, which ends up as the default.
        Integer simId = AndroidUtils.getDefaultDataPhoneId(context, false);
        Cursor cursor = null;
        try {
            //获取iccid
            if (simId != null && -1 != simId) {
                Uri uri = Uri.parse("content://telephony/siminfo");
                cursor = context.getContentResolver().query(uri, new String[]{getProjectionColumn()},
                        getSelectionColumn() + "=?", new String[]{String.valueOf(simId)}, null);
                if (cursor != null) {
                    // If several rows match, each one overwrites iccid, so the last row's value
                    // wins.
                    while (cursor.moveToNext()) {
                        iccid = cursor.getString(cursor.getColumnIndex(getProjectionColumn()));
                        Logger.debug("SimInfoFetcher", "[getActiveSimIDAPI22] iccid = " + iccid + " slot id = " + simId);
                    }
                }
            }
        } catch (Throwable e) {
            // Any Throwable from the query or the row reads is logged and swallowed, and iccid
            // keeps whatever it held, so the method does not throw from this block.
            Logger.warn("SimInfoFetcher", "getActiveSimIDAPI22 . warn . " + e.getMessage());
        } finally {
            // Closing in finally releases the cursor on both the normal and the failure path.
            if (cursor != null) {
                cursor.close();
            }
        }
        return TextUtils.isEmpty(iccid) ? defaultIccid : iccid;
    }

    private static String getSimSlotIdentifier(Context context, String defaultIdentifier) {
        // Maps the default data slot to a subscription id. A negative id such as -1 returns the
        // default, while 0 or above is returned as its decimal string, so 2 becomes "2".
        int subId = AndroidUtils.getSubId(context, AndroidUtils.getDefaultDataPhoneId(context, false));
        return subId >= 0 ? String.valueOf(subId) : defaultIdentifier;
    }

    private static String getFallbackIdentifierCompat(Context context, String defaultIdentifier) {
        return getFallbackIdentifier(context, defaultIdentifier);
    }

    public static String getFallbackIdentifier(Context context, String defaultIdentifier) {
        String identifier = null;
        return TextUtils.isEmpty(identifier) ? defaultIdentifier : identifier;
    }
}
