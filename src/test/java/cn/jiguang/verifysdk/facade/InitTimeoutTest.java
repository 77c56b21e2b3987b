/*
 * Checks that init against a backend that accepts connections but never replies ends with 8005
 * after the default wait, because the 5000 ms passed in is out of range. A loopback server socket
 * takes every connection and holds it open without writing. The SDK's hosts are pointed at that
 * socket, and the test waits up to 15 s for the callback. The finally closes the listening socket
 * and every held connection, which also ends the acceptor thread.
 */
package cn.jiguang.verifysdk.facade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import cn.jiguang.verifysdk.Harness;

/**
 * Init against a backend that never answers (in a JVM of its own, so the hung fetch can't hold
 * up another test's init).
 */
@RunWith(RobolectricTestRunner.class)
public class InitTimeoutTest {

    @Test
    public void aBackendThatDoesNotAnswerTimesOutAfterTheDefaultTimeForAnOutOfRangeOne() throws Exception {
        Harness.sim("46000", "13812341234");
        Harness.appKey(Harness.APP_KEY);
        final List<Socket> accepted = new CopyOnWriteArrayList<>();
        // Port 0 lets the system pick a free port, so parallel JVMs do not clash.
        final ServerSocket silent = new ServerSocket(0, 10, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread() {
            @Override
            public void run() {
                try {
                    while (true) {
                        // Accepted sockets are kept open, not closed, so the client sees a live
                        // connection that never answers.
                        accepted.add(silent.accept());
                    }
                } catch (Exception closed) {
                    // the test is over
                }
            }
        };
        acceptor.start();
        try {
            VerificationImpl.getInstance().setHosts("http://127.0.0.1:" + silent.getLocalPort());
            AtomicReference<Integer> code = new AtomicReference<>();
            long start = System.currentTimeMillis();
            // 5000 is just outside 5001..30000, so the default 10000 ms applies.
            VerifyFacade.initWithTimeout(Harness.app(), 5000, InitFailureTest.callback(code));
            assertEquals(Integer.valueOf(8005), Harness.await(code, 15000));
            // 9500 rather than 10000 leaves room for clock granularity. A result well under that
            // would mean the 5000 ms was used.
            assertTrue(System.currentTimeMillis() - start >= 9500);
            assertFalse(VerifyFacade.isInitialized());
        } finally {
            silent.close();
            for (Socket s : accepted) {
                s.close();
            }
        }
    }

}
