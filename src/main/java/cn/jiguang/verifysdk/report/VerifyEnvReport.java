/*
 * Builds a "verify_env" event whose env field is an int bit set. The flag setters and addEnvCode
 * only OR bits in or clear single bits, so calls accumulate on one instance and their order does
 * not matter. buildJson then sends that int with the current session id and the stored network
 * type.
 */
package cn.jiguang.verifysdk.report;

import android.content.Context;

import cn.jiguang.verifysdk.config.Configs;
import cn.jiguang.verifysdk.config.ConfigManager;
import cn.jiguang.verifysdk.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyEnvReport extends ReportEntity {

    // bit 0: mobile data on, bit 1: slow mobile network, bit 2: check passed
    private int envFlags;
    private String networkType = "unknown";

    public VerifyEnvReport(long timestamp) {
        super(timestamp);
    }

    /**
     * setMobileNetEnabled, setSlowMobileNet and setEnvCheckPassed each set or clear one of the low
     * three bits and leave every other bit as it was.
     */
    public void setMobileNetEnabled(boolean set) {
        if (set) {
            envFlags |= 1;
        } else {
            envFlags &= ~1;
        }
    }

    public void setSlowMobileNet(boolean set) {
        if (set) {
            envFlags |= 1 << 1;
        } else {
            envFlags &= ~(1 << 1);
        }
    }

    public void setEnvCheckPassed(boolean set) {
        if (set) {
            envFlags |= 1 << 2;
        } else {
            envFlags &= ~(1 << 2);
        }
    }

    /**
     * Maps codes 2 to 5 onto bits 3 to 6, and every other code, including 0, 1 and negatives, onto
     * bit 7; this method never clears a bit. Example: setMobileNetEnabled(true), addEnvCode(3) and
     * addEnvCode(9) give 1 | 16 | 128 = 145.
     */
    public void addEnvCode(int code) {
        int bit;
        switch (code) {
            case 2:
                bit = 1 << 3;
                break;
            case 3:
                bit = 1 << 4;
                break;
            case 4:
                bit = 1 << 5;
                break;
            case 5:
                bit = 1 << 6;
                break;
            default:
                bit = 1 << 7;
                break;
        }
        envFlags |= bit;
    }

    public void setNetworkType(String t) {
        // A null argument is stored as "unknown", so the network_type key is always present in the
        // JSON.
        this.networkType = t == null ? "unknown" : t;
    }

    public int getEnvFlags() {
        return envFlags;
    }

    @Override
    public String getReportType() {
        return "verify_env";
    }

    @Override
    protected boolean isEnabled(Context context) {
        Configs.ReportInfo reportInfo = ConfigManager.getInstance().hasLocalCache()
                ? ConfigManager.getInstance().getConfig().reportInfo
                : null;
        // Controlled by envSwitch; with no local cache the report is enabled.
        return reportInfo != null ? reportInfo.networkReport == 1 : true;
    }

    @Override
    protected JSONObject buildJson() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("env", envFlags);
            obj.put("session_id", ReportUtils.getSessionId());
            obj.put("network_type", networkType);
            Logger.info("EnvReport", "env code = " + envFlags);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }
}
