/*
 * Times initialization and reports its result code and duration as type "verify_init". Call
 * markStart and then computeElapsed before report, so that "lasts" holds the milliseconds between
 * the two calls. Its on/off switch is configReport in the cached config, and reporting defaults to
 * on when no config or reportInfo is cached.
 */
package cn.jiguang.verifysdk.report;

import android.content.Context;
import android.os.SystemClock;

import cn.jiguang.verifysdk.config.ConfigManager;
import cn.jiguang.verifysdk.config.Configs;

import org.json.JSONException;
import org.json.JSONObject;

public class InitReportEntity extends BaseRequest {
    private int code;
    private int elapsed;
    private long startTime;

    public InitReportEntity(long timeStamp) {
        super(timeStamp);
    }

    public void setCode(int code) {
        this.code = code;
    }

    @Override
    public String getReportType() {
        return "verify_init";
    }

    @Override
    protected boolean checkEnabled(Context context) {
        if (ConfigManager.getInstance().hasLocalCache()) {
            Configs.ReportInfo reportInfo = ConfigManager.getInstance().getConfig().reportInfo;
            if (reportInfo != null) {
                return reportInfo.configReport == 1;
            }
        }
        return true;
    }

    @Override
    protected JSONObject buildJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("code", code);
            json.put("lasts", elapsed);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public void markStart() {
        startTime = SystemClock.elapsedRealtime();
    }

    public void computeElapsed() {
        // Without an earlier markStart, startTime is still 0, so elapsed stays 0. For example, a
        // start at 1000 ms and a call at 3500 ms give 2500.
        if (startTime > 0) {
            elapsed = (int) Math.abs(SystemClock.elapsedRealtime() - startTime);
        }
    }
}
