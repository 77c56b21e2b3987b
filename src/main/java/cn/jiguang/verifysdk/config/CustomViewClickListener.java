package cn.jiguang.verifysdk.config;

/**
 * Receives clicks on the host's custom views that the page routes to one shared handler.
 */
public interface CustomViewClickListener {
    void onCustomViewClick(CustomViewInfo customViewInfo);
}
