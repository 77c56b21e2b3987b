package cn.jiguang.verifysdk.operator.telecom.cmcc;

import com.cmic.gen.sdk.auth.GenTokenListener;

import org.json.JSONObject;

/**
 * Adapter the cmcc operators pass to GenAuthnHelper: turns each CM SDK answer into
 * onResult(success, resultCode, json), success meaning resultCode 103000.
 */
public abstract class AuthListener implements GenTokenListener {

    public abstract void onResult(boolean success, int errorCode, JSONObject json);

    @Override
    public void onGetTokenComplete(int resultCode, JSONObject result) {
        onResult(resultCode == 103000, resultCode, result);
    }
}
