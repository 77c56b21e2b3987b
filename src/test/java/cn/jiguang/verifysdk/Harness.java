package cn.jiguang.verifysdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.TelephonyManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

import cn.jiguang.verifysdk.api.RequestCallback;
import cn.jiguang.verifysdk.config.ConfigUrls;
import cn.jiguang.verifysdk.facade.VerifyFacade;
import local.backend.LocalBackend;

/**
 * Test setup: the host app (its manifest app key), the device (SIM, network) and the local backend
 * the SDK is pointed at. Each test class runs in a JVM of its own (pom), so the SDK's singletons
 * start fresh per class.
 */
public final class Harness {
    public static final String APP_KEY = "localapp0000000000000001";
    public static final String VERIFY_ONLY_KEY = "localapp0000000000000002";
    public static final String REFUSED_KEY = "localapp0000000000000003";

    public static LocalBackend backend;

    private Harness() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the local backend once per JVM and points the SDK at it. */
    public static LocalBackend backend() throws Exception {
        if (backend == null) {
            backend = new LocalBackend();
            ConfigUrls.setHost(backend.start(new File("stubs/local/backend/backend-data.json")));
        }
        return backend;
    }

    /** The host app's manifest meta-data JPUSH_APPKEY. */
    public static void appKey(String key) {
        PackageInfo info = shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName());
        Bundle meta = new Bundle();
        meta.putString("JPUSH_APPKEY", key);
        info.applicationInfo.metaData = meta;
    }

    /** A SIM of the given operator (MCC+MNC, e.g. 46000 CM, 46001 CU, 46011 CT) on 4G mobile data. */
    public static void sim(String mccMnc, String line) {
        ShadowSystemProperties.override("gsm.sim.state", "READY");
        TelephonyManager tm = (TelephonyManager) app().getSystemService(TelephonyManager.class);
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(tm).setSimOperator(mccMnc);
        shadowOf(tm).setNetworkOperator(mccMnc);
        shadowOf(tm).setLine1Number(line);
        shadowOf(tm).setDataNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        shadowOf(tm).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * Declares the CM carrier SDK's login page (com.cmic.gen.sdk.view.GenLoginAuthActivity), as that
     * SDK's manifest does in a real app; the SDK's manifest check wants it.
     */
    public static void cmCarrierPage() {
        ActivityInfo info = new ActivityInfo();
        info.packageName = app().getPackageName();
        info.name = "com.cmic.gen.sdk.view.GenLoginAuthActivity";
        shadowOf(app().getPackageManager()).addOrUpdateActivity(info);
    }

    /** No SIM and no network. */
    public static void noSim() {
        ShadowSystemProperties.override("gsm.sim.state", "ABSENT");
        TelephonyManager tm = (TelephonyManager) app().getSystemService(TelephonyManager.class);
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    /** Runs the main looper until the value arrives or the time is up; null then. */
    public static <T> T await(AtomicReference<T> value, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (value.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return value.get();
    }

    /** init through the facade as an app calls it; returns the callback's code. */
    public static int init() throws Exception {
        backend();
        final AtomicReference<Integer> code = new AtomicReference<>();
        VerifyFacade.init(app(), new RequestCallback<String>() {
            @Override
            public void onResult(int c, String result) {
                code.set(c);
            }
        });
        Integer c = await(code, 15000);
        return c == null ? -1 : c;
    }
}
