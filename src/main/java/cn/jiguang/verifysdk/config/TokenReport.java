/*
 * Collects timing and outcome data for one token, pre-login or login-auth request and turns it
 * into report JSON. The caller starts the timer and may pause and resume it. stopTimer then fixes
 * the total duration and the config wait. fillInfo copies session, network and operator values
 * from the VerifyCall, and buildJson assembles the fields, adding some only for certain request
 * types. The pause flag is static, so a pause on one instance changes refreshDuration on every
 * instance until some instance resumes. Per-attempt results collect in tokenResponses, and the
 * last entry alone decides isLastTokenValid.
 */
package cn.jiguang.verifysdk.config;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import cn.jiguang.verifysdk.report.ReportEntity;
import cn.jiguang.verifysdk.report.ReportUtils;
import cn.jiguang.verifysdk.util.Logger;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TokenReport extends ReportEntity {
    /**
     * Static, so it is shared by all TokenReport instances: pauseTimer on any instance clears it
     * and resumeTimer on any instance sets it.
     */
    private static boolean resumed = true;

    public int code;
    public String errorMessage;
    public String registrationId = "";
    /**
     * Copy-on-write, so the loops in buildJson, getTokenMessages and toSimpleJson iterate a
     * snapshot and do not fail if another thread adds an attempt meanwhile.
     */
    public List<CachedPhone> tokenResponses = new CopyOnWriteArrayList();
    public String token;
    public String transactionId = "";
    private int authStart;
    private long startTime;
    private long pauseTime;
    private int configLasts;
    private long configTime;
    private int duration;
    /**
     * Stays -1 until fillInfo sets 0 or 1 for PreLogin or LoginAuth; buildJson writes true only
     * for 1.
     */
    private int preloginCacheHit = -1;
    private VerifyCall.RequestType requestType;
    private int retryCount;
    private String sessionId = "";
    private String configSource = "";
    private String configVersion = "";
    private String networkType = "unknown";
    private String operator = "";
    private String operatorAppId = "";
    private int triggerLasts;

    /**
     * time goes to the ReportEntity constructor. configTime is the value that
     * refreshDuration copies into configLasts while paused; VerifyCall passes its timeoutMs here.
     */
    public TokenReport(VerifyCall.RequestType requestType, int authStart, long time, long configTime) {
        super(time);
        this.authStart = authStart; // 认证启动标志
        this.requestType = requestType;
        this.configTime = configTime;
    }

    /**
     * Fills configLasts from the pause: a pause at 10000 ms elapsed and a refresh at 10350 ms
     * gives 350. While the static flag is false, the value is replaced by configTime, so stopping
     * without resuming reports configTime instead of the measured gap.
     */
    private void refreshDuration() {
        // The configLasts == 0 guard keeps the first measured gap, so a later resume or stop does
        // not overwrite it.
        if (this.pauseTime > 0 && this.configLasts == 0) {
            this.configLasts = (int) Math.abs(SystemClock.elapsedRealtime() - this.pauseTime);
        }

        // 未恢复时使用构造时传入的配置耗时
        if (!resumed) {
            this.configLasts = (int) this.configTime;
        }
    }

    public void setAuthStart(int authStart) {
        this.authStart = authStart;
    }

    @Override
    public String getReportType() {
        // SmsAuth has no case and yields an empty type string.
        String type = "";

        switch (this.requestType) {
            case GetToken:
                type = "verify_info";
                break;
            case PreLogin:
                type = "prelogin_info";
                break;
            case LoginAuth:
                type = "logintoken_info";
                break;
            default:
        }

        return type;
    }

    @Override
    protected boolean isEnabled(Context context) {
        // With no locally cached config, reporting defaults to on.
        if (!ConfigManager.getInstance().hasLocalCache()) {
            return true;
        }

        Configs.ReportInfo reportSwitch = ConfigManager.getInstance().getConfig().reportInfo;
        if (reportSwitch != null) {
            boolean enabled = true;
            // Each switch must be exactly 1 to enable its type; SmsAuth falls through and stays
            // enabled.
            switch (this.requestType) {
                case GetToken:
                    enabled = reportSwitch.verifyReport == 1;
                    break;
                case PreLogin:
                    enabled = reportSwitch.preloginReport == 1;
                    break;
                case LoginAuth:
                    enabled = reportSwitch.loginReport == 1;
                    break;
                default:
            }

            return enabled;
        }

        return true;
    }

    @Override
    protected JSONObject buildJson() {
        JSONObject root = new JSONObject();

        try {
            root.put("code", this.code);

            if (this.registrationId != null) {
                root.put("RegistrationID", this.registrationId);
            }

            root.put("lasts", this.duration);
            // Only GetToken and LoginAuth reports carry a tid key.
            if (this.requestType == VerifyCall.RequestType.GetToken || this.requestType == VerifyCall.RequestType.LoginAuth) {
                root.put("tid", this.transactionId);
            }
            root.put("session_id", this.sessionId);
            root.put("config_source", this.configSource);
            root.put("config_version", this.configVersion);
            root.put("network_type", this.networkType);
            root.put("retry_count", this.retryCount);
            root.put("operator", this.operator);
            root.put("operator_app_id", this.operatorAppId);

            // Zero means no pause gap and no configTime was stored, so the key is left out.
            if (this.configLasts > 0) {
                root.put("config_lasts", this.configLasts);
            }

            if (this.requestType == VerifyCall.RequestType.PreLogin || this.requestType == VerifyCall.RequestType.LoginAuth) {
                // Written as a boolean, so the unset value -1 appears as false.
                root.put("prelogin_cache_hit", this.preloginCacheHit == 1);
            }

            if (this.requestType == VerifyCall.RequestType.LoginAuth && this.triggerLasts > 0) {
                root.put("trigger_lasts", this.triggerLasts);
            }

            if (!TextUtils.isEmpty(this.errorMessage)) {
                root.put("message", this.errorMessage);
            }

            if (this.requestType == VerifyCall.RequestType.LoginAuth) {
                root.put("auth_start", this.authStart);
            }

            // Each CachedPhone gets its list index through toJson(i), and null entries are skipped
            // without renumbering: [a, null, b] yields indices 0 and 2.
            JSONArray tokenResponseList = new JSONArray();

            for (int i = 0; i < this.tokenResponses.size(); ++i) {
                CachedPhone tokenResponse = this.tokenResponses.get(i);
                if (tokenResponse != null) {
                    tokenResponseList.put(tokenResponse.toJson(i));
                }
            }

            root.put("token_response", tokenResponseList);
        } catch (JSONException e) {
        }


        // On JSONException the partly filled object is still returned.
        return root;
    }

    /**
     * Only the newest attempt counts; an empty list or a null last entry gives false.
     */
    public boolean isLastTokenValid() {
        if (this.tokenResponses.size() > 0) {
            CachedPhone tokenPhoneInfo = this.tokenResponses.get(this.tokenResponses.size() - 1);
            if (tokenPhoneInfo != null) {
                return tokenPhoneInfo.isSuccess();
            }
        }
        return false;
    }

    /**
     * Joins the details with no separator and skips null entries; an empty list gives "".
     */
    public String getTokenMessages() {
        StringBuilder messages = new StringBuilder();

        for (CachedPhone tokenPhoneInfo : this.tokenResponses) {
            if (tokenPhoneInfo != null) {
                messages.append(tokenPhoneInfo.getDetail());
            }
        }
        return messages.toString();
    }

    /**
     * Keys each non-null operator name to an object holding resultCode and resultMsg, and adds
     * mRegistrationID when it is non-null.
     */
    public JSONObject toSimpleJson() {
        JSONObject root = new JSONObject();

        try {
            for (CachedPhone tokenPhoneInfo : this.tokenResponses) {
                JSONObject tokenJson = new JSONObject();
                if (tokenPhoneInfo != null) {
                    tokenJson.put("resultCode", tokenPhoneInfo.resultCode);
                    tokenJson.put("resultMsg", tokenPhoneInfo.resultMsg);
                }

                if (this.registrationId != null) {
                    root.put("mRegistrationID", this.registrationId);
                }

                String operator = tokenPhoneInfo.operator;
                if (operator != null) {
                    root.put(operator, tokenJson);
                }
            }
        } catch (Throwable th) {
            // Any throwable is logged, and the partly built root is returned.
            Logger.error("TokenReport", "toSimpleJson error." + th.getMessage(), th);
        }

        return root;
    }

    /**
     * elapsedRealtime is monotonic, so wall-clock changes do not distort durations.
     */
    public void startTimer() {
        this.startTime = SystemClock.elapsedRealtime();
    }

    public void stopTimer() {
        // If startTimer was never called, duration stays 0.
        if (this.startTime > 0) {
            this.duration = (int) Math.abs(SystemClock.elapsedRealtime() - this.startTime);
        }
        refreshDuration();
    }

    /**
     * The pause moment is the base from which refreshDuration measures configLasts.
     */
    public void pauseTimer() {
        resumed = false;
        this.pauseTime = SystemClock.elapsedRealtime();
    }

    /**
     * The flag must be set before refreshDuration, so the measured gap is kept rather than
     * replaced by configTime.
     */
    public void resumeTimer() {
        resumed = true;
        refreshDuration();
    }

    /**
     * Call this after stopTimer and before reporting. Most values come from ReportUtils using the
     * finished call.
     */
    public void fillInfo(Context context, VerifyCall call) {
        this.sessionId = ReportUtils.getSessionId();
        this.configSource = ReportUtils.getConfigSource(call);
        this.configVersion = ReportUtils.getConfigVersion(call);
        this.networkType = ReportUtils.getNetworkType(context);
        this.retryCount = ReportUtils.getRetryCount(call);
        this.operator = ReportUtils.getOperator(call);
        this.operatorAppId = ReportUtils.getOperatorAppId(call);

        if (this.requestType == VerifyCall.RequestType.PreLogin || this.requestType == VerifyCall.RequestType.LoginAuth) {
            // Set to 1 when call.preloginCacheHit is true and to 0 otherwise.
            this.preloginCacheHit = call.preloginCacheHit ? 1 : 0;
        }

        if (this.requestType == VerifyCall.RequestType.LoginAuth && call.createdTime > 0) {
            // Time since the VerifyCall was built: created at 5000 ms and filled at 5800 ms gives
            // 800.
            this.triggerLasts = (int) Math.abs(SystemClock.elapsedRealtime() - call.createdTime);
        }
    }
}
