/*
 * Sets a portrait and a landscape config, opens a page in portrait, then turns it through
 * LoginPages.turned. Each time it checks that the number colour, login text, privacy clause and
 * custom view match the config for that orientation. config builds each config and records the
 * custom view's taps in a shared holder. assertShows and loginText read the page through fixed
 * view ids and are reused by UiConfigFallbackTest. A page opened after the first is closed shows
 * the default login text, so neither config carries over to it.
 */
package cn.jiguang.verifysdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import cn.jiguang.verifysdk.Harness;
import cn.jiguang.verifysdk.api.JVerifyUIClickCallback;
import cn.jiguang.verifysdk.api.JVerifyUIConfig;
import cn.jiguang.verifysdk.api.PrivacyBean;
import cn.jiguang.verifysdk.facade.VerifyFacade;

/**
 * The app's page configs per orientation: the login page shows the one of its orientation (also
 * after turning), falls back to the other when one is missing, and lets go of them once closed.
 */
@RunWith(RobolectricTestRunner.class)
public class UiConfigTest {
    /**
     * Both configs share this holder, so it holds whichever custom view was tapped last.
     */
    private final AtomicReference<View> clicked = new AtomicReference<>();

    @Test
    public void pageShowsConfigOfItsOrientationAndReleasesItOnClose() throws Exception {
        LoginPages.device("46011", "15312341234");
        LoginPages.preLogin();
        TextView portraitView = new TextView(Harness.app());
        TextView landscapeView = new TextView(Harness.app());
        VerifyFacade.setUIConfigs(config(Color.RED, "Portrait login", "Portrait terms", portraitView, clicked),
                config(Color.BLUE, "Landscape login", "Landscape terms", landscapeView, clicked));

        LoginPages pages = new LoginPages();
        Activity page = pages.open();
        assertShows(page, Color.RED, "Portrait login", "Portrait terms", portraitView);

        // The qualifiers change first, then turned replays the configuration change on the same
        // page, so page still refers to the same Activity.
        RuntimeEnvironment.setQualifiers("+land");
        pages.turned();
        assertShows(page, Color.BLUE, "Landscape login", "Landscape terms", landscapeView);

        // The custom view closes the page (finishFlag) after the app's callback.
        landscapeView.performClick();
        assertSame(landscapeView, clicked.get());
        // Closing through the custom view reports 6002, the same code that back gives in
        // LoginPageCloseTest.
        assertEquals(6002, pages.code());
        pages.closed();

        pages = new LoginPages();
        page = pages.open();
        assertEquals("本机号码一键登录", loginText(page));
        page.onBackPressed();
        pages.closed();
    }

    static JVerifyUIConfig config(int numberColor, String loginText, String clause, View custom,
                                   final AtomicReference<View> clicked) {
        // Each config has one privacy bean, so the page's privacy text must contain its clause.
        // The true given to addCustomView makes a tap close the page, as the landscape tap shows.
        return new JVerifyUIConfig.Builder()
                .setNumberColor(numberColor)
                .setLogBtnText(loginText)
                .setPrivacyBeanList(new ArrayList<>(Arrays.asList(new PrivacyBean(clause, "https://example.com/terms", "、"))))
                .addCustomView(custom, true, new JVerifyUIClickCallback() {
                    @Override
                    public void onClicked(Context context, View view) {
                        clicked.set(view);
                    }
                })
                .build();
    }

    static void assertShows(Activity page, int numberColor, String loginText, String clause, View custom) {
        assertEquals(numberColor, ((TextView) page.findViewById(1005)).getCurrentTextColor());
        assertEquals(loginText, loginText(page));
        String privacy = ((TextView) page.findViewById(1010)).getText().toString();
        assertTrue(privacy, privacy.contains(clause));
        // A parent alone could be any container; the root check proves the view sits in this
        // page's window.
        assertNotNull(custom.getParent());
        assertSame(page.getWindow().getDecorView(), custom.getRootView());
    }

    static String loginText(Activity page) {
        // The login button is a container whose first child holds its text.
        return ((TextView) ((ViewGroup) page.findViewById(1007)).getChildAt(0)).getText().toString();
    }
}
