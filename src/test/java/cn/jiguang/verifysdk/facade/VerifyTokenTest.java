package cn.jiguang.verifysdk.facade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicReference;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import cn.jiguang.verifysdk.Harness;
import cn.jiguang.verifysdk.api.VerifyListener;

/**
 * Number-verification token on a CM SIM, opened as the app's server opens it. The CU and CT
 * classes use this one's helpers (one SIM per class: the SDK keeps the first test's context).
 */
@RunWith(RobolectricTestRunner.class)
public class VerifyTokenTest {

    @Test
    public void cmSimGetsAToken() throws Exception {
        JSONObject data = verify("46000", "CM");
        assertEquals("1", data.getString("operatorType"));
        assertEquals("CM", data.getString("carrier"));
        assertTrue(data.getString("token").matches("[0-9a-f]{64}"));
    }

    /** init and verify on a SIM of the operator; checks 2000 and returns the decrypted token data. */
    static JSONObject verify(String mccMnc, String operator) throws Exception {
        Harness.appKey(Harness.APP_KEY);
        Harness.sim(mccMnc, "13812341234");
        assertEquals(8000, Harness.init());
        Object[] r = Harness.await(verify(10000), 15000);
        assertNotNull("no result", r);
        assertEquals(r[1].toString(), 2000, r[0]);
        assertEquals(operator, r[2]);
        JSONObject data = new JSONObject(decrypt((String) r[1], Harness.APP_KEY));
        assertEquals("verify", data.getString("type"));
        assertTrue(data.getString("token").length() > 0);
        return data;
    }

    /** Starts verify as an app calls it; the reference gets {code, msg, operator}. */
    static AtomicReference<Object[]> verify(int timeout) {
        final AtomicReference<Object[]> result = new AtomicReference<>();
        VerifyFacade.verify(Harness.app(), timeout, new VerifyListener() {
            @Override
            public void onResult(int code, String msg, String op, JSONObject json) {
                result.set(new Object[]{code, msg, op});
            }
        });
        return result;
    }

    /** What the app's server does: AES/CBC with key md5(appKey)[8..24], IV the first 16 bytes. */
    static String decrypt(String token, String appKey) throws Exception {
        String md5 = String.format("%032x", new BigInteger(1,
                MessageDigest.getInstance("MD5").digest(appKey.getBytes(StandardCharsets.UTF_8))));
        byte[] all = Base64.getDecoder().decode(token);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(md5.substring(8, 24).getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(Arrays.copyOf(all, 16)));
        return new String(cipher.doFinal(all, 16, all.length - 16), StandardCharsets.UTF_8);
    }
}
