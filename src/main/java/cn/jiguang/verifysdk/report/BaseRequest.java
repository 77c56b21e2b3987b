/*
 * Base of each report. report(Context) first asks the subclass's checkEnabled, and only if that
 * passes does it call doReport. doReport builds the body through toJson, lets JCoreInterface add
 * its base fields for getReportType, logs the result and hands it to JCoreInterface.report.
 * Subclasses supply the type, the on/off rule and the body, and some also override toJson or
 * doReport.
 */
package cn.jiguang.verifysdk.report;

import android.content.Context;

import cn.jiguang.api.JCoreInterface;
import cn.jiguang.verifysdk.test.TestLog;
import cn.jiguang.verifysdk.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上报实体的基类
 */
public abstract class BaseRequest {

    protected long timestamp;

    public BaseRequest(long timeStamp) {
        this.timestamp = timeStamp;
    }


    public abstract String getReportType();

    public long getTimestamp() {
        return timestamp;
    }

    protected abstract boolean checkEnabled(Context context);

    protected abstract JSONObject buildJson();

    /**
     * 上报内容，附带时间戳
     *
     * @return JSONObject
     */
    public JSONObject toJson() {
        JSONObject json = buildJson();
        try {
            if (json != null) {
                // A null body from buildJson is returned as null, without a time field.
                json.put("time", timestamp);
            }
        } catch (JSONException ignored) {
        }
        return json;
    }

    public void report(Context context) {
        if (checkEnabled(context)) {
            doReport(context);
        } else {
            Logger.verbose("ReportEntity", "report disabled . type = " + getReportType());
        }
    }

    protected void doReport(Context context) {
        // Any Throwable raised while building or sending is caught and only logged, so report
        // never throws from this point.
        try {
            String reportType = getReportType();
            JSONObject report = JCoreInterface.fillBaseReport(toJson(), reportType);
            TestLog.logNotice(10001, "数据上报", reportType, report);
            JCoreInterface.report(context, report, true);
            Logger.verbose("ReportEntity", "report=" +  report.toString() +" hash = " + hashCode());
        } catch (Throwable e) {
            Logger.wtf("ReportEntity", "reportErrorInfo error:" + e);
        }
    }
}
