package cn.jiguang.verifysdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.jiguang.verifysdk.Harness;

/** An app whose backend config has no login section is refused login with 4033, and no page opens. */
@RunWith(RobolectricTestRunner.class)
public class LoginWithoutLoginConfigTest {

    @Test
    public void loginRefusedWith4033() throws Exception {
        LoginPages.device(Harness.VERIFY_ONLY_KEY, "46011", "15312341234");
        LoginPages pages = new LoginPages();
        pages.login();
        assertEquals(4033, pages.code());
        assertNull(shadowOf(Harness.app()).getNextStartedActivity());
    }
}
