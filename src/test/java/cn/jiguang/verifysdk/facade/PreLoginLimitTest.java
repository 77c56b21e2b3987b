package cn.jiguang.verifysdk.facade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.jiguang.verifysdk.Harness;
import cn.jiguang.verifysdk.config.ConfigCache;

/**
 * What stops a pre-login before the carrier is asked: the daily limit and a missing SIM / network.
 * The daily count is read from the store on the first counted pre-login of the process only, so no
 * other test here gets that far.
 */
@RunWith(RobolectricTestRunner.class)
public class PreLoginLimitTest {

    @Before
    public void setUp() throws Exception {
        Harness.appKey(Harness.APP_KEY);
        Harness.sim("46000", "13812341234");
        assertEquals(8000, Harness.init());
    }

    @Test
    public void moreThanAHundredPreLoginsADayAreRefusedUntilTheNextDay() throws Exception {
        long now = System.currentTimeMillis();
        storeCount(now, 101);
        PreLoginTest.expect(7003, PreLoginTest.preLogin());

        // On another day the count starts again (whatever the carrier then answers).
        storeCount(now - 86400000L, 101);
        assertNotEquals(7003, PreLoginTest.preLogin()[0]);
        assertEquals(1, new JSONObject(ConfigCache.getInstance().getPreloginCache(Harness.app())).getInt("pre_count"));
    }

    @Test
    public void withoutSimAndNetworkNothingIsAsked() throws Exception {
        Harness.noSim();
        assertFalse(VerifyFacade.isVerifyEnabled(Harness.app()));
        assertFalse(VerifyFacade.isNetworkAvailable(Harness.app()));
        PreLoginTest.expect(2003, PreLoginTest.preLogin());
    }

    private static void storeCount(long time, int count) throws Exception {
        ConfigCache.getInstance().savePreloginCache(Harness.app(),
                new JSONObject().put("pre_time", time).put("pre_count", count));
    }
}
