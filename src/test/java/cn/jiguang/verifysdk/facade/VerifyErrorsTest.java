/*
 * Inits on a CT SIM, then removes the SIM and makes a connected Wi-Fi network the active one, and
 * expects verify to end with 2016.
 */
package cn.jiguang.verifysdk.facade;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import cn.jiguang.verifysdk.Harness;

/** verify refused before any carrier is asked: no SIM on Wi-Fi. */
@RunWith(RobolectricTestRunner.class)
public class VerifyErrorsTest {

    @Before
    public void initOnACtSim() throws Exception {
        Harness.appKey(Harness.APP_KEY);
        Harness.sim("46011", "13812341234");
        assertEquals(8000, Harness.init());
    }

    @Test
    public void noSimOnWifiIsUnsupported2016() throws Exception {
        Harness.noSim();
        ConnectivityManager cm = (ConnectivityManager) Harness.app().getSystemService(ConnectivityManager.class);
        // Arguments describe a CONNECTED, available TYPE_WIFI network with subtype 0, so the
        // device is online while no SIM is present.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(2016, Harness.await(VerifyTokenTest.verify(10000), 5000)[0]);
    }
}
