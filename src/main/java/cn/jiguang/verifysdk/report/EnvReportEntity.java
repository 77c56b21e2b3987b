/*
 * Collects network environment facts in one int and reports them as type "verify_env" when the
 * cached config allows it. Each flag setter sets or clears only its own bit. setEnvState only adds
 * a bit and never clears one, so calling it with several states keeps all of them. For example,
 * setMobileNetEnabled(true), setEnvCheckPassed(true) and setEnvState(3) give 1 + 4 + 16 = 21.
 */
package cn.jiguang.verifysdk.report;

import android.content.Context;

import cn.jiguang.verifysdk.config.ConfigManager;
import cn.jiguang.verifysdk.config.Configs;
import cn.jiguang.verifysdk.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bit set sent as "env": bits 0-2 come from the flag setters and bits 3-7 from setEnvState.
 * It starts at 0.
 */
public class EnvReportEntity extends BaseRequest {
    private int envCode;

    public EnvReportEntity(long timeStamp) {
        super(timeStamp);
    }

    public void setMobileNetEnabled(boolean flagBit) {
        if (flagBit) {
            envCode |= (1 << 0);
        } else {
            envCode &= ~(1 << 0);
        }
    }

    public void setSlowMobileNet(boolean flagBit) {
        if (flagBit) {
            envCode |= (1 << 1);
        } else {
            envCode &= ~(1 << 1);
        }
    }

    /**
     * Sets or clears bit 2, value 4.
     */
    public void setEnvCheckPassed(boolean flagBit) {
        if (flagBit) {
            envCode |= (1 << 2);
        } else {
            envCode &= ~(1 << 2);
        }
    }

    /**
     * 状态 2-5 对应第 3-6 位，其余对应第 7 位
     */
    public void setEnvState(int state) {
        int code;
        switch (state) {
            case 2:
                code = 1 << 3;
                break;
            case 3:
                code = 1 << 4;
                break;
            case 4:
                code = 1 << 5;
                break;
            case 5:
                code = 1 << 6;
                break;
            // Every state outside 2 to 5, such as 0, 1 or 6, lands on the same bit 7 (value 128),
            // so those states cannot be told apart afterwards.
            default:
                code = 1 << 7;
        }
        envCode |= code;
    }

    public int getEnvCode() {
        return envCode;
    }

    @Override
    public String getReportType() {
        return "verify_env";
    }

    @Override
    protected boolean checkEnabled(Context context) {
        // With no cached config, or a cached config without reportInfo, the report goes out.
        // Otherwise only a networkReport of exactly 1 enables it.
        if (ConfigManager.getInstance().hasLocalCache()) {
            Configs.ReportInfo reportInfo = ConfigManager.getInstance().getConfig().reportInfo;
            if (reportInfo != null) {
                return reportInfo.networkReport == 1;
            }
        }
        return true;
    }

    @Override
    protected JSONObject buildJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("env", envCode);
            Logger.debug("EnvReport", "env code = " + envCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
