/*
 * Opens a page through LoginPages, then starts a second LoginPages whose login must be turned away
 * with 6004 while the first page is up. Back closes the first page with 6002. A fresh page is then
 * closed from outside through requestToken(false, ...), whose callback reports the dismissal.
 */
package cn.jiguang.verifysdk.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import cn.jiguang.verifysdk.Harness;
import cn.jiguang.verifysdk.api.RequestCallback;
import cn.jiguang.verifysdk.facade.VerifyFacade;

/** While a login page shows another login is refused; back and the app's dismiss close the page. */
@RunWith(RobolectricTestRunner.class)
public class LoginPageCloseTest {

    @Test
    public void secondLoginRefusedThenBackAndDismissClosePage() throws Exception {
        LoginPages.device("46011", "15312341234");
        LoginPages.preLogin();
        LoginPages pages = new LoginPages();
        Activity page = pages.open();
        LoginPages second = new LoginPages();
        // Only login is called, not open, so no page is built for this second caller.
        second.login();
        assertEquals(6004, second.code());

        page.onBackPressed();
        assertEquals(6002, pages.code());
        pages.closed();
        // Only two events, with none of the box or login-tap events CtLoginPageTest records.
        assertEquals(Arrays.asList(2, 1), pages.events);

        LoginPages again = new LoginPages();
        again.open();
        final AtomicReference<String> dismissed = new AtomicReference<>();
        VerifyFacade.requestToken(false, new RequestCallback<String>() {
            @Override
            public void onResult(int code, String msg) {
                dismissed.set(code + " " + msg);
            }
        });
        // The dismiss reply arrives asynchronously, so it is awaited for up to five seconds rather
        // than read at once.
        assertEquals("0 dismiss finished.", Harness.await(dismissed, 5000));
        assertEquals(Arrays.asList(2, 1), again.events);
        again.closed();
    }
}
