/*
 * Drives one login on the SDK's page from start to finish and checks the token it hands the app.
 * LoginPages sets up the device and pre-login and opens the page. The test then checks the masked
 * number, the clause text, and the login button's enabled state before and after ticking the box.
 * It taps login and reads the listener's result. decrypt is shared with CuLoginPageTest, which
 * reuses it on its own token.
 */
package cn.jiguang.verifysdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.util.Base64;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import cn.jiguang.verifysdk.Harness;
import cn.jiguang.verifysdk.util.StringUtils;

/** One-tap login with the SDK's own page on a CT SIM. */
@RunWith(RobolectricTestRunner.class)
public class CtLoginPageTest {

    @Test
    public void loginWithBoxTickedGivesTokenAndClosesPage() throws Exception {
        LoginPages.device("46011", "15312341234");
        LoginPages.preLogin();
        LoginPages pages = new LoginPages();
        Activity page = pages.open();
        // The masked number keeps the first three and last four digits: 15312341234 shows as
        // 153****1234.
        assertEquals("153****1234", ((TextView) page.findViewById(1005)).getText().toString());
        assertTrue(((TextView) page.findViewById(1010)).getText().toString().contains("天翼账号服务与隐私协议"));
        // Login stays disabled until the box is ticked; the next two checks pin that change.
        assertFalse(page.findViewById(1007).isEnabled());
        LoginPages.tickBox(page);
        assertTrue(page.findViewById(1007).isEnabled());
        page.findViewById(1007).performClick();

        assertEquals(6000, pages.code());
        assertEquals("CT", pages.result.get()[2]);
        // result holds code, content and operator in that order, so index 1 is the encrypted
        // token.
        JSONObject token = decrypt((String) pages.result.get()[1]);
        assertEquals("login", token.getString("type"));
        assertEquals("3", token.getString("operatorType"));
        assertFalse(token.getString("token").isEmpty());
        pages.closed();
        // The page events must arrive in exactly this order over the whole run; a changed order
        // fails here.
        assertEquals(Arrays.asList(2, 6, 8, 1), pages.events);
    }

    /** The 6000 token as the app's server reads it: AES under md5(appKey)[8..24]. */
    static JSONObject decrypt(String token) throws Exception {
        // The first 16 bytes are the IV and the rest is ciphertext: for a 48-byte decode, the 32
        // bytes from offset 16 are decrypted.
        byte[] raw = Base64.decode(token, Base64.NO_WRAP);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(StringUtils.md5(Harness.APP_KEY).substring(8, 24).getBytes("UTF-8"), "AES"),
                new IvParameterSpec(raw, 0, 16));
        return new JSONObject(new String(cipher.doFinal(raw, 16, raw.length - 16), "UTF-8"));
    }
}
