package cn.jiguang.verifysdk.login;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicReference;

import cn.jiguang.verifysdk.Harness;
import cn.jiguang.verifysdk.api.JVerifyUIConfig;
import cn.jiguang.verifysdk.facade.VerifyFacade;
import cn.jiguang.verifysdk.operator.LoginPrivacyCheckDialog;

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
        assertNull(Harness.await(result, 300));

        dialog.findViewById(2003).performClick();
        String answer = Harness.await(result, 10000);
        assertTrue(answer, answer.startsWith("6000 CM "));
    }
}
