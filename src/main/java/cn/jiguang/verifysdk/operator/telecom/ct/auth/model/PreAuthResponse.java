package cn.jiguang.verifysdk.operator.telecom.ct.auth.model;

import cn.jiguang.verifysdk.operator.telecom.ct.auth.util.CipherUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Answer of the CT pre-auth server: JSON {"result": int, "msg": text, "data": hex of the
 * CipherUtils seal, under the request's session key, of {"token", "operatorType", "urls": [..]}}.
 * result 0 carries token and operatorType, 30002 the addresses to ask again; other results have
 * no data.
 */
public class PreAuthResponse {
    /** A body that is not such JSON, or data not sealed with the session key. */
    public static final int RESULT_BAD_RESPONSE = -1;

    private int result = RESULT_BAD_RESPONSE;
    private String message;
    private String token;
    private String operator;
    private ArrayList<String> redirectUrls = new ArrayList<>();

    public void parse(String body, String sessionKey) {
        try {
            JSONObject json = new JSONObject(body);
            int code = json.getInt("result");
            message = json.optString("msg");
            String data = json.optString("data", null);
            if (data != null && data.length() > 0) {
                String plain = CipherUtils.decrypt(data, sessionKey);
                if (plain == null) {
                    message = "response data not readable";
                    return;
                }
                JSONObject dataJson = new JSONObject(plain);
                token = dataJson.optString("token", null);
                operator = dataJson.optString("operatorType", null);
                JSONArray urls = dataJson.optJSONArray("urls");
                if (urls != null) {
                    for (int i = 0; i < urls.length(); i++) {
                        redirectUrls.add(urls.getString(i));
                    }
                }
            }
            result = code;
        } catch (Throwable e) {
            result = RESULT_BAD_RESPONSE;
            message = "bad response: " + e.getMessage();
        }
    }

    public int getResult() {
        return result;
    }

    public String getToken() {
        return token;
    }

    public String getMessage() {
        return message;
    }

    public String getOperator() {
        return operator;
    }

    public ArrayList<String> getRedirectUrls() {
        return redirectUrls;
    }
}
