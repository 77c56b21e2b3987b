/*
 * Runs smsLogin with a UI config whose SMS privacy line has its own start text and one agreement,
 * and checks how the page renders that line. It then asks for a code and checks that the get-code
 * button is locked with a 20s countdown until the main looper is idled past it. Finally it logs in
 * with the backend's code, expects the listener to get 4000 with the phone, and waits for the page
 * to finish.
 */
package cn.jiguang.verifysdk.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import cn.jiguang.verifysdk.Harness;
import cn.jiguang.verifysdk.api.JVerifyUIConfig;
import cn.jiguang.verifysdk.api.PrivacyBean;
import cn.jiguang.verifysdk.api.SmsListener;
import cn.jiguang.verifysdk.facade.VerifyFacade;

/**
 * SMS login: the SDK's SMS page with its privacy line, the interval between two asks for a code,
 * a code from the backend and the phone that logged in.
 */
@RunWith(RobolectricTestRunner.class)
public class SmsLoginTest {

    @Test
    public void rightCodeLogsInWithThePhoneAndClosesPage() throws Exception {
        SmsPages.setUp();
        VerifyFacade.setUIConfig(new JVerifyUIConfig.Builder().setPrivacyState(true).setPrivacyClauseStart(null)
                .setSmsPrivacyClauseStart("请阅读").setSmsPrivacyBeanList(new ArrayList<>(Arrays.asList(
                        new PrivacyBean("短信服务条款", "https://example.com/sms", "")))).build());
        VerifyFacade.setTimeoutMillis(20000);
        final AtomicReference<String> result = new AtomicReference<>();
        VerifyFacade.smsLogin(Harness.app(), true, 10000, new SmsListener() {
            @Override
            public void onResult(int code, String content, String phone) {
                result.set(code + " " + phone);
            }
        });
        Activity page = SmsPages.startedPage();
        // The SMS clause start leads the privacy line, and the link covers the agreement's name.
        Spanned privacy = (Spanned) ((TextView) page.findViewById(1010)).getText();
        assertEquals("请阅读《短信服务条款》", privacy.toString());
        // Only the first clickable span is checked; its range must cover exactly the bracketed
        // name, not the lead text.
        ClickableSpan link = privacy.getSpans(0, privacy.length(), ClickableSpan.class)[0];
        assertEquals("《短信服务条款》", privacy.subSequence(privacy.getSpanStart(link), privacy.getSpanEnd(link)).toString());
        String code = SmsPages.getCode(page, "13900003333");

        TextView getCode = (TextView) page.findViewById(3006);
        assertFalse(getCode.isEnabled());
        assertEquals("20s", getCode.getText().toString());
        // Robolectric's main looper does not move on by itself, so idling it for 20 seconds of
        // simulated time runs the countdown to its end and re-enables the button.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertTrue(getCode.isEnabled());

        SmsPages.login(page, code);
        assertEquals("4000 13900003333", Harness.await(result, 10000));
        // The page may finish after the listener fires, so the test polls for up to 10 seconds
        // instead of asserting at once.
        long end = System.currentTimeMillis() + 10000;
        while (!page.isFinishing() && System.currentTimeMillis() < end) {
            Harness.await(new AtomicReference<Object>(), 20);
        }
        assertTrue(page.isFinishing());
    }
}
