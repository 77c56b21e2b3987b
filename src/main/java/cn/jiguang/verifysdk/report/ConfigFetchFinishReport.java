/*
 * Reports the end of a config fetch as a "config_fetch_finish" event carrying a result code, the
 * config version and the elapsed fetch time. markStart and markFinish bracket the fetch, and the
 * setters fill the code and version before report sends the event through ReportEntity.
 */
package cn.jiguang.verifysdk.report;

import android.content.Context;
import android.os.SystemClock;

import cn.jiguang.verifysdk.config.Configs;
import cn.jiguang.verifysdk.config.ConfigManager;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigFetchFinishReport extends ReportEntity {
    private int code;
    private String configVersion = "";
    private long startTime;
    private int triggerLasts;

    public ConfigFetchFinishReport(long ts) {
        super(ts);
    }

    @Override
    public String getReportType() {
        return "config_fetch_finish";
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setConfigVersion(String configVersion) {
        this.configVersion = configVersion;
    }

    @Override
    protected boolean isEnabled(Context context) {
        Configs.ReportInfo reportInfo = ConfigManager.getInstance().hasLocalCache()
                ? ConfigManager.getInstance().getConfig().reportInfo
                : null;
        // Shares initSwitch with VerifyInitReport, so one switch turns off both; with no local
        // cache the report is enabled.
        return reportInfo != null ? reportInfo.configReport == 1 : true;
    }

    @Override
    protected JSONObject buildJson() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("code", code);
            obj.put("session_id", ReportUtils.getSessionId());
            obj.put("config_version", configVersion);
            obj.put("trigger_lasts", triggerLasts);
        } catch (JSONException e) {
            // ignore
        }
        return obj;
    }

    public void markStart() {
        this.startTime = SystemClock.elapsedRealtime();
    }

    /**
     * trigger_lasts stays 0 unless markStart ran first, because startTime is only set there; e.g.
     * a start at 5000 ms and a finish at 5320 ms give 320. The timestamp is then replaced by the
     * finish moment in whole seconds.
     */
    public void markFinish() {
        if (this.startTime > 0) {
            this.triggerLasts = (int) Math.abs(SystemClock.elapsedRealtime() - this.startTime);
        }
        this.setTimestamp(System.currentTimeMillis() / 1000);
    }
}
