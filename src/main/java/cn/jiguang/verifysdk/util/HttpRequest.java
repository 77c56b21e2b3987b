/*
 * Mutable holder for one outgoing request: its URL, timeouts, headers and optional Network, filled
 * in before HttpUtils sends it.
 */
package cn.jiguang.verifysdk.util;

import android.net.Network;

import java.util.HashMap;
import java.util.Map;

public class HttpRequest {
    private String url;
    private int connectTimeout;
    private int readTimeout;
    private Map<String, String> headers;
    private Network network;

    public HttpRequest(String url) {
        this.url = url;
        // -1 marks a timeout as unset; the setters reject negatives, so -1 can only come from
        // here.
        this.connectTimeout = -1;
        this.readTimeout = -1;
        this.headers = new HashMap<>();
    }

    public String getUrl() {
        return this.url;
    }

    public int getConnectTimeout() {
        return this.connectTimeout;
    }

    public void setConnectTimeout(int connectTimeout) {
        if (connectTimeout >= 0) {
            this.connectTimeout = connectTimeout;
        } else {
            throw new IllegalArgumentException("timeout can not be negative");
        }
    }

    public int getReadTimeout() {
        return this.readTimeout;
    }

    public void setReadTimeout(int readTimeout) {
        if (readTimeout >= 0) {
            this.readTimeout = readTimeout;
        } else {
            throw new IllegalArgumentException("timeout can not be negative");
        }
    }

    /**
     * Adding a key that is already present overwrites its value, so a reused request keeps only
     * the latest header.
     */
    public void addHeader(String key, String value) {
        this.headers.put(key, value);
    }

    public void setUserAgent(String ua) {
        this.headers.put("User-Agent", ua);
    }

    /**
     * Returns the live map, so changes made by the caller affect this request.
     */
    public Map<String, String> getHeaders() {
        return this.headers;
    }

    /**
     * Stays null unless set here.
     */
    public void setNetwork(Network network) {
        this.network = network;
    }

    public Network getNetwork() {
        return this.network;
    }
}
