/*
 * Reports one fixed event to JCoreManager.onEvent under the JVERIFICATION SDK type name, with a
 * fixed event code and a Bundle holding one fixed integer extra.
 */
package cn.jiguang.verifysdk.util;

import android.content.Context;
import android.os.Bundle;

import cn.jiguang.api.JCoreManager;
import cn.jiguang.api.SdkType;

public class EventReporter {
    
    public static void reportEvent(Context context) {
        Bundle extras = new Bundle();
        extras.putInt("s_a_id", 1001);
        JCoreManager.onEvent(context, SdkType.JVERIFICATION.name(), 117, null, extras, new Object[0]);
    }
}
