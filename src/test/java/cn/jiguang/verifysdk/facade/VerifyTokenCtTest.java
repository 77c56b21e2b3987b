/*
 * Exercises the CT token path against local HTTP handlers on the harness backend: a token from the
 * CT pre-auth service, a network error when the requested cellular network is reported
 * unavailable, and a redirect flow in which the pre-auth server answers 30002 with a list of
 * addresses. Each test points CtAuthManager at its handler with setPreAuthServer before any
 * request is made. The redirect tests drive CtAuthManager directly and play the system's part by
 * answering every registered network callback. The Redirecting handler unwraps the RSA-wrapped
 * session key, encrypts its answers with CipherUtils and makes concurrent POSTs meet at a latch.
 */
package cn.jiguang.verifysdk.facade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.Base64;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.IOException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Scanner;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import javax.crypto.Cipher;

import cn.jiguang.verifysdk.Harness;
import cn.jiguang.verifysdk.operator.ct.auth.CtAuthManager;
import cn.jiguang.verifysdk.operator.telecom.ct.auth.util.CipherUtils;
import cn.jiguang.verifysdk.operator.telecom.ct.auth.util.TokenListener;
import local.backend.CtPreAuthService;

/** Number-verification token on a CT SIM, issued by the CT pre-auth server. */
@RunWith(RobolectricTestRunner.class)
public class VerifyTokenCtTest {

    @Test
    public void ctSimGetsATokenFromThePreAuthServer() throws Exception {
        CtPreAuthService ct = new CtPreAuthService();
        // Registers app id 8100000001 with its secret, so the service accepts that app; appIdOf
        // later maps the token back to this id.
        ct.addApp("8100000001", "local-ct-secret-verify");
        Harness.backend().handle(CtPreAuthService.PATH, ct);
        CtAuthManager.setPreAuthServer(Harness.backend().getBaseUrl() + CtPreAuthService.PATH, ct.getPublicKey());
        // The shared helper inits on a 46011 SIM, checks code 2000 and operator CT, and returns
        // the token data decrypted with the app key.
        JSONObject data = VerifyTokenTest.verify("46011", "CT");
        // CT data carries "3", where the CM and CU tests expect "1" and "2".
        assertEquals("3", data.getString("operatorType"));
        assertEquals("8100000001", ct.appIdOf(data.getString("token")));
    }

    /** On Wi-Fi with mobile data on, and the system finds no cellular network: a network error. */
    @Test
    public void noCellularNetworkOnWifiEndsTheRequestWith2001() throws Exception {
        Harness.appKey(Harness.APP_KEY);
        Harness.sim("46011", "13812341234");
        ConnectivityManager cm = Harness.app().getSystemService(ConnectivityManager.class);
        // Mobile data is marked on while Wi-Fi is the active network, which is the case under
        // test.
        shadowOf(Harness.app().getSystemService(TelephonyManager.class)).setDataEnabled(true);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(8000, Harness.init());
        // Callbacks that already exist after init are kept aside, so the one added by this verify
        // can be told apart.
        Set<ConnectivityManager.NetworkCallback> before = new HashSet<>(shadowOf(cm).getNetworkCallbacks());
        AtomicReference<Object[]> r = VerifyTokenTest.verify(10000);
        Set<ConnectivityManager.NetworkCallback> request = new HashSet<>();
        // Polls every 10 ms for up to 5 s until a callback appears that was not there before.
        for (long end = System.currentTimeMillis() + 5000; request.isEmpty() && System.currentTimeMillis() < end; Thread.sleep(10)) {
            request.addAll(shadowOf(cm).getNetworkCallbacks());
            request.removeAll(before);
        }
        // The verify registered exactly one new network request.
        assertEquals(1, request.size());
        // This is the system's answer when no cellular network can be found.
        request.iterator().next().onUnavailable();
        Object[] result = Harness.await(r, 5000);
        assertEquals(2001, result[0]);
        // With a single callback, a false containsAll means it was unregistered once the call
        // ended.
        assertFalse(shadowOf(cm).getNetworkCallbacks().containsAll(request));
    }

    /** On mobile data both addresses are asked at once, and each reads its answer with its own key. */
    @Test
    public void redirectsAskedTogetherEachGetTheirToken() throws Exception {
        Harness.sim("46011", "15312341234");
        // Two addresses. The handler's latch holds each POST until both have arrived, so both only
        // answer in time if they are sent together.
        new Redirecting("/ct/on/a", "/ct/on/b");
        assertEquals("[ok, ok]", start(2).toString());
    }

    /**
     * Off mobile data an address is asked over the mobile network: a token, then for a second
     * request the address's refusal.
     */
    @Test
    public void aRedirectOnTheMobileNetworkGivesItsResult() throws Exception {
        Harness.sim("46011", "15312341234");
        ConnectivityManager cm = Harness.app().getSystemService(ConnectivityManager.class);
        // Wi-Fi is active, so the addresses are reached over a requested mobile network, which
        // start() grants.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        Redirecting ct = new Redirecting("/ct/on/a");
        assertEquals("[ok]", start(1).toString());
        // A non-zero result makes the address answer with that code and no data, and the list then
        // shows the code.
        ct.result = 30005;
        assertEquals("[30005]", start(1).toString());
    }

    /**
     * Starts a token request and plays the system's part until n results came: each request for the
     * mobile network gets it as no Network (the default route; Network sockets need a device).
     */
    private static List<String> start(int n) throws Exception {
        final List<String> results = new ArrayList<>();
        // Same app id and secret as in the pre-auth service test.
        CtAuthManager.getInstance().init(Harness.app(), "8100000001", "local-ct-secret-verify");
        CtAuthManager.getInstance().start(new TokenListener() {
            @Override
            public void onSuccess(int result, String token, String msg, String operator) {
                // "t" is the token Redirecting sends on success, so it is recorded as ok; any
                // other token is recorded as it is.
                add("t".equals(token) ? "ok" : token);
            }

            @Override
            public void onFail(int code, String msg) {
                add(String.valueOf(code));
            }

            private void add(String result) {
                // Listener calls may come from SDK threads, so the list is guarded, and the copy
                // returned below is taken under the same lock.
                synchronized (results) {
                    results.add(result);
                }
            }
        });
        ConnectivityManager cm = Harness.app().getSystemService(ConnectivityManager.class);
        long end = System.currentTimeMillis() + 15000;
        while (results.size() < n && System.currentTimeMillis() < end) {
            // Each pass reports every callback as available with a null Network, including
            // callbacks registered since the last pass. The callbacks are copied first, because
            // answering one may change the registered set.
            for (ConnectivityManager.NetworkCallback callback : new ArrayList<>(shadowOf(cm).getNetworkCallbacks())) {
                callback.onAvailable(null);
            }
            Thread.sleep(20);
        }
        // A further 200 ms lets any extra result arrive, so a duplicate answer would show in the
        // list and fail the exact comparison.
        Thread.sleep(200);
        synchronized (results) {
            return new ArrayList<>(results);
        }
    }

    /**
     * A CT pre-auth server that sends each request on (30002) to its addresses. These answer the
     * result (token "t", or the code set) to the signed POST under its own session key, and to the
     * plain GET under the key of the request sent on; POSTs to them wait for each other.
     */
    static final class Redirecting implements HttpHandler {
        /**
         * One RSA pair per handler. The public half, in Base64 without line wraps, becomes the
         * pre-auth server key; the private half unwraps paramKey.
         */
        final KeyPair keys;
        /**
         * The full URLs of the addresses, sent encrypted in the 30002 answer.
         */
        final JSONArray to = new JSONArray();
        /**
         * Sized to the number of addresses, so each POST waits until all have arrived.
         */
        final CountDownLatch together;
        /**
         * 0 means success with token "t". The field is volatile because handler threads read what
         * the test thread sets.
         */
        volatile int result;
        /**
         * Session key of the last request to /ct/first; it answers address requests that carry no
         * paramKey.
         */
        volatile String sentOn;

        Redirecting(String... paths) throws Exception {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            keys = generator.generateKeyPair();
            together = new CountDownLatch(paths.length);
            // The first path and every address share this handler, and the request path decides
            // the answer.
            Harness.backend().handle("/ct/first", this);
            for (String path : paths) {
                Harness.backend().handle(path, this);
                to.put(Harness.backend().getBaseUrl() + path);
            }
            CtAuthManager.setPreAuthServer(Harness.backend().getBaseUrl() + "/ct/first",
                    Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP));
        }

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            try {
                // The \A delimiter makes next() return the whole body, and an empty body gives "".
                Scanner in = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A");
                String body = in.hasNext() ? in.next() : "";
                String key = sentOn;
                if (body.contains("paramKey=")) {
                    // Takes the paramKey value up to the next '&'.
                    String wrapped = body.split("paramKey=")[1].split("&")[0];
                    // OAEP with SHA-1 must match the client's wrapping padding; otherwise doFinal
                    // throws and the handler answers 500.
                    Cipher rsa = Cipher.getInstance("RSA/ECB/OAEPWithSHA-1AndMGF1Padding");
                    rsa.init(Cipher.DECRYPT_MODE, keys.getPrivate());
                    // The wrapped key is standard Base64, and the decrypted bytes are the session
                    // key text passed to CipherUtils.
                    key = new String(rsa.doFinal(java.util.Base64.getDecoder().decode(wrapped)), "UTF-8");
                }
                JSONObject answer = new JSONObject().put("msg", "m");
                if (exchange.getRequestURI().getPath().equals("/ct/first")) {
                    // Remembered so that a plain GET to an address can be answered under the same
                    // key.
                    sentOn = key;
                    answer.put("result", 30002).put("data", CipherUtils.encrypt(new JSONObject().put("urls", to).toString(), key));
                } else {
                    // Only requests with a body, the signed POSTs, meet at the latch; a request
                    // without a body answers straight away.
                    if (body.length() > 0) {
                        together.countDown();
                        // Waits at most 5 s, so a missing POST delays the other one rather than
                        // hanging it.
                        together.await(5, TimeUnit.SECONDS);
                    }
                    answer.put("result", result);
                    // Data is added only on success; any other result goes out with just msg and
                    // result.
                    if (result == 0) {
                        answer.put("data", CipherUtils.encrypt(new JSONObject().put("token", "t").put("operatorType", "CT").toString(), key));
                    }
                }
                byte[] out = answer.toString().getBytes("UTF-8");
                exchange.sendResponseHeaders(200, out.length);
                exchange.getResponseBody().write(out);
            } catch (Exception e) {
                // Any failure, such as a padding mismatch or a missing key, becomes a 500 with no
                // body.
                exchange.sendResponseHeaders(500, -1);
            } finally {
                exchange.close();
            }
        }
    }
}
