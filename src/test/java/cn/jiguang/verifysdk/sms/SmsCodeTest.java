/*
 * Calls requestLogin through the ask helper and checks the code and message each call hands back.
 * The first test walks one initialised SDK through four cases in order: refusal without a context,
 * a first ask that issues an id and leaves a code on the backend, refusal for an empty phone, and
 * refusal for a repeat. The second test points the config host at a path prefix served by a
 * handler that answers 201, then restores the host.
 */
package cn.jiguang.verifysdk.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import cn.jiguang.verifysdk.Harness;
import cn.jiguang.verifysdk.api.RequestCallback;
import cn.jiguang.verifysdk.config.ConfigUrls;
import cn.jiguang.verifysdk.facade.VerifyFacade;
import local.backend.LocalBackend;

/**
 * Asking for an SMS code (getSmsCode): the backend issues it and the app gets the code's id.
 */
@RunWith(RobolectricTestRunner.class)
public class SmsCodeTest {

    /**
     * The code's id; refused without a context (not initialised), without a phone, and when asked
     * again for the same phone inside the backend's interval.
     */
    @Test
    public void askForCodeAnswersItsIdOrRefuses() throws Exception {
        Harness.appKey(Harness.APP_KEY);
        Harness.sim("46000", "13812341234");
        assertEquals(8000, Harness.init());
        // The null context goes straight to requestLogin, which still answers 3001 even though
        // init succeeded just above.
        assertEquals("3001", ask(null, "13900001111")[0]);

        String[] answer = ask(Harness.app(), "13900001111");
        assertEquals("3000", answer[0]);
        assertTrue(answer[1].length() > 0);
        assertNotNull(Harness.backend.smsCode("13900001111"));

        assertEquals("3002", ask(Harness.app(), "")[0]);
        // This is the same phone asked for right after the successful ask, so it falls inside the
        // backend's interval and gives 3005 rather than 3000.
        assertEquals("3005", ask(Harness.app(), "13900001111")[0]);
    }

    /** A backend that answers 201 Created gives the code's id as well. */
    @Test
    public void aCreatedAnswerGivesTheCodesId() throws Exception {
        Harness.appKey(Harness.APP_KEY);
        Harness.sim("46000", "13812341234");
        assertEquals(8000, Harness.init());
        String base = Harness.backend().getBaseUrl();
        Harness.backend().handle("/created" + LocalBackend.SMS_CODE_PATH, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] out = "{\"code\":0,\"codeId\":\"c201\"}".getBytes("UTF-8");
                exchange.sendResponseHeaders(201, out.length);
                exchange.getResponseBody().write(out);
                exchange.close();
            }
        });
        // With /created added to the host, the SDK's SMS request reaches the handler registered
        // above; the finally block puts the plain base back so later requests use the regular
        // backend.
        ConfigUrls.setHost(base + "/created");
        try {
            assertEquals("[3000, c201]", Arrays.toString(ask(Harness.app(), "13900002222")));
        } finally {
            ConfigUrls.setHost(base);
        }
    }

    private static String[] ask(Context context, String phone) throws InterruptedException {
        final AtomicReference<String[]> result = new AtomicReference<>();
        VerifyFacade.requestLogin(context, phone, "local-temp-1", "local-sign-1", new RequestCallback<String>() {
            @Override
            public void onResult(int code, String message) {
                // The code goes in the first slot and the message in the second, so callers read
                // answer[0] for the code and answer[1] for the code's id.
                result.set(new String[]{String.valueOf(code), message});
            }
        });
        // The answer is awaited for at most 10000 ms; a null answer fails the test.
        String[] answer = Harness.await(result, 10000);
        assertNotNull(answer);
        return answer;
    }
}
