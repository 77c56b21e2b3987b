package cn.jiguang.verifysdk.api;

import org.json.JSONObject;

/**
 * Result of getToken and loginAuth: the code, the message or token, the operator and extra data.
 */
public interface VerifyListener {
    void onResult(int code, String content, String operator, JSONObject operatorReturn);
}
