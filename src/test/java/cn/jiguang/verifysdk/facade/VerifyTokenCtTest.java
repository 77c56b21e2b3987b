package cn.jiguang.verifysdk.facade;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
}
