/*
 * Holds a CT verify inside a pre-auth request that does not answer, so that a second verify finds
 * the SDK busy. The handler blocks on a latch for up to 30 s and then answers 503. The finally
 * releases the latch so the server thread is freed once the test ends. The first verify's timeout
 * only fires as the device clock advances, so it is awaited with a loop that moves the main looper
 * along with real time.
 */
package cn.jiguang.verifysdk.facade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import cn.jiguang.verifysdk.Harness;
import cn.jiguang.verifysdk.operator.ct.auth.CtAuthManager;
import local.backend.CtPreAuthService;

/** A CT pre-auth server that does not answer: a second verify is busy, the first one times out. */
@RunWith(RobolectricTestRunner.class)
public class VerifyBusyTimeoutTest {

    @Test
    public void secondVerifyIsBusy2008AndTheHangingOneTimesOut2005() throws Exception {
        final CountDownLatch release = new CountDownLatch(1);
        Harness.backend().handle(CtPreAuthService.PATH, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                try {
                    // A latch rather than a sleep, so the finally can free this thread at once
                    // instead of after 30 s.
                    release.await(30, TimeUnit.SECONDS);
                } catch (InterruptedException ignored) {
                }
                exchange.sendResponseHeaders(503, -1);
                exchange.close();
            }
        });
        CtAuthManager.setPreAuthServer(Harness.backend().getBaseUrl() + CtPreAuthService.PATH,
                new CtPreAuthService().getPublicKey());
        Harness.appKey(Harness.APP_KEY);
        Harness.sim("46011", "13812341234");
        assertEquals(8000, Harness.init());
        try {
            long start = System.currentTimeMillis();
            // A 5001 ms timeout keeps the first call's wait short; its result is only read further
            // down.
            AtomicReference<Object[]> first = VerifyTokenTest.verify(5001);
            // Started while the first call is still held by the server, so it answers at once;
            // 5000 ms is only how long the test waits.
            assertEquals(2008, Harness.await(VerifyTokenTest.verify(10000), 5000)[0]);
            assertEquals(2005, awaitOnDeviceClock(first, 15000)[0]);
            // At least 5000 ms of real time shows the first call did not end before its own
            // timeout.
            assertTrue(System.currentTimeMillis() - start >= 5000);
        } finally {
            release.countDown();
        }
    }

    /**
     * Like Harness.await, but lets the device clock (which times delayed messages on the SDK's
     * threads) run along with real time, as it does on a phone.
     */
    private static Object[] awaitOnDeviceClock(AtomicReference<Object[]> value, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (value.get() == null && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            // Advances the main looper's clock by the same 50 ms that just passed in real time, so
            // delayed messages fall due as they would on a device.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        return value.get();
    }
}
