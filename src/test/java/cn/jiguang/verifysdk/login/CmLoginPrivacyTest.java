/*
 * Turns on the privacy check dialog and clicks view 1007 on the CM login page while the box is
 * unticked. A LoginPrivacyCheckDialog must show and no result may arrive within 300 ms; clicking
 * 2003 in the dialog then yields a "6000 CM" answer. Finally a plain activity is filled by a
 * LoginUIHelper built with the login-disabled arguments, and view 1007 must stay disabled.
 */
package cn.jiguang.verifysdk.login;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicReference;

import cn.jiguang.verifysdk.Harness;
import cn.jiguang.verifysdk.api.JVerifyUIConfig;
import cn.jiguang.verifysdk.facade.VerifyFacade;
import cn.jiguang.verifysdk.operator.LoginPrivacyCheckDialog;
import cn.jiguang.verifysdk.operator.LoginUIHelper;

@RunWith(RobolectricTestRunner.class)
public class CmLoginPrivacyTest {

    @Test
    public void loginWithBoxUntickedAsksForConfirmationThenLogsIn() throws Exception {
        CmPages.setUp();
        VerifyFacade.setUIConfig(new JVerifyUIConfig.Builder().setEnablePrivacyCheckDialog(true).build());
        AtomicReference<String> result = new AtomicReference<>();
        Activity page = CmPages.openPage(result);
        page.findViewById(1007).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof LoginPrivacyCheckDialog);
        assertTrue(dialog.isShowing());
        // A null after 300 ms shows that the click only opened the dialog and no login was
        // answered.
        assertNull(Harness.await(result, 300));

        dialog.findViewById(2003).performClick();
        String answer = Harness.await(result, 10000);
        assertTrue(answer, answer.startsWith("6000 CM "));

        // The page as rebuilt after three logins (login disabled): a ticked box leaves login off.
        VerifyFacade.setUIConfig(new JVerifyUIConfig.Builder().build());
        Activity rebuilt = Robolectric.buildActivity(Activity.class).setup().get();
        new LoginUIHelper(LoginUIHelper.Operator.OPERATOR_CM, "138****1234", true, Configuration.ORIENTATION_PORTRAIT,
                true, null, null).initLoginView(rebuilt);
        assertFalse(rebuilt.findViewById(1007).isEnabled());
    }
}
