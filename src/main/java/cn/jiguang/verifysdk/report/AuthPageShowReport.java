/*
 * Reports that the authorization page was shown, as an "auth_page_show" event. fillParams copies
 * session, config, network and operator values from ReportUtils into fields, and buildJson later
 * writes out those fields, so fillParams must run before report. Without it, the fields keep their
 * defaults of empty strings and "unknown".
 */
package cn.jiguang.verifysdk.report;

import android.content.Context;

import cn.jiguang.verifysdk.config.Configs;
import cn.jiguang.verifysdk.config.ConfigManager;
import cn.jiguang.verifysdk.config.VerifyCall;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthPageShowReport extends ReportEntity {

    private String sessionId = "";
    private String configSource = "";
    private String configVersion = "";
    private String networkType = "unknown";
    private String operator = "";
    private String operatorAppId = "";

    public AuthPageShowReport(long ts) {
        super(ts);
    }

    @Override
    public String getReportType() {
        return "auth_page_show";
    }

    /**
     * Takes a snapshot at call time rather than at send time. A null call still works, because the
     * ReportUtils getters then fall back to ConfigManager or return empty strings.
     */
    public void fillParams(Context context, VerifyCall call) {
        this.sessionId = ReportUtils.getSessionId();
        this.configSource = ReportUtils.getConfigSource(call);
        this.configVersion = ReportUtils.getConfigVersion(call);
        this.networkType = ReportUtils.getNetworkType(context);
        this.operator = ReportUtils.getOperator(call);
        this.operatorAppId = ReportUtils.getOperatorAppId(call);
    }

    @Override
    protected boolean isEnabled(Context context) {
        // With no local config cache, or a cached config whose switch object is null, the report
        // is enabled; otherwise authPageShowSwitch must be exactly 1.
        Configs.ReportInfo reportInfo = ConfigManager.getInstance().hasLocalCache()
                ? ConfigManager.getInstance().getConfig().reportInfo
                : null;
        return reportInfo != null ? reportInfo.reserved == 1 : true;
    }

    @Override
    protected JSONObject buildJson() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("session_id", sessionId);
            obj.put("config_source", configSource);
            obj.put("config_version", configVersion);
            obj.put("network_type", networkType);
            obj.put("operator", operator);
            obj.put("operator_app_id", operatorAppId);
        } catch (JSONException e) {
            // ignore
        }
        return obj;
    }
}
