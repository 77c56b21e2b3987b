package cn.jiguang.verifysdk.util;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * Accepts an HTTPS session only for the host the request was made to (HttpUtils passes the URL's
 * host), and only when the platform's default verifier finds that host in the server
 * certificate.
 */
public class HostMatchVerifier implements HostnameVerifier {
    private final String host;

    public HostMatchVerifier(String host) {
        this.host = host;
    }

    @Override
    public boolean verify(String hostname, SSLSession session) {
        return host != null && host.equalsIgnoreCase(hostname)
                && HttpsURLConnection.getDefaultHostnameVerifier().verify(host, session);
    }
}
