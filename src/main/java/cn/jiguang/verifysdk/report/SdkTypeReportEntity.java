/*
 * Reports the pair customType, dynamicType as type "sdk_type" only when it differs from the pair
 * sent last time. ConfigCache keeps that pair as a key string, for example "1_2" for 1 and 2.
 * After sending, doReport stores the new key, so the same pair is not reported twice.
 */
package cn.jiguang.verifysdk.report;

import android.content.Context;
import android.text.TextUtils;

import cn.jiguang.verifysdk.config.ConfigCache;
import cn.jiguang.verifysdk.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SdkTypeReportEntity extends BaseRequest {
    private int customType;
    private int dynamicType;

    public SdkTypeReportEntity(long timeStamp, int customType, int dynamicType) {
        super(timeStamp);
        this.customType = customType;
        this.dynamicType = dynamicType;
    }

    private String buildKey() {
        return customType + "_" + dynamicType;
    }

    @Override
    public String getReportType() {
        return "sdk_type";
    }

    @Override
    protected boolean checkEnabled(Context context) {
        String key = ConfigCache.getInstance().getSdkType(context);
        // When nothing is stored yet and both values are 0, there is nothing to announce, so the
        // all-zero pair is never the first one sent.
        if (TextUtils.isEmpty(key) && customType == 0 && dynamicType == 0) {
            Logger.verbose("SdkTypeReport", "Both custom and dynamic are 0 and do not need to be reported");
            return false;
        }
        if (buildKey().equals(key)) {
            Logger.verbose("SdkTypeReport", "Sdk Type no change");
            return false;
        }
        return true;
    }

    @Override
    public JSONObject toJson() {
        return buildJson();
    }

    @Override
    protected void doReport(Context context) {
        super.doReport(context);
        // This runs after super.doReport returns. That method catches its own errors, so the key
        // is stored whether or not the send raised one.
        ConfigCache.getInstance().saveSdkType(context, buildKey());
    }

    @Override
    protected JSONObject buildJson() {
        JSONObject json = new JSONObject();
        try {
            JSONArray sdkType = new JSONArray();
            sdkType.put(customType);
            sdkType.put(dynamicType);
            JSONObject verfy = new JSONObject();
            verfy.put("verfy", sdkType);
            json.put("sdk", verfy);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
