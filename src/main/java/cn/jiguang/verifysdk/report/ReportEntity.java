/*
 * Base class for every report event. A subclass names its type, decides through isEnabled whether
 * it may be sent, and supplies its payload through buildJson. report checks the switch, then
 * doReport adds the time field, passes the object through JCoreInterface.fillBaseReport with the
 * type, records it with TestLog and hands it to JCoreInterface.report.
 */
package cn.jiguang.verifysdk.report;

import android.content.Context;

import cn.jiguang.api.JCoreInterface;
import cn.jiguang.verifysdk.test.TestLog;
import cn.jiguang.verifysdk.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据上报实体基类
 */
public abstract class ReportEntity {

    /**
     * The unit is whatever the caller passes; ConfigFetchFinishReport stores seconds here.
     */
    protected long timestamp;

    public ReportEntity(long timestamp) {
        this.timestamp = timestamp;
    }

    public abstract String getReportType();

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * 是否允许上报开关 对应每个数据上报开关在model中
     */
    protected abstract boolean isEnabled(Context context);

    /**
     * 返回该上报的数据实体的json对象
     */
    protected abstract JSONObject buildJson();

    /**
     * 返回上报的json（已经填充time字段）
     */
    public JSONObject buildReportJson() {
        // time is added after the subclass fields, so a subclass key named time would be
        // overwritten.
        JSONObject obj = buildJson();
        if (obj != null) {
            try {
                obj.put("time", timestamp);
            } catch (JSONException e) {

            }
        }
        return obj;
    }

    public void report(Context context) {
        if (isEnabled(context)) {
            doReport(context);
        } else {
            Logger.debug("ReportEntity", "report disabled . type = " + getReportType());
        }
    }

    /**
     * Any Throwable while building or sending is logged and swallowed, so report never throws to
     * its caller, and a subclass that overrides this method runs its own steps after super returns
     * either way.
     */
    protected void doReport(Context context) {
        try {
            String reportType = getReportType();
            JSONObject data = buildReportJson();
            data = JCoreInterface.fillBaseReport(data, reportType);
            TestLog.logDebug(10001, "数据上报", reportType, data);
            JCoreInterface.report(context, data, true);
            Logger.debug("ReportEntity", "report=" + data.toString() + " hash = " + this.hashCode());
        } catch (Throwable t) {
            Logger.error("ReportEntity", "reportErrorInfo error:" + t);
        }
    }
}
