/*
 * Runs a retrying preLogin on a CM SIM with no line number, then drives the SMS login page the SDK
 * starts in its place. The test enters a phone, takes the backend's code and logs in, and the
 * preLogin listener must receive the SMS success result.
 */
package cn.jiguang.verifysdk.sms;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import cn.jiguang.verifysdk.Harness;
import cn.jiguang.verifysdk.api.PreLoginListener;
import cn.jiguang.verifysdk.facade.VerifyFacade;

@RunWith(RobolectricTestRunner.class)
public class SmsFallbackTest {

    /** A retrying pre-login the carrier fails (line number unknown) goes on as SMS login. */
    @Test
    public void failedPreLoginFallsBackToSmsLogin() throws Exception {
        Harness.cmCarrierPage();
        SmsPages.setUp();
        // The SIM is set again after SmsPages.setUp has set it with a number, so the number is
        // cleared only once init has passed.
        Harness.sim("46000", null);
        final AtomicReference<String> result = new AtomicReference<>();
        VerifyFacade.preLogin(Harness.app(), true, 5000, new PreLoginListener() {
            @Override
            public void onResult(int code, String content, JSONObject extras) {
                result.set(code + " " + content);
            }
        });
        Activity page = SmsPages.startedPage();
        SmsPages.login(page, SmsPages.getCode(page, "13900005555"));
        assertEquals("4000 sms verify code success", Harness.await(result, 10000));
    }
}
