package cn.jiguang.verifysdk.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.robolectric.Robolectric;

import java.util.concurrent.atomic.AtomicReference;

import cn.jiguang.verifysdk.Harness;
import cn.jiguang.verifysdk.SmsLoginActivity;
import cn.jiguang.verifysdk.api.JVerifyUIConfig;
import cn.jiguang.verifysdk.facade.VerifyFacade;

/**
 * SMS login tests: an initialised SDK, a UI config with the privacy box ticked (the SDK drops it when
 * a page closes), and the SMS login page the SDK starts. The SDK keeps the application context of the first test in a JVM, so each class
 * holds one test.
 */
final class SmsPages {
    private SmsPages() {
    }

    static void setUp() throws Exception {
        Harness.appKey(Harness.APP_KEY);
        Harness.sim("46000", "13812341234");
        assertEquals(8000, Harness.init());
        uiConfig();
    }

    /** The page's UI config with the privacy box ticked, set as an app sets it before each page. */
    static void uiConfig() {
        VerifyFacade.setUIConfig(new JVerifyUIConfig.Builder().setPrivacyState(true).build());
    }

    /** The SMS login page the SDK started. */
    static Activity startedPage() throws InterruptedException {
        Intent started = null;
        long end = System.currentTimeMillis() + 10000;
        while (started == null && System.currentTimeMillis() < end) {
            Harness.await(new AtomicReference<Object>(), 20);
            started = shadowOf(Harness.app()).getNextStartedActivity();
        }
        assertNotNull(started);
        assertEquals(SmsLoginActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(SmsLoginActivity.class, started).setup().get();
    }

    /** Enters the phone and taps get code; returns the code the SMS would bring (from the backend). */
    static String getCode(Activity page, String phone) throws InterruptedException {
        ((EditText) page.findViewById(3002)).setText(phone);
        page.findViewById(3006).performClick();
        String code = null;
        long end = System.currentTimeMillis() + 10000;
        while (code == null && System.currentTimeMillis() < end) {
            Harness.await(new AtomicReference<Object>(), 20);
            code = Harness.backend.smsCode(phone);
        }
        assertNotNull(code);
        return code;
    }

    /** Enters the code and taps login. */
    static void login(Activity page, String code) {
        ((EditText) page.findViewById(3005)).setText(code);
        page.findViewById(1007).performClick();
    }

    /** Another 6-digit code than the given one. */
    static String wrong(String code) {
        return String.format("%06d", (Integer.parseInt(code) + 1) % 1000000);
    }
}
