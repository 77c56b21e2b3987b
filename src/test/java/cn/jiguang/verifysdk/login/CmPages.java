package cn.jiguang.verifysdk.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.cmic.gen.sdk.view.GenLoginAuthActivity;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.util.concurrent.atomic.AtomicReference;

import cn.jiguang.verifysdk.Harness;
import cn.jiguang.verifysdk.api.VerifyListener;
import cn.jiguang.verifysdk.facade.VerifyFacade;

/**
 * CM login tests: a CM SIM, an initialised SDK and the carrier's page opened through login. The
 * SDK keeps the application context of the first test in a JVM, so each class holds one test.
 */
final class CmPages {
    private CmPages() {
    }

    /** A CM SIM, the carrier's page declared, init. */
    static void setUp() throws Exception {
        Harness.appKey(Harness.APP_KEY);
        Harness.sim("46000", "13812341234");
        Harness.cmCarrierPage();
        assertEquals(8000, Harness.init());
    }

    /** login as an app calls it; returns the carrier's page the SDK started. */
    static Activity openPage(final AtomicReference<String> result) throws InterruptedException {
        VerifyFacade.login(Harness.app(), new VerifyListener() {
            @Override
            public void onResult(int code, String message, String operator, JSONObject extra) {
                result.set(code + " " + operator + " " + message);
            }
        });
        Intent started = null;
        long end = System.currentTimeMillis() + 10000;
        while (started == null && System.currentTimeMillis() < end) {
            Harness.await(new AtomicReference<Object>(), 20);
            started = shadowOf(Harness.app()).getNextStartedActivity();
        }
        assertNotNull(result.get(), started);
        assertEquals(GenLoginAuthActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(GenLoginAuthActivity.class, started).setup().get();
    }

    static String code(String answer) {
        return answer == null ? null : answer.split(" ")[0];
    }
}
