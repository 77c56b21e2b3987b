package cn.jiguang.verifysdk.api;

import org.json.JSONObject;

/**
 * Result of preLogin: the code, the message and the carrier's data (masked number and so on).
 */
public interface PreLoginListener {
    void onResult(int code, String content, JSONObject extras);
}
