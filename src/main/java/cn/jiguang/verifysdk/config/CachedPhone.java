package cn.jiguang.verifysdk.config;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One carrier attempt (token, pre-login or login) and, after a successful pre-login, the cached
 * result per SIM. The same record goes into TokenReport.tokenResponses for the report.
 * <p>
 * The setters fill every name a field is read under: the success value (token / access code) is
 * resultMsg and successMessage, the carrier's text is errorMsg and failureMessage, message is the
 * success value when there is one and the text otherwise, the masked number is phone and userId,
 * the operator the carrier answered with is carrier and extra.
 */
public class CachedPhone {
    /** "CM", "CU", "CT" or "SMS". */
    public String operator;
    /** The carrier channel (sdk) that answered, e.g. "CT2". */
    public String channel;
    /** The channel config (appId / secret) the attempt used. */
    public Configs.ChannelInfo channelInfo;

    /** Carrier result code. */
    public int code;
    public int resultCode;

    /** Success value: token or access code. */
    public String resultMsg;
    public String successMessage;
    /** The carrier's result text. */
    public String errorMsg;
    public String failureMessage;
    /** resultMsg when there is one, else errorMsg. */
    public String message;

    /** Operator the carrier answered with. */
    public String carrier;
    public String extra;

    /** Masked phone number. */
    public String phone;
    public String userId;

    /** Gateway auth value (CT) that goes with the login token. */
    public String sessionId;

    /** elapsedRealtime when the record was put into a pre-login cache. */
    public long cacheTime;

    private String traceId;
    private String authType;

    public CachedPhone(String operator) {
        this.operator = operator;
    }

    /**
     * CT pre-login result: code, text, access code, masked number, the operator answered and the
     * gateway auth value.
     */
    public void setResult(String operator, int code, String msg, String token, String phone, String carrier, String gwAuth) {
        fill(operator, code, msg, token, carrier);
        setPhone(phone);
        this.sessionId = gwAuth;
    }

    /**
     * Pre-login result: code, text, access code / token, masked number and the carrier's trace id.
     */
    public void setResult(String operator, int code, String msg, String token, String phone, String traceId) {
        fill(operator, code, msg, token, null);
        setPhone(phone);
        this.traceId = traceId;
    }

    /**
     * Token result (CT): code, token, text and the operator answered.
     */
    public void setResult(int code, String token, String msg, String carrier) {
        fill(null, code, msg, token, carrier);
    }

    /**
     * A result made by the SDK itself (cancel, SMS code check, ...): code, text and an optional
     * success value.
     */
    public void setCodeResult(String operator, int code, String msg, String token) {
        fill(operator, code, msg, token, null);
    }

    /**
     * Login or token result: code, text, token and the carrier's trace id; operator is the one the
     * carrier answered with and may be empty.
     */
    public void setResult(String operator, int code, String msg, String token, String traceId) {
        fill(operator, code, msg, token, operator);
        this.traceId = traceId;
    }

    /**
     * CM token result: code, token, the operator answered, text, trace id and auth type.
     */
    public void fillResult(int code, String token, String carrier, String msg, String traceId, String authType) {
        fill(null, code, msg, token, carrier);
        this.traceId = traceId;
        this.authType = authType;
    }

    /**
     * CM login result: code, token, the operator answered, text and auth type.
     */
    public void fillResult(int code, String token, String carrier, String msg, String authType) {
        fill(null, code, msg, token, carrier);
        this.authType = authType;
    }

    private void fill(String operator, int code, String msg, String token, String carrier) {
        if (!TextUtils.isEmpty(operator)) {
            this.operator = operator;
        }
        this.code = code;
        this.resultCode = code;
        this.resultMsg = token;
        this.successMessage = token;
        this.errorMsg = msg;
        this.failureMessage = msg;
        this.message = TextUtils.isEmpty(token) ? msg : token;
        this.carrier = TextUtils.isEmpty(carrier) ? this.operator : carrier;
        this.extra = this.carrier;
    }

    private void setPhone(String phone) {
        this.phone = phone;
        this.userId = phone;
    }

    /**
     * True when the carrier handed out a token / access code.
     */
    public boolean isSuccess() {
        return !TextUtils.isEmpty(resultMsg);
    }

    /**
     * Short text of the attempt for result messages: operator, channel, code and carrier text.
     */
    public String getDetail() {
        return "[" + operator + "," + channel + "," + code + "," + errorMsg + "]";
    }

    /**
     * Report entry of the attempt; index is its position in the request's attempt list.
     */
    public JSONObject toJson(int index) {
        JSONObject json = new JSONObject();
        try {
            json.put("index", index);
            json.put("operator", operator);
            json.put("channel", channel);
            if (channelInfo != null) {
                json.put("appid", channelInfo.appId);
            }
            json.put("code", code);
            json.put("message", errorMsg);
            json.put("success", isSuccess());
            if (traceId != null) {
                json.put("trace_id", traceId);
            }
            if (authType != null) {
                json.put("auth_type", authType);
            }
        } catch (JSONException e) {
        }
        return json;
    }

    @Override
    public String toString() {
        return "CachedPhone{operator=" + operator + ", channel=" + channel + ", code=" + code
                + ", msg=" + errorMsg + ", phone=" + phone + ", cacheTime=" + cacheTime + "}";
    }
}
