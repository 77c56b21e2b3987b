package cn.jiguang.verifysdk.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicReference;

import cn.jiguang.verifysdk.Harness;
import cn.jiguang.verifysdk.api.PreLoginListener;
import cn.jiguang.verifysdk.config.ConfigUrls;
import cn.jiguang.verifysdk.facade.VerifyFacade;
import local.backend.LocalBackend;

/**
 * One-tap login on a CM SIM: the SDK's page laid over the carrier's page forwards the login tap.
 * The app's first login channel is CMA, which the local backend does not serve, so the pre-login
 * fails over to CM, and login has to use CM's app id and page.
 */
@RunWith(RobolectricTestRunner.class)
public class CmLoginTest {

    @Test
    public void loginAfterPreLoginWithBoxTickedAnswersTokenAndClosesPage() throws Exception {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/local/backend/backend-data.json")), "UTF-8"));
        JSONObject signOnce = data.getJSONObject("apps").getJSONObject(Harness.APP_KEY).getJSONObject("config").getJSONObject("signOnce");
        signOnce.put("cm", new JSONArray("[{\"channel\":\"CMA\",\"appId\":\"300000000013\",\"secret\":\"s\",\"level\":3,\"than\":1}," + signOnce.getJSONArray("cm").join(",") + "]"));
        Harness.backend = new LocalBackend();
        ConfigUrls.setHost(Harness.backend.start(data.toString()));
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
