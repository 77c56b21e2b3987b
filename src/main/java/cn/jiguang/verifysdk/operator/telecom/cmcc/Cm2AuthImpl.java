/*
 * Registers a Factory that produces this class and obtains the shared Cm2AuthBase instance through
 * create. It adds the phone-info request, a themed login and activity-related commands.
 * preGetPhoneInfo and login both set the static operatorType to MOBILE2 before calling the helper,
 * so later results from any Cm2AuthBase instance carry that tag.
 */
package cn.jiguang.verifysdk.operator.telecom.cmcc;

import android.content.Context;

import cn.jiguang.verifysdk.operator.telecom.AuthCallback;
import cn.jiguang.verifysdk.operator.telecom.AuthOperator;
import cn.jiguang.verifysdk.util.AndroidUtils;
import cn.jiguang.verifysdk.util.Logger;

import com.cmic.gen.sdk.auth.GenAuthnHelper;
import com.cmic.gen.sdk.view.GenAuthThemeConfig;
import com.cmic.gen.sdk.view.GenLoginAuthActivity;

import org.json.JSONObject;

public class Cm2AuthImpl extends Cm2AuthBase {
    /**
     * Replaces the factory on every call, but getInstance uses it only while no instance exists.
     * Returns null when the carrier SDK could not be set up.
     */
    public static AuthOperator create(Context context) {
        Cm2AuthBase.setFactory(new Factory() {

            @Override
            public Cm2AuthBase create(Context context) {
                return new Cm2AuthImpl();
            }
        });
        return Cm2AuthBase.getInstance(context);
    }

    @Override
    public void preGetPhoneInfo(final AuthCallback callback) {
        Cm2AuthBase.operatorType = AuthOperator.MOBILE2;
        Logger.trace("Cm2AuthImpl", "preGetPhoneInfo appId: " + appId);
        GenAuthnHelper helper = getAuthHelper(Cm2AuthBase.appContext);
        helper.getPhoneInfo(appId, appKey, new AuthListener() {
            @Override
            public void onResult(boolean isSuccess, int errorCode, JSONObject jsonObject) {
                // The listener's success flag is passed as isUiSdk, so it selects which branch of
                // parsePhoneInfo reads the reply.
                parsePhoneInfo(isSuccess, jsonObject, callback);
            }
        });
    }

    @Override
    public void login(final AuthCallback callback) {
        Cm2AuthBase.operatorType = AuthOperator.MOBILE2;
        Logger.trace("Cm2AuthImpl", "login appId: " + appId);
        GenAuthnHelper helper = getAuthHelper(Cm2AuthBase.appContext);
        // A default-built theme is set on the helper before super.login starts loginAuth.
        GenAuthThemeConfig config = new GenAuthThemeConfig.Builder().build();
        helper.setAuthThemeConfig(config);
        super.login(callback);
    }

    @Override
    public Object handleCommand(int cmd, Object param) {
        if (CMD_QUIT_ACTIVITY == cmd) {
            getAuthHelper(Cm2AuthBase.appContext).quitAuthActivity();
        } else if (CMD_HAS_ACTIVITY == cmd) {
            return hasActivityResolves((Context) param);
        } else if (CMD_IS_LOGIN_ACTIVITY == cmd) {
            return param instanceof GenLoginAuthActivity;
        }

        return super.handleCommand(cmd, param);
    }


    /**
     * Returns true only when GenLoginAuthActivity resolves from the manifest. A missing entry is
     * logged, and any thrown error also yields false.
     */
    public boolean hasActivityResolves(Context context) {
        try {
            if (AndroidUtils.hasActivityResolved(context, GenLoginAuthActivity.class)) {
                return true;
            }

            Logger.error("Cm2AuthImpl", "AndroidManifest.xml missing required activity: " + GenLoginAuthActivity.class.getCanonicalName());
        } catch (Throwable e) {
            Logger.errorWithThrowable("Cm2AuthImpl", "hasActivityResolves", e);
        }
        return false;
    }
}
