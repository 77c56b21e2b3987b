package cn.jiguang.verifysdk.facade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import cn.jiguang.verifysdk.Harness;
import cn.jiguang.verifysdk.api.RequestCallback;

/**
 * Init that does not succeed. No test here ever loads a config, so each starts from "not
 * initialised" (local init is redone, as after a failed one).
 */
@RunWith(RobolectricTestRunner.class)
public class InitFailureTest {

    @Before
    public void setUp() throws Exception {
        Harness.sim("46000", "13812341234");
        VerificationImpl.getInstance().setHosts(Harness.backend().getBaseUrl());
        AuthManager.getInstance2().localInitDone.set(false);
    }

    @After
    public void tearDown() {
        VerificationImpl.getInstance().setSDKLoaclChannel(null);
    }

    @Test
    public void withoutLocalChannelsInitFailsAtOnce() {
        Harness.appKey(Harness.APP_KEY);
        VerificationImpl.getInstance().setSDKLoaclChannel(Collections.<String>emptySet());
        AtomicReference<Integer> code = new AtomicReference<>();
        VerifyFacade.init(Harness.app(), callback(code));
        assertEquals(Integer.valueOf(8004), code.get());
        assertFalse(VerifyFacade.isInitialized());
    }

    @Test
    public void aRefusedAppKeyFailsInit() throws Exception {
        Harness.appKey(Harness.REFUSED_KEY);
        AtomicReference<Integer> code = new AtomicReference<>();
        VerifyFacade.init(Harness.app(), callback(code));
        assertEquals(Integer.valueOf(8004), Harness.await(code, 15000));
        assertFalse(VerifyFacade.isInitialized());
    }

    @Test
    public void aBackendThatDoesNotAnswerTimesOutAfterTheDefaultTimeForAnOutOfRangeOne() throws Exception {
        Harness.appKey(Harness.APP_KEY);
        final List<Socket> accepted = new CopyOnWriteArrayList<>();
        final ServerSocket silent = new ServerSocket(0, 10, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread() {
            @Override
            public void run() {
                try {
                    while (true) {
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
            VerifyFacade.initWithTimeout(Harness.app(), 5000, callback(code));
            assertEquals(Integer.valueOf(8005), Harness.await(code, 15000));
            assertTrue(System.currentTimeMillis() - start >= 9500);
            assertFalse(VerifyFacade.isInitialized());
        } finally {
            silent.close();
            for (Socket s : accepted) {
                s.close();
            }
        }
    }

    private static RequestCallback<String> callback(final AtomicReference<Integer> code) {
        return new RequestCallback<String>() {
            @Override
            public void onResult(int c, String result) {
                code.set(c);
            }
        };
    }
}
