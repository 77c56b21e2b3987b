package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import cn.jiguang.verifysdk.CtLoginActivity;
import cn.jiguang.verifysdk.Harness;
import cn.jiguang.verifysdk.facade.VerificationImpl;
import local.backend.LocalBackend;

/**
 * Runs the example host app under Robolectric: the local backend stands in for the verification
 * backend and the carrier stand-ins answer for a China Unicom SIM on mobile data. The "user" ticks
 * the privacy box and taps login on the page the SDK opens. Each result is printed as "EXAMPLE ...".
 * Run: mvn -B -ntp test -Dtest=ExampleRun
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    @Test
    public void run() throws Exception {
        LocalBackend backend = new LocalBackend();
        VerificationImpl.getInstance().setHosts(backend.start(new File("stubs/local/backend/backend-data.json")));
        Harness.appKey(Harness.APP_KEY);
        Harness.sim("46001", "13612345678");

        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        Intent page = null;
        for (int i = 0; i < 1000 && page == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            page = shadowOf(host).getNextStartedActivity();
            Thread.sleep(10);
        }
        if (page != null && CtLoginActivity.class.getName().equals(page.getComponent().getClassName())) {
            Activity login = Robolectric.buildActivity(CtLoginActivity.class, page).setup().get();
            findCheckBox(login.getWindow().getDecorView()).setChecked(true);
            login.findViewById(1007).performClick();
        }
        for (int i = 0; i < 300 && !host.results.getText().toString().contains("getSmsCode"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        backend.stop();
    }

    private static CheckBox findCheckBox(View view) {
        if (view instanceof CheckBox) {
            return (CheckBox) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                CheckBox box = findCheckBox(((ViewGroup) view).getChildAt(i));
                if (box != null) {
                    return box;
                }
            }
        }
        return null;
    }
}
