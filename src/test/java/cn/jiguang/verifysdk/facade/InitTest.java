package cn.jiguang.verifysdk.facade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.jiguang.verifysdk.Harness;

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
}
