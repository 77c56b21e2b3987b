/*
 * Drives two SMS login pages in one test and checks the code each reports through the smsLogin
 * listener. The first page stays open while verify runs to its own result, and is then backed out.
 * The second page gets a phone, the backend's code plus one, and a login tap.
 */
package cn.jiguang.verifysdk.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import cn.jiguang.verifysdk.Harness;
import cn.jiguang.verifysdk.api.SmsListener;
import cn.jiguang.verifysdk.api.VerifyListener;
import cn.jiguang.verifysdk.facade.VerifyFacade;

@RunWith(RobolectricTestRunner.class)
public class SmsLoginFailTest {

    /**
     * Back on the page cancels (6002), also after a token request made while the page was open; a
     * wrong code fails (4001) and leaves the page open.
     */
    @Test
    public void backCancelsAndWrongCodeFails() throws Exception {
        SmsPages.setUp();
        AtomicReference<String> result = new AtomicReference<>();
        smsLogin(result);
        Activity page = SmsPages.startedPage();
        final AtomicReference<Integer> token = new AtomicReference<>();
        VerifyFacade.verify(Harness.app(), 10000, new VerifyListener() {
            @Override
            public void onResult(int code, String msg, String operator, JSONObject json) {
                token.set(code);
            }
        });
        // verify has to answer before back is pressed, so the cancel is checked after a finished
        // token request.
        assertEquals(Integer.valueOf(2000), Harness.await(token, 15000));
        page.onBackPressed();
        assertEquals("6002", code(Harness.await(result, 10000)));
        assertTrue(page.isFinishing());

        // Clearing the result lets the await below see only the second page's answer, not the
        // earlier 6002.
        result.set(null);
        // The SDK drops the UI config when a page closes, so the ticked privacy box is set again
        // before the second page.
        SmsPages.uiConfig();
        smsLogin(result);
        page = SmsPages.startedPage();
        SmsPages.login(page, SmsPages.wrong(SmsPages.getCode(page, "13900004444")));
        assertEquals("4001", code(Harness.await(result, 10000)));
        assertFalse(page.isFinishing());
    }

    private static void smsLogin(final AtomicReference<String> result) {
        VerifyFacade.smsLogin(Harness.app(), true, 10000, new SmsListener() {
            @Override
            public void onResult(int code, String content, String phone) {
                result.set(code + " " + content);
            }
        });
    }

    /**
     * Takes the text before the first space, which is the code in the "code content" string built
     * by smsLogin; a null answer stays null.
     */
    private static String code(String answer) {
        return answer == null ? null : answer.split(" ")[0];
    }
}
