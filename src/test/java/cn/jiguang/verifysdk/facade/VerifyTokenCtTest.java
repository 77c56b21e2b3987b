package cn.jiguang.verifysdk.facade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import cn.jiguang.verifysdk.Harness;
import cn.jiguang.verifysdk.operator.ct.auth.CtAuthManager;
import local.backend.CtPreAuthService;

/** Number-verification token on a CT SIM, issued by the CT pre-auth server. */
@RunWith(RobolectricTestRunner.class)
public class VerifyTokenCtTest {

    @Test
    public void ctSimGetsATokenFromThePreAuthServer() throws Exception {
        CtPreAuthService ct = new CtPreAuthService();
        ct.addApp("8100000001", "local-ct-secret-verify");
        Harness.backend().handle(CtPreAuthService.PATH, ct);
        CtAuthManager.setPreAuthServer(Harness.backend().getBaseUrl() + CtPreAuthService.PATH, ct.getPublicKey());
        JSONObject data = VerifyTokenTest.verify("46011", "CT");
        assertEquals("3", data.getString("operatorType"));
        assertEquals("8100000001", ct.appIdOf(data.getString("token")));
    }

    /** On Wi-Fi with mobile data on, and the system finds no cellular network: a network error. */
    @Test
    public void noCellularNetworkOnWifiEndsTheRequestWith2001() throws Exception {
        Harness.appKey(Harness.APP_KEY);
        Harness.sim("46011", "13812341234");
        ConnectivityManager cm = Harness.app().getSystemService(ConnectivityManager.class);
        shadowOf(Harness.app().getSystemService(TelephonyManager.class)).setDataEnabled(true);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(8000, Harness.init());
        Set<ConnectivityManager.NetworkCallback> before = new HashSet<>(shadowOf(cm).getNetworkCallbacks());
        AtomicReference<Object[]> r = VerifyTokenTest.verify(10000);
        Set<ConnectivityManager.NetworkCallback> request = new HashSet<>();
        for (long end = System.currentTimeMillis() + 5000; request.isEmpty() && System.currentTimeMillis() < end; Thread.sleep(10)) {
            request.addAll(shadowOf(cm).getNetworkCallbacks());
            request.removeAll(before);
        }
        assertEquals(1, request.size());
        request.iterator().next().onUnavailable();
        Object[] result = Harness.await(r, 5000);
        assertEquals(2001, result[0]);
        assertFalse(shadowOf(cm).getNetworkCallbacks().containsAll(request));
    }
}
