/*
 * Opens the CM login page and then calls requestToken with false. It checks that the call reports
 * code 0 with "dismiss finished.", that the page is finishing, and that the pending login still
 * ends with 6002.
 */
package cn.jiguang.verifysdk.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import cn.jiguang.verifysdk.Harness;
import cn.jiguang.verifysdk.api.RequestCallback;
import cn.jiguang.verifysdk.facade.VerifyFacade;

@RunWith(RobolectricTestRunner.class)
public class CmLoginDismissTest {

    @Test
    public void dismissClosesThePage() throws Exception {
        CmPages.setUp();
        AtomicReference<String> result = new AtomicReference<>();
        Activity page = CmPages.openPage(result);
        final AtomicReference<String> dismissed = new AtomicReference<>();
        // The callback joins code and message with a space, which is the form compared below.
        VerifyFacade.requestToken(false, new RequestCallback<String>() {
            @Override
            public void onResult(int code, String message) {
                dismissed.set(code + " " + message);
            }
        });
        assertEquals("0 dismiss finished.", Harness.await(dismissed, 10000));
        assertTrue(page.isFinishing());
        // The login listener still gets an answer after the dismiss: 6002, the same code as a back
        // press.
        assertEquals("6002", CmPages.code(Harness.await(result, 10000)));
    }
}
