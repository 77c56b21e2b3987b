package cn.jiguang.verifysdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.ViewGroup;

import com.cmic.gen.sdk.view.GenLoginAuthActivity;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import cn.jiguang.verifysdk.CtLoginActivity;
import cn.jiguang.verifysdk.Harness;
import cn.jiguang.verifysdk.api.AuthPageEventListener;
import cn.jiguang.verifysdk.api.LoginSettings;
import cn.jiguang.verifysdk.api.PreLoginListener;
import cn.jiguang.verifysdk.api.VerifyListener;
import cn.jiguang.verifysdk.facade.VerifyFacade;

/**
 * The SDK's own login page as an app reaches it: device and init, pre-login, then login, whose
 * page is built from the Intent the SDK started. Results and page events are kept.
 */
final class LoginPages {
    /** Code, content and operator of the app's VerifyListener. */
    final AtomicReference<Object[]> result = new AtomicReference<>();
    final List<Integer> events = new CopyOnWriteArrayList<>();
    private ActivityController<CtLoginActivity> page;

    /** The given SIM, the app key of the full app, the carrier SDK's manifest page; init. */
    static void device(String mccMnc, String line) throws Exception {
        device(Harness.APP_KEY, mccMnc, line);
    }

    static void device(String appKey, String mccMnc, String line) throws Exception {
        Harness.appKey(appKey);
        Harness.sim(mccMnc, line);
        // Declared by the CM carrier SDK's manifest in a real app; the manifest check wants it.
        ActivityInfo info = new ActivityInfo();
        info.packageName = Harness.app().getPackageName();
        info.name = GenLoginAuthActivity.class.getName();
        shadowOf(Harness.app().getPackageManager()).addOrUpdateActivity(info);
        assertEquals(8000, Harness.init());
    }

    static void preLogin() throws Exception {
        final AtomicReference<Integer> code = new AtomicReference<>();
        VerifyFacade.preLogin(Harness.app(), 5000, new PreLoginListener() {
            @Override
            public void onResult(int c, String content, JSONObject extras) {
                code.set(c);
            }
        });
        assertEquals(Integer.valueOf(7000), Harness.await(code, 10000));
    }

    /** Calls login as an app does; the listener and page events are recorded here. */
    void login() {
        LoginSettings settings = new LoginSettings();
        settings.setAuthPageEventListener(new AuthPageEventListener() {
            @Override
            public void onEvent(int code, String msg) {
                events.add(code);
            }
        });
        VerifyFacade.login(Harness.app(), settings, new VerifyListener() {
            @Override
            public void onResult(int code, String content, String operator, JSONObject operatorReturn) {
                result.set(new Object[]{code, content, operator});
            }
        });
    }

    /** Builds the page the SDK started, with the SDK's Intent. */
    private static ActivityController<CtLoginActivity> startedPage() throws Exception {
        Intent intent = null;
        long end = System.currentTimeMillis() + 10000;
        while (intent == null && System.currentTimeMillis() < end) {
            Harness.await(new AtomicReference<Object>(), 10);
            intent = shadowOf(Harness.app()).getNextStartedActivity();
        }
        assertNotNull("no page started", intent);
        assertEquals(CtLoginActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(CtLoginActivity.class, intent).setup();
    }

    /** Login and its page. */
    Activity open() throws Exception {
        login();
        page = startedPage();
        return page.get();
    }

    /** The device turned to the orientation of the current qualifiers; the page stays. */
    void turned() {
        page.configurationChange();
    }

    /** The page has finished itself; the system then pauses, stops and destroys it. */
    void closed() {
        assertTrue("page still open", page.get().isFinishing());
        page.pause().stop().destroy();
    }

    /** Taps the privacy box (its wrapper takes the taps). */
    static void tickBox(Activity page) {
        ((ViewGroup) page.findViewById(1008)).getChildAt(0).performClick();
    }

    int code() throws InterruptedException {
        Object[] r = Harness.await(result, 10000);
        assertNotNull("no result", r);
        return (Integer) r[0];
    }
}
