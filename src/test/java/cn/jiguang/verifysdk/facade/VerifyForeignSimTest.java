package cn.jiguang.verifysdk.facade;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import cn.jiguang.verifysdk.Harness;

/**
 * A SIM of an operator outside CM, CU and CT on 4G: the carrier SDK does not know it, so the SDK
 * reads operator and data type from the device; the data is on, so the call reaches the operator
 * step, which ends an unrecognised operator with 2001 (not 2016 as if mobile data were off), or
 * with 2010 when the app lacks the phone-state permission.
 */
@RunWith(RobolectricTestRunner.class)
public class VerifyForeignSimTest {

    @Test
    public void foreignSimOnMobileDataEndsAsUnrecognisedOperator2001() throws Exception {
        Harness.appKey(Harness.APP_KEY);
        Harness.sim("23415", "447700900123");
        assertEquals(8000, Harness.init());
        Object[] r = Harness.await(VerifyTokenTest.verify(10000), 15000);
        assertEquals(r[1].toString(), 2001, r[0]);

        String[] requested = shadowOf(Harness.app().getPackageManager())
                .getInternalMutablePackageInfo(Harness.app().getPackageName()).requestedPermissions;
        requested[Arrays.asList(requested).indexOf("android.permission.READ_PHONE_STATE")] = null;
        r = Harness.await(VerifyTokenTest.verify(10000), 15000);
        assertEquals(r[1].toString(), 2010, r[0]);
    }
}
