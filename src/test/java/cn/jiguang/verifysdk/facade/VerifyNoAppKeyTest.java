package cn.jiguang.verifysdk.facade;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.jiguang.verifysdk.Harness;

/** The token is sealed with the manifest app key at delivery: without it the call ends with 2014. */
@RunWith(RobolectricTestRunner.class)
public class VerifyNoAppKeyTest {

    @Test
    public void tokenWithoutManifestAppKeyIs2014() throws Exception {
        Harness.appKey(Harness.APP_KEY);
        Harness.sim("46000", "13812341234");
        assertEquals(8000, Harness.init());
        Harness.appKey(null);
        assertEquals(2014, Harness.await(VerifyTokenTest.verify(10000), 15000)[0]);
    }
}
