/*
 * Builds LoginAuthActivity straight from an intent carrying the masked number, operator, app id
 * and auto-finish flag, the extras of the CM path. It checks that the page it sets up shows the
 * masked number in view 1005.
 */
package cn.jiguang.verifysdk.login;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.cmic.sso.sdk.activity.LoginAuthActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.jiguang.verifysdk.Harness;

@RunWith(RobolectricTestRunner.class)
public class LoginAuthActivityTest {

    /** The page class started by Android with the extras of the CM path runs its delegate. */
    @Test
    public void loginAuthActivityShowsTheLoginPage() {
        Intent intent = new Intent(Harness.app(), LoginAuthActivity.class);
        intent.putExtra("mobile", "138****1234");
        intent.putExtra("operator", "CM");
        intent.putExtra("appId", "300000000011");
        intent.putExtra("autoFinish", true);
        // setup() runs create, start and resume, so the views exist before the lookup below.
        Activity page = Robolectric.buildActivity(LoginAuthActivity.class, intent).setup().get();
        assertEquals("138****1234", ((TextView) page.findViewById(1005)).getText().toString());
    }
}
