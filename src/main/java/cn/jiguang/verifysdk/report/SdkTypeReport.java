/*
 * Reports the pair of SDK type values as an "sdk_type" event only when the pair differs from the
 * one last stored in ConfigCache. The pair is keyed as "custom_dynamic", so 1 and 0 give "1_0".
 * After sending, doReport saves the new key, so the next report with the same pair is skipped.
 */
package cn.jiguang.verifysdk.report;

import android.content.Context;
import android.text.TextUtils;

import cn.jiguang.verifysdk.config.ConfigCache;
import cn.jiguang.verifysdk.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SdkTypeReport extends ReportEntity {

    private int customType;
    private int dynamicType;

    public SdkTypeReport(long timestamp, int customType, int dynamicType) {
        super(timestamp);
        this.customType = customType;
        this.dynamicType = dynamicType;
    }

    private String getTypeKey() {
        return customType + "_" + dynamicType;
    }

    @Override
    public String getReportType() {
        return "sdk_type";
    }

    @Override
    protected boolean isEnabled(Context context) {
        // Skips when nothing has been stored yet and both values are 0, and when the stored key
        // equals the current one. Any other change is sent, including a return to 0 and 0 after a
        // nonzero pair.
        String localTypeKey = ConfigCache.getInstance().getSdkType(context);
        if (TextUtils.isEmpty(localTypeKey) && customType == 0 && dynamicType == 0) {
            Logger.debug("SdkTypeReport", "Both custom and dynamic are 0 and do not need to be reported");
            return false;
        }
        if (getTypeKey().equals(localTypeKey)) {
            Logger.debug("SdkTypeReport", "Sdk Type no change");
            return false;
        }
        return true;
    }


    @Override
    public JSONObject buildReportJson() {
        return buildJson();
    }

    @Override
    protected void doReport(Context context) {
        // The base doReport catches every failure, so the key is saved even when sending threw.
        super.doReport(context);
        ConfigCache.getInstance().saveSdkType(context, getTypeKey());
    }

    @Override
    protected JSONObject buildJson() {
        // The payload has the shape {"sdk":{"verfy":[custom, dynamic]}}, e.g.
        // {"sdk":{"verfy":[1,0]}}.
        JSONObject obj = new JSONObject();
        try {
            JSONArray array = new JSONArray();
            array.put(customType);
            array.put(dynamicType);

            JSONObject sdkObj = new JSONObject();
            sdkObj.put("verfy",array);

            obj.put("sdk", sdkObj);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return obj;
    }
}
