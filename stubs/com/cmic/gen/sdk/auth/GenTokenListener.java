/*
 * Stand-in for the CM carrier sign-in SDK: the listener type GenAuthnHelper answers through. The
 * project's adapter cn.jiguang.verifysdk.operator.telecom.cmcc.AuthListener implements it.
 */
package com.cmic.gen.sdk.auth;

import org.json.JSONObject;

public interface GenTokenListener {
    /**
     * @param resultCode the answer's resultCode (103000 is success)
     * @param result     the answer: resultCode, resultDesc/desc, and token or securityphone
     */
    void onGetTokenComplete(int resultCode, JSONObject result);
}
