/*
 * Runs the same login as CtLoginPageTest on another SIM. It checks that the operator and the
 * token's operatorType change with the SIM, and reuses CtLoginPageTest.decrypt to read the token.
 */
package cn.jiguang.verifysdk.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** One-tap login with the SDK's own page on a CU SIM. */
@RunWith(RobolectricTestRunner.class)
public class CuLoginPageTest {

    @Test
    public void loginWithBoxTickedGivesTokenAndClosesPage() throws Exception {
        LoginPages.device("46001", "13012341234");
        LoginPages.preLogin();
        LoginPages pages = new LoginPages();
        Activity page = pages.open();
        // Masked as in the CT case: 13012341234 shows as 130****1234.
        assertEquals("130****1234", ((TextView) page.findViewById(1005)).getText().toString());
        LoginPages.tickBox(page);
        page.findViewById(1007).performClick();

        assertEquals(6000, pages.code());
        assertEquals("CU", pages.result.get()[2]);
        assertEquals("2", CtLoginPageTest.decrypt((String) pages.result.get()[1]).getString("operatorType"));
        pages.closed();
    }
}
