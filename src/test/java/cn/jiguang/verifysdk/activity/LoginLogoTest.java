package cn.jiguang.verifysdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.jiguang.verifysdk.Harness;
import cn.jiguang.verifysdk.facade.VerifyFacade;
import cn.jiguang.verifysdk.operator.GifView;

/**
 * The logo an app names with setAppId (a drawable of its own) shows on the login page; a gif
 * background that can't be read is left out.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginLogoTest {

    @Test
    @SuppressWarnings("deprecation")
    public void logoSetByAppShowsOnPage() throws Exception {
        LoginPages.device("46011", "15312341234");
        LoginPages.preLogin();
        VerifyFacade.setAppId("umcsdk_check_image");
        LoginPages pages = new LoginPages();
        Activity page = pages.open();
        assertEquals(page.getResources().getIdentifier("umcsdk_check_image", "drawable", page.getPackageName()),
                shadowOf(page.findViewById(1003).getBackground()).getCreatedFromResId());
        page.onBackPressed();
        pages.closed();
    }

    /** No such gif file: the view gets no frame. */
    @Test
    public void unreadableGifLeavesNoFrame() {
        GifView gif = new GifView(Harness.app());
        gif.setGifImage("/no/such.gif");
        assertNull(gif.getBackground());
    }
}
