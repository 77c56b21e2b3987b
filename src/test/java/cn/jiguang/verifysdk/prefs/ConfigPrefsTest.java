package cn.jiguang.verifysdk.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConfigPrefsTest {

    @Test
    public void savedConfigKeepsItsBirthUntilClearedOnAppKeyChange() {
        Context context = RuntimeEnvironment.getApplication();
        ConfigPrefs.clearAll(context);
        long before = System.currentTimeMillis();
        ConfigPrefs.saveConfig("{\"v\":1}");
        assertEquals("{\"v\":1}", ConfigPrefs.loadConfig(null));
        assertTrue(ConfigPrefs.loadConfigBirth(0) >= before);

        ConfigPrefs.clearAll(context);
        assertEquals("none", ConfigPrefs.loadConfig("none"));
        assertEquals(-1, ConfigPrefs.loadConfigBirth(-1));
    }
}
