package cn.jiguang.verifysdk.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import cn.jiguang.verifysdk.Harness;
import cn.jiguang.verifysdk.api.SmsListener;
import cn.jiguang.verifysdk.facade.VerifyFacade;

/**
 * SMS login: the SDK's SMS page, the interval between two asks for a code, a code from the backend
 * and the phone that logged in.
 */
@RunWith(RobolectricTestRunner.class)
public class SmsLoginTest {

    @Test
    public void rightCodeLogsInWithThePhoneAndClosesPage() throws Exception {
        SmsPages.setUp();
        VerifyFacade.setTimeoutMillis(20000);
        final AtomicReference<String> result = new AtomicReference<>();
        VerifyFacade.smsLogin(Harness.app(), true, 10000, new SmsListener() {
            @Override
            public void onResult(int code, String content, String phone) {
                result.set(code + " " + phone);
            }
        });
        Activity page = SmsPages.startedPage();
        String code = SmsPages.getCode(page, "13900003333");

        TextView getCode = (TextView) page.findViewById(3006);
        assertFalse(getCode.isEnabled());
        assertEquals("20s", getCode.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertTrue(getCode.isEnabled());

        SmsPages.login(page, code);
        assertEquals("4000 13900003333", Harness.await(result, 10000));
        long end = System.currentTimeMillis() + 10000;
        while (!page.isFinishing() && System.currentTimeMillis() < end) {
            Harness.await(new AtomicReference<Object>(), 20);
        }
        assertTrue(page.isFinishing());
    }
}
