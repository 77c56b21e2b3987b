/*
 * Holds what came back from a request, its status code, body text and headers, which
 * SecureHttpClient reads after HttpUtils.httpPost.
 */
package cn.jiguang.verifysdk.util;

import java.util.HashMap;
import java.util.Map;

public class HttpResponse {
    private String url;
    private String responseBody;
    private Map<String, Object> headers;
    private int retryCount;
    private boolean keepAlive;
    private boolean compressed;
    /**
     * Stays -1 until setResponseCode is called.
     */
    private int responseCode = -1;

    public HttpResponse(String url) {
        this.url = url;
        this.retryCount = 0;
        this.keepAlive = false;
        this.compressed = false;
        this.headers = new HashMap<>();
    }

    public String getResponseBody() {
        return this.responseBody;
    }

    public void setResponseBody(String responseBody) {
        this.responseBody = responseBody;
    }

    public int getResponseCode() {
        return this.responseCode;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    /**
     * A later value for the same key replaces the earlier one.
     */
    public void addHeader(String key, String value) {
        if (this.headers != null) {
            this.headers.put(key, value);
        }

    }

    @Override
    public String toString() {
        // Leaves out the URL and headers and gives only the body and code, for log lines.
        return "HttpResponse{responseBody='" + this.responseBody + '\'' + ", responseCode=" + this.responseCode + '}';
    }
}
