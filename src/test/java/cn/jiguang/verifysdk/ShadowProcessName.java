package cn.jiguang.verifysdk;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import cn.jiguang.verifysdk.util.AndroidUtils;

/**
 * The process the test runs in is the app's main process.
 */
@Implements(AndroidUtils.class)
public class ShadowProcessName {
    @Implementation
    public static String getProcessName() {
        return RuntimeEnvironment.getApplication().getPackageName();
    }
}
