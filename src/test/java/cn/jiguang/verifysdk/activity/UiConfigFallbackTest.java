/*
 * Sets a single config with setUIConfig and switches the qualifiers to landscape before the page
 * opens. Through UiConfigTest.assertShows it checks that the page still shows the portrait values.
 */
package cn.jiguang.verifysdk.activity;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import cn.jiguang.verifysdk.Harness;
import cn.jiguang.verifysdk.facade.VerifyFacade;

/** With one page config only, a page of the other orientation shows that config. */
@RunWith(RobolectricTestRunner.class)
public class UiConfigFallbackTest {

    @Test
    public void landscapePageFallsBackToTheOnlyConfig() throws Exception {
        LoginPages.device("46011", "15312341234");
        LoginPages.preLogin();
        TextView custom = new TextView(Harness.app());
        VerifyFacade.setUIConfig(UiConfigTest.config(Color.RED, "Portrait login", "Portrait terms", custom,
                new AtomicReference<View>()));
        // Turning before open starts the page in landscape, whereas UiConfigTest turns an already
        // open page.
        RuntimeEnvironment.setQualifiers("+land");
        LoginPages pages = new LoginPages();
        Activity page = pages.open();
        UiConfigTest.assertShows(page, Color.RED, "Portrait login", "Portrait terms", custom);
        page.onBackPressed();
        pages.closed();
    }
}
