/*
 * Opens the CM login page through the CmPages helpers twice. It closes the page once with the back
 * key and once by clicking view 1001, and expects 6002 and a finishing page each time.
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

@RunWith(RobolectricTestRunner.class)
public class CmLoginCancelTest {

    /** The back key (answered by the carrier's page) and the SDK page's back button. */
    @Test
    public void backOnThePageAnswers6002AndClosesIt() throws Exception {
        CmPages.setUp();
        AtomicReference<String> result = new AtomicReference<>();
        Activity page = CmPages.openPage(result);
        page.onBackPressed();
        assertEquals("6002", CmPages.code(Harness.await(result, 10000)));
        assertTrue(page.isFinishing());

        // Cleared so the second await waits for the new page's answer instead of returning the
        // first one.
        result.set(null);
        page = CmPages.openPage(result);
        page.findViewById(1001).performClick();
        assertEquals("6002", CmPages.code(Harness.await(result, 10000)));
        assertTrue(page.isFinishing());
    }
}
