/*
 * Stand-in for the maker's platform library: cn.jiguang.api.JCoreManager, the platform core's
 * event entry (onEvent) and registration with an app key. Shares its state with JCoreInterface.
 */
package cn.jiguang.api;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Answers the events the SDK sends:
 * 4 registration id (String, null before registration); 7 the manifest app key (String, null
 * without one);
 * 98 whether the platform lets the SDK run (Boolean, always true here); 99 package info for
 * args {packageName, flags}; 111 stores the Bundle's enable_c_c / disable_c_c lists;
 * 116 whether collecting the Bundle's configID is allowed (Boolean: true unless the id is in the
 * disable list and not in the enable list); 117 SDK action event (logged). Other events give null.
 */
public class JCoreManager {
    private static final String TAG = "JCoreManager";

    private static volatile List<Integer> enabledCollect = Collections.emptyList();
    private static volatile List<Integer> disabledCollect = Collections.emptyList();

    public static Object onEvent(Context context, String sdkName, int event, String action, Bundle bundle,
                                 Object... args) {
        JCoreInterface.remember(context);
        switch (event) {
            case 4:
                return JCoreInterface.registrationId();
            case 7:
                return JCoreInterface.appKey(context);
            case 98:
                return Boolean.TRUE;
            case 99:
                try {
                    return context.getPackageManager().getPackageInfo((String) args[0], (Integer) args[1]);
                } catch (Exception e) {
                    return null;
                }
            case 111:
                if (bundle != null) {
                    enabledCollect = copy(bundle.getIntegerArrayList("enable_c_c"));
                    disabledCollect = copy(bundle.getIntegerArrayList("disable_c_c"));
                }
                return null;
            case 116:
                int id = bundle == null ? -1 : bundle.getInt("configID", -1);
                return enabledCollect.contains(id) || !disabledCollect.contains(id);
            case 117:
                Log.d(TAG, sdkName + " event 117 " + bundle);
                return null;
            default:
                return null;
        }
    }

    /**
     * Registers the app under the given key; an empty key leaves it unregistered.
     */
    public static void register(Context context, String appKey) {
        JCoreInterface.register(context, appKey);
    }

    private static List<Integer> copy(List<Integer> list) {
        return list == null ? Collections.<Integer>emptyList() : new ArrayList<Integer>(list);
    }
}
