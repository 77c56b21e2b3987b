/*
 * Runs the shared verify helper on a 46001 SIM and checks the CU token data: operator type "2",
 * carrier "CU2" and a token of 64 lowercase hex digits.
 */
package cn.jiguang.verifysdk.facade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Number-verification token on a CU SIM. */
@RunWith(RobolectricTestRunner.class)
public class VerifyTokenCuTest {

    @Test
    public void cuSimGetsAToken() throws Exception {
        JSONObject data = VerifyTokenTest.verify("46001", "CU");
        assertEquals("2", data.getString("operatorType"));
        assertEquals("CU2", data.getString("carrier"));
        assertTrue(data.getString("token").matches("[0-9a-f]{64}"));
    }
}
