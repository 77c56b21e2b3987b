/*
 * Exercises init against the test backend, plus a few settings passed through to the platform.
 * Most tests set the app key and SIM and require Harness.init to return 8000 before checking
 * state. That state covers the initialised flags, the uid the platform registers, the network
 * callbacks held by ConnectivityManager, and the failed-channel list in ConfigPrefs.
 * collectAndSecureControlReachThePlatform runs without any init.
 */
package cn.jiguang.verifysdk.facade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import cn.jiguang.api.JCoreInterface;
import cn.jiguang.api.JCoreManager;
import cn.jiguang.verifysdk.Harness;
import cn.jiguang.verifysdk.api.JVerifyCollectControl;
import cn.jiguang.verifysdk.impl.VerifyManager;
import cn.jiguang.verifysdk.prefs.ConfigPrefs;

@RunWith(RobolectricTestRunner.class)
public class InitTest {

    @Test
    public void initLoadsTheAppsConfigFromTheBackend() throws Exception {
        Harness.appKey(Harness.APP_KEY);
        Harness.sim("46000", "13812341234");
        assertEquals(8000, Harness.init());
        assertTrue(VerifyFacade.isInitialized());
        assertTrue(VerifyFacade.isVerifyEnabled(Harness.app()));
    }

    @Test
    public void initWithoutCallbackInitialisesToo() throws Exception {
        Harness.appKey(Harness.APP_KEY);
        Harness.sim("46000", "13812341234");
        // The backend is brought up and both readiness flags are cleared, so the init below starts
        // with neither step done.
        Harness.backend();
        AuthManager.getInstance().localInitDone.set(false);
        AuthManager.getInstance().configReady.set(false);
        VerifyFacade.init(Harness.app());
        long end = System.currentTimeMillis() + 15000;
        // With no callback to wait on, readiness is polled for up to 15 seconds, idling the main
        // looper on each pass so posted work runs.
        while (!VerifyFacade.isInitialized() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(VerifyFacade.isInitialized());
    }

    @Test
    public void theCustomAppKeyIsTheOneTheAppRegistersWith() throws Exception {
        Harness.appKey(Harness.APP_KEY);
        Harness.sim("46000", "13812341234");
        assertEquals(8000, Harness.init());
        // The custom key is set after init, and the uid that appears after preLogin is compared
        // with a direct register under that same key.
        VerifyManager.setCustomAppKey(Harness.app(), Harness.VERIFY_ONLY_KEY);
        PreLoginTest.preLogin();
        long end = System.currentTimeMillis() + 5000;
        // A uid of 0 is treated as not yet registered; the loop waits up to 5 seconds.
        while (JCoreInterface.getUid() == 0 && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        long uid = JCoreInterface.getUid();
        // The platform gives the same device and key the same uid.
        JCoreManager.register(Harness.app(), Harness.VERIFY_ONLY_KEY);
        assertEquals(uid, JCoreInterface.getUid());
    }

    @Test
    public void collectAndSecureControlReachThePlatform() {
        JVerifyCollectControl control = new JVerifyCollectControl();
        control.getDisableDatas().add(3004);
        control.getDisableDatas().add(3013);
        VerifyManager.setCollectControl(Harness.app(), control);
        // 3004 is in the disable list, so it reads as not collectable.
        assertFalse(VerifyManager.queryCollectEnabled(3004));
        // While secure control is on, 3013 stays collectable.
        assertTrue(VerifyManager.queryCollectEnabled(3013));

        // With secure control off, 3013 and 3000 both read as not collectable, although 3000 was
        // never listed.
        VerifyManager.setSecureControl(Harness.app(), false);
        assertFalse(VerifyManager.queryCollectEnabled(3000));
        assertFalse(VerifyManager.queryCollectEnabled(3013));
    }

    @Test
    public void initAgainKeepsOneWatchOnTheMobileNetwork() throws Exception {
        Harness.appKey(Harness.APP_KEY);
        Harness.sim("46000", "13812341234");
        assertEquals(8000, Harness.init());
        ConnectivityManager cm = Harness.app().getSystemService(ConnectivityManager.class);
        // The count after the first init; the second init must not add another callback.
        int watches = shadowOf(cm).getNetworkCallbacks().size();
        assertEquals(8000, Harness.init());
        assertEquals(watches, shadowOf(cm).getNetworkCallbacks().size());
    }

    /** Clearing the failed channels keeps the loaded config and leaves no channel failed. */
    @Test
    public void clearingChannelFailsKeepsTheConfig() throws Exception {
        Harness.appKey(Harness.APP_KEY);
        Harness.sim("46000", "13812341234");
        assertEquals(8000, Harness.init());
        ConfigPrefs.addFailChannel("CM2");
        ConfigPrefs.clearChannelFails();
        // Arrays.toString of an empty array is "[]", so any failed channel left after the clear
        // would show in the string.
        assertEquals("[]", Arrays.toString(ConfigPrefs.getFailChannels(null)));
        assertNotNull(ConfigPrefs.loadConfig(null));
    }
}
