/*
 * Reports SDK initialization as a "verify_init" event with a result code, the elapsed time in
 * lasts, and the config source and version. markStart and markFinish bracket the init, and setCode
 * and setConfig fill in the rest. buildJson reads the session id only when the report is built.
 */
package cn.jiguang.verifysdk.report;

import android.content.Context;
import android.os.SystemClock;

import cn.jiguang.verifysdk.config.Configs;
import cn.jiguang.verifysdk.config.ConfigManager;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyInitReport extends ReportEntity {
    private int code;
    private int lasts;
    private String configSource = "";
    private String configVersion = "";
    private long startTime;

    public VerifyInitReport(long ts) {
        super(ts);
    }

    public void setCode(int code) {
        this.code = code;
    }

    @Override
    public String getReportType() {
        return "verify_init";
    }

    @Override
    protected boolean isEnabled(Context context) {
        Configs.ReportInfo reportInfo = ConfigManager.getInstance().hasLocalCache()
                ? ConfigManager.getInstance().getConfig().reportInfo
                : null;
        // Uses initSwitch, the same switch as ConfigFetchFinishReport; with no local cache the
        // report is enabled.
        return reportInfo != null ? reportInfo.configReport == 1 : true;
    }


    @Override
    protected JSONObject buildJson() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("code", code);
            obj.put("lasts", lasts);
            obj.put("session_id", ReportUtils.getSessionId());
            obj.put("config_source", configSource);
            obj.put("config_version", configVersion);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * A null argument leaves that key out of the JSON, since org.json's put removes a key whose
     * value is null.
     */
    public void setConfig(String source, String version) {
        this.configSource = source;
        this.configVersion = version;
    }

    public void markStart() {
        this.startTime = SystemClock.elapsedRealtime();
    }

    /**
     * lasts is in milliseconds on the monotonic clock and stays 0 if markStart never ran. Unlike
     * ConfigFetchFinishReport, this method leaves the timestamp as the constructor set it.
     */
    public void markFinish() {
        if (this.startTime > 0) {
            this.lasts = (int) Math.abs(SystemClock.elapsedRealtime() - this.startTime);
        }
    }
}
