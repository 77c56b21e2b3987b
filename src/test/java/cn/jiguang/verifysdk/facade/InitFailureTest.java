/*
 * Checks two ways init fails: with no local channels at all, and with an app key the backend
 * refuses. setUp points the SDK at the test backend and clears the local-init flag so each init
 * starts over. tearDown resets the local channel set to null so the empty set does not reach later
 * tests. callback keeps only the code.
 */
package cn.jiguang.verifysdk.facade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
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
        // Without this reset, a local init left done by an earlier test would skip the step these
        // tests exercise.
        AuthManager.getInstance().localInitDone.set(false);
    }

    @After
    public void tearDown() {
        VerificationImpl.getInstance().setSDKLoaclChannel(null);
    }

    @Test
    public void withoutLocalChannelsInitFailsAtOnce() {
        Harness.appKey(Harness.APP_KEY);
        // An empty channel set is enough to fail. The code is read at once without waiting, so the
        // callback must have run before init returned.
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
        // This failure needs the backend's answer, so the code is awaited for up to 15 seconds.
        assertEquals(Integer.valueOf(8004), Harness.await(code, 15000));
        assertFalse(VerifyFacade.isInitialized());
    }

    static RequestCallback<String> callback(final AtomicReference<Integer> code) {
        return new RequestCallback<String>() {
            @Override
            public void onResult(int c, String result) {
                code.set(c);
            }
        };
    }
}
