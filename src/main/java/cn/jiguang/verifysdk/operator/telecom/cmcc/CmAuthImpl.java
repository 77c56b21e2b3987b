/*
 * Binds CmAuthBase to a factory for this class and adds the phone-info request, a themed login and
 * activity commands. Before parsePhoneInfo runs, the phone-info listener looks up a value through
 * reflection on SDK classes. When that value is non-empty, the listener inserts it into the reply
 * as securityphone, which parsePhoneInfo then reports in either branch. This class never writes
 * operatorType, so its results carry the CmAuthBase tag.
 */
package cn.jiguang.verifysdk.operator.telecom.cmcc;

import android.content.Context;
import android.text.TextUtils;

import cn.jiguang.verifysdk.operator.telecom.AuthCallback;
import cn.jiguang.verifysdk.operator.telecom.AuthOperator;
import cn.jiguang.verifysdk.util.AndroidUtils;
import cn.jiguang.verifysdk.util.Logger;

import com.cmic.gen.sdk.auth.GenAuthnHelper;
import com.cmic.gen.sdk.view.GenAuthThemeConfig;
import com.cmic.gen.sdk.view.GenLoginAuthActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Method;

public class CmAuthImpl extends CmAuthBase {
    /**
     * Each call swaps in a new factory, but the factory takes effect only while CmAuthBase has no
     * instance yet. Returns null if the SDK could not be set up.
     */
    public static AuthOperator create(Context context) {
        CmAuthBase.setFactory(new Factory() {

            @Override
            public CmAuthBase create(Context context) {
                return new CmAuthImpl();
            }
        });
        return CmAuthBase.getInstance(context);
    }

    @Override
    public void preGetPhoneInfo(final AuthCallback callback) {
        Logger.trace("CmAuthImpl", "preGetPhoneInfo appId: " + appId);
        GenAuthnHelper helper = getAuthHelper(CmAuthBase.appContext);
        helper.getPhoneInfo(appId, appKey, new AuthListener() {
            @Override
            public void onResult(boolean isSuccess, int errorCode, JSONObject jsonObject) {
                Logger.trace("CmAuthImpl", "preGetPhoneInfo appId: " + appId);
                String securityPhone = null;
                // Read the security phone from the SDK internals and add it to the result
                try {
                    // Any failure to find or call the method is only traced and leaves
                    // securityPhone null, so the reply goes on to parsePhoneInfo unchanged.
                    Class<?> clazz = Class.forName("com.cmic.gen.sdk.u0");
                    Method method = clazz.getDeclaredMethod("a", Context.class);
                    securityPhone = (String) method.invoke(null, CmAuthBase.appContext);
                } catch (Exception e) {
                    Logger.traceWithThrowable("CmAuthImpl", "Failed to invoke securityphone method", e);
                }
                try {
                    // Skipped for null or empty values, which keeps any securityphone already in
                    // the reply. A JSONException is rethrown unchecked out of onResult, and
                    // parsePhoneInfo is then not called.
                    if (!TextUtils.isEmpty(securityPhone)) {
                        jsonObject.putOpt("securityphone", securityPhone);
                    }
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
                // isSuccess becomes parsePhoneInfo's isUiSdk, which decides which success test
                // applies.
                parsePhoneInfo(isSuccess, jsonObject, callback);
            }
        });
    }

    @Override
    public void login(final AuthCallback callback) {
        Logger.trace("CmAuthImpl", "login appId: " + appId);
        GenAuthnHelper helper = getAuthHelper(CmAuthBase.appContext);
        // The default theme is set on the helper before super.login issues loginAuth.
        GenAuthThemeConfig config = new GenAuthThemeConfig.Builder().build();
        helper.setAuthThemeConfig(config);
        super.login(callback);
    }

    @Override
    public Object handleCommand(int cmd, Object param) {
        if (CMD_QUIT_ACTIVITY == cmd) {
            getAuthHelper(CmAuthBase.appContext).quitAuthActivity();
        } else if (CMD_HAS_ACTIVITY == cmd) {
            return hasActivityResolves((Context) param);
        } else if (CMD_IS_LOGIN_ACTIVITY == cmd) {
            return param instanceof GenLoginAuthActivity;
        }

        return super.handleCommand(cmd, param);
    }


    /**
     * Returns false when GenLoginAuthActivity does not resolve from the manifest, with an error
     * logged, or when the check throws.
     */
    public boolean hasActivityResolves(Context context) {
        try {
            if (AndroidUtils.hasActivityResolved(context, GenLoginAuthActivity.class)) {
                return true;
            }

            Logger.error("CmAuthImpl", "AndroidManifest.xml missing required activity: " + GenLoginAuthActivity.class.getCanonicalName());
        } catch (Throwable e) {
            Logger.errorWithThrowable("CmAuthImpl", "hasActivityResolves", e);
        }
        return false;
    }
}
