package cn.jiguang.verifysdk.facade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import cn.jiguang.api.JCoreInterface;
import cn.jiguang.verifysdk.Harness;
import cn.jiguang.verifysdk.api.PreLoginListener;

/**
 * Pre-login on each carrier and its cache. One test: the SDK's helpers keep the context of the
 * first test in the JVM, so the device state of a later test would not reach them.
 */
@RunWith(RobolectricTestRunner.class)
public class PreLoginTest {

    @Test
    public void preLoginAnswersWithTheCarrierResultAndCachesItUntilCleared() throws Exception {
        Harness.appKey(Harness.APP_KEY);
        Harness.sim("46000", "13812341234");
        assertEquals(8000, Harness.init());

        for (String[] sim : new String[][]{{"46000", "CM"}, {"46001", "CU"}, {"46011", "CT"}}) {
            simChanged(sim[0], "13812341234");
            assertEquals(sim[1], VerifyFacade.getNetOperator(Harness.app()));
            String entry = expect(7000, preLogin()).getJSONObject(sim[1]).toString();
            // The pre-login report is the success one (no error message).
            JSONObject report = JCoreInterface.REPORTS.get(JCoreInterface.REPORTS.size() - 1);
            assertEquals("prelogin_info", report.getString("type"));
            assertEquals(7000, report.getInt("code"));
            assertFalse(report.has("message"));

            // Within the cache time the result comes from the cache, not from the carrier, whose
            // CU and CT tokens change with the line.
            simChanged(sim[0], "13912345678");
            assertEquals(entry, expect(7000, preLogin()).getJSONObject(sim[1]).toString());
            VerifyFacade.clearPreLoginCache();
            String fresh = expect(7000, preLogin()).getJSONObject(sim[1]).toString();
            assertEquals(!"CM".equals(sim[1]), !entry.equals(fresh));
        }

        // A second pre-login while one runs is refused at once.
        AtomicReference<Object[]> first = start();
        assertEquals(7002, Harness.await(start(), 0)[0]);
        expect(7000, Harness.await(first, 15000));
    }

    /** The device moves to another SIM / line; the SDK hears of it through its network callback. */
    static void simChanged(String mccMnc, String line) {
        Harness.sim(mccMnc, line);
        ConnectivityManager cm = Harness.app().getSystemService(ConnectivityManager.class);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            callback.onAvailable(null);
        }
    }

    static AtomicReference<Object[]> start() {
        final AtomicReference<Object[]> result = new AtomicReference<>();
        VerifyFacade.preLogin(Harness.app(), 8000, new PreLoginListener() {
            @Override
            public void onResult(int code, String content, JSONObject extras) {
                result.set(new Object[]{code, content, extras});
            }
        });
        return result;
    }

    static Object[] preLogin() throws Exception {
        return Harness.await(start(), 15000);
    }

    /** The result's JSON after checking its code. */
    static JSONObject expect(int code, Object[] result) {
        assertEquals(String.valueOf(result[1]), code, result[0]);
        return (JSONObject) result[2];
    }
}
