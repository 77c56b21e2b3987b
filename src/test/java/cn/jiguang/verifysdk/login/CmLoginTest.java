package cn.jiguang.verifysdk.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import cn.jiguang.verifysdk.Harness;
import cn.jiguang.verifysdk.api.PreLoginListener;
import cn.jiguang.verifysdk.facade.VerifyFacade;

/**
 * One-tap login on a CM SIM: the SDK's page laid over the carrier's page forwards the login tap.
 */
@RunWith(RobolectricTestRunner.class)
public class CmLoginTest {

    @Test
    public void loginAfterPreLoginWithBoxTickedAnswersTokenAndClosesPage() throws Exception {
        CmPages.setUp();
        final AtomicReference<Integer> pre = new AtomicReference<>();
        VerifyFacade.preLogin(Harness.app(), 5000, new PreLoginListener() {
            @Override
            public void onResult(int code, String message, JSONObject extra) {
                pre.set(code);
            }
        });
        assertEquals(Integer.valueOf(7000), Harness.await(pre, 10000));

        AtomicReference<String> result = new AtomicReference<>();
        Activity page = CmPages.openPage(result);
        assertEquals("138****1234", ((TextView) page.findViewById(1005)).getText().toString());
        ((ViewGroup) page.findViewById(1008)).getChildAt(0).performClick();
        page.findViewById(1007).performClick();
        String answer = Harness.await(result, 10000);
        assertTrue(answer, answer.startsWith("6000 CM "));
        assertTrue(answer, answer.length() > 40);
        assertTrue(page.isFinishing());
    }
}
