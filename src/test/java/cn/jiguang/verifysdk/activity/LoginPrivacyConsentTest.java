/*
 * Runs three login pages in turn, each with a UI config set before open, and taps login without
 * ticking the box. In the hint toast round the login stays pending until back closes the page. In
 * the dialog round the login goes on once the dialog's confirm view is tapped. In the listener
 * round it goes on when the app's callback calls login. The third round calls preLogin again
 * before opening.
 */
package cn.jiguang.verifysdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import cn.jiguang.verifysdk.Harness;
import cn.jiguang.verifysdk.api.JVerifyLoginBtClickCallback;
import cn.jiguang.verifysdk.api.JVerifyLoginBtClickListener;
import cn.jiguang.verifysdk.api.JVerifyUIConfig;
import cn.jiguang.verifysdk.api.PrivacyBean;
import cn.jiguang.verifysdk.facade.VerifyFacade;

/**
 * Login tapped with the privacy box unticked: per config a hint toast, the privacy confirmation
 * dialog (placed and sized as set) or the app's own listener; the last two go on to log in.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginPrivacyConsentTest {

    @Test
    @Config(qualifiers = "xhdpi")
    public void untickedLoginAsksForConsentFirst() throws Exception {
        LoginPages.device("46011", "15312341234");
        LoginPages.preLogin();
        VerifyFacade.setUIConfig(new JVerifyUIConfig.Builder().setEnableHintToast(true).build());
        LoginPages pages = new LoginPages();
        Activity page = pages.open();
        // Two taps end where the box started, unticked, so the login tap below meets an unticked
        // box.
        LoginPages.tickBox(page);
        LoginPages.tickBox(page);
        page.findViewById(1007).performClick();
        assertEquals("请点击同意协议", ShadowToast.getTextOfLatestToast());
        // Waits 200 ms, so that any result the tap might still send would have arrived before the
        // null check.
        Harness.await(new AtomicReference<Object>(), 200);
        assertNull(pages.result.get());
        // The list is checked before back; what back adds is not checked here.
        assertEquals(Arrays.asList(2, 6, 7), pages.events);
        page.onBackPressed();
        assertEquals(6002, pages.code());
        pages.closed();

        VerifyFacade.setUIConfig(new JVerifyUIConfig.Builder().setEnablePrivacyCheckDialog(true)
                .setPrivacyCheckDialogGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL).setPrivacyCheckDialogHeight(48).build());
        pages = new LoginPages();
        page = pages.open();
        // The box is never tapped in this round, so the dialog comes from the box's initial state.
        page.findViewById(1007).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Top and centred as set; 48 dp at density 2 is 96 px.
        WindowManager.LayoutParams window = dialog.getWindow().getAttributes();
        assertEquals(Gravity.TOP | Gravity.CENTER_HORIZONTAL, window.gravity);
        assertEquals(96, window.height);
        // Tapping the dialog's 2003 view goes on to log in, which is why 6000 follows.
        dialog.findViewById(2003).performClick();
        assertEquals(6000, pages.code());
        pages.closed();

        LoginPages.preLogin();
        final AtomicReference<List<PrivacyBean>> asked = new AtomicReference<>();
        VerifyFacade.setUIConfig(new JVerifyUIConfig.Builder().setLoginBtClickListener(new JVerifyLoginBtClickListener() {
            @Override
            public void onClicked(Context context, Activity activity, List<PrivacyBean> beans, JVerifyLoginBtClickCallback callback) {
                asked.set(beans);
                // The listener receives the page's privacy beans and must call callback.login for
                // login to go on; the 6000 below depends on this call.
                callback.login();
            }
        }).build());
        pages = new LoginPages();
        page = pages.open();
        page.findViewById(1007).performClick();
        // The app set no beans, so the first bean is the operator clause the page already shows in
        // CtLoginPageTest.
        assertEquals("天翼账号服务与隐私协议", asked.get().get(0).getName());
        assertEquals(6000, pages.code());
        pages.closed();
    }
}
