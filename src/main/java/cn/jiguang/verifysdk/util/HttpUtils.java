/*
 * Sends HTTP GET and POST requests described by an HttpRequest and packs the status, body and two
 * caching headers into an HttpResponse instead of throwing. Both methods route the connection
 * through the request's Network when one is set on API 21 or later, and otherwise through the URL,
 * then apply headers and timeouts through applyRequestConfig. Failures become numeric codes: 3004
 * for a malformed URL, 3001 for a timeout, 3003 for an unknown host and 2998 for other I/O errors,
 * plus -1 in POST for any other throwable. For HTTPS, POST first calls createSslContext, which
 * fills the shared static sslContext and trustManager fields, and only when both are non-null does
 * it install its own socket factory and hostname verifier; GET applies no TLS setup.
 */
package cn.jiguang.verifysdk.util;

import android.net.Network;
import android.os.Build;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class HttpUtils {
    private static final SimpleDateFormat httpDateFormat = new SimpleDateFormat(
            "EEE, d MMM yyyy HH:mm:ss z", Locale.ENGLISH);
    /**
     * Written by createSslContext and read by httpPost as a gate for its HTTPS setup; both are
     * static, so every caller shares them and each HTTPS post overwrites them.
     */
    public static SSLContext sslContext;
    public static TrustManager trustManager;

    /**
     * Returns null for a null request; otherwise it always returns a response. Because
     * getInputStream throws an IOException when the status is 400 or above, such replies end with
     * code 2998 and not the server's status.
     */
    public static HttpResponse httpGet(HttpRequest request) {
        if (request == null) {
            return null;
        }
        HttpURLConnection urlConnect = null;
        BufferedReader br = null;
        // Created before the try block so that every error branch can still fill in and return it.
        HttpResponse response = new HttpResponse(request.getUrl());
        try {
            URL url = new URL(request.getUrl());
            Network network = request.getNetwork();
            // Network.openConnection exists only from API 21, so older devices, or requests
            // without a Network, use the default routing.
            if (network != null && Build.VERSION.SDK_INT >= 21) {
                urlConnect = (HttpURLConnection) network.openConnection(url);
            } else {
                urlConnect = (HttpURLConnection) url.openConnection();
            }
            applyRequestConfig(request, urlConnect);

            StringBuilder resultBuffer = new StringBuilder();
            String tempLine;

            // No charset is given, so the body is decoded with the platform default charset.
            br = new BufferedReader(new InputStreamReader(urlConnect.getInputStream()));

            while ((tempLine = br.readLine()) != null) {
                // Each line gets a trailing newline, so a body "a\nb" becomes "a\nb\n" and an
                // empty body stays "".
                resultBuffer.append(tempLine).append("\n");
            }

            response.setResponseBody(resultBuffer.toString());
            // Runs only after the body has been read, so the status code is set only on the
            // success path.
            fillResponse(urlConnect, response);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            response.setResponseCode(3004);
            response.setResponseBody("MalformedURLException");
        } catch (IOException e) {
            Logger.fatal("HttpUtils", "httpGet e:" + e);
            // 2998 and its message are the default; the two checks below overwrite them for the
            // more specific IOException subclasses.
            response.setResponseCode(2998);
            response.setResponseBody("\u7f51\u7edc\u9519\u8bef");
            if (e instanceof SocketTimeoutException) {
                response.setResponseCode(3001);
                response.setResponseBody("\u8bf7\u6c42\u8d85\u65f6");
            } else if (e instanceof UnknownHostException) {
                response.setResponseCode(3003);
                response.setResponseBody("\u57df\u540d\u65e0\u6548");
            }

        } finally {
            // The reader is closed before the connection is disconnected; a close failure is only
            // logged and does not change the response.
            if (br != null) try {
                br.close();
            } catch (IOException e) {
                Logger.fatal("HttpUtils", "httpGet e:" + e);
            }

            if (urlConnect != null) urlConnect.disconnect();
        }

        return response;
    }

    /**
     * trustManager is assigned before SSLContext.getInstance, so a failure there leaves
     * trustManager set while sslContext keeps its earlier value, possibly null. Null key managers
     * and a null SecureRandom make init use the defaults.
     */
    public static void createSslContext() {
        // 创建TrustManager
        try {
            trustManager = new TrustAllManager();
            TrustManager[] tm = {trustManager};
            // 初始化SSLContext
            sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, tm, null);
        } catch (NoSuchAlgorithmException e) {
            Logger.fatal("HttpUtils", "createSSLConnection e:" + e);
        } catch (KeyManagementException e) {
            Logger.fatal("HttpUtils", "createSSLConnection e:" + e);
        }
    }

    /**
     * Returns null for a null request. The listener gets onStart just before the body is written
     * and onFinish only after the reply has been read, so an exception skips onFinish. A null
     * postString fails at getBytes and ends in the Throwable branch with code -1.
     */
    public static HttpResponse httpPost(HttpRequest request, String postString,
                                        RequestListener listener) {
        if (request == null) {
            return null;
        }

        HttpURLConnection conn = null;
        HttpResponse response = new HttpResponse(request.getUrl());
        BufferedReader br = null;
        try {

            URL url = new URL(request.getUrl());
            Network network = request.getNetwork();
            if (network != null && Build.VERSION.SDK_INT >= 21) {
                conn = (HttpURLConnection) network.openConnection(url);
            } else {
                conn = (HttpURLConnection) url.openConnection();
            }

            if (conn instanceof HttpsURLConnection) {
                createSslContext();
                // The static context only gates this block; the socket factory installed below
                // comes from a new local context.
                if (sslContext != null && trustManager != null) {
                    // platform trust manager that does the actual chain validation
                    TrustManagerFactory factory = TrustManagerFactory.getInstance(
                            TrustManagerFactory.getDefaultAlgorithm());
                    // A null KeyStore makes the factory load the platform's default trust store;
                    // its first manager is cast to X509TrustManager.
                    factory.init((KeyStore) null);
                    final X509TrustManager systemTrustManager =
                            (X509TrustManager) factory.getTrustManagers()[0];
                    // 创建TrustManager
                    X509TrustManager tm = new X509TrustManager() {
                        @Override
                        public void checkClientTrusted(X509Certificate[] x509Certificates,
                                                       String s) throws CertificateException {
                        }

                        @Override
                        public void checkServerTrusted(X509Certificate[] x509Certificates,
                                                       String s) throws CertificateException {
                            // A null or empty chain raises IllegalArgumentException and a null
                            // auth type raises CertificateException; otherwise the platform trust
                            // manager makes the decision.
                            if (x509Certificates == null) {
                                throw new IllegalArgumentException("checkServerTrusted:" +
                                        "x509Certificate array isnull");
                            }
                            if (!(x509Certificates.length > 0)) {
                                throw new IllegalArgumentException("checkServerTrusted: " +
                                        "X509Certificate is empty");
                            }
                            if (null == s) {
                                throw new CertificateException("checkServerTrusted: " +
                                        "AuthType is null");
                            }
                            systemTrustManager.checkServerTrusted(x509Certificates, s);
                        }

                        @Override
                        public X509Certificate[] getAcceptedIssuers() {
                            return new X509Certificate[0];
                        }
                    };

                    // This local sslContext shadows the static field and gets a fresh
                    // SecureRandom.
                    SSLContext sslContext = SSLContext.getInstance("TLS");
                    sslContext.init(null, new X509TrustManager[]{tm}, new SecureRandom());
                    // If setting the factory fails, the error is only printed; the hostname
                    // verifier is still set and the request goes on.
                    try {
                        ((HttpsURLConnection) conn)
                                .setSSLSocketFactory(sslContext.getSocketFactory());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    ((HttpsURLConnection) conn)
                            .setHostnameVerifier(new HostMatchVerifier(conn.getURL().getHost()));
                }
            }
            // Set before applyRequestConfig, and setRequestProperty replaces any earlier value, so
            // request headers with the same names override these defaults.
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setRequestProperty("content-type", "application/json;charset=UTF-8");
            applyRequestConfig(request, conn);
            // The method and doOutput must be set before getOutputStream, which needs doOutput to
            // be true.
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            if (listener != null) {
                listener.onStart();
            }
            OutputStream os = conn.getOutputStream();
            os.write(postString.getBytes());

            String tempLine;
            //get the input stream
            // A status below 400, such as 201 or 204, has its body on the input stream. An error
            // status without a body has no error stream and leaves the body empty.
            if (conn.getResponseCode() < HttpURLConnection.HTTP_BAD_REQUEST) {
                br = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
            } else if (conn.getErrorStream() != null) {
                br = new BufferedReader(new InputStreamReader(conn.getErrorStream(), "UTF-8"));
            }
            StringBuilder resultBuffer = new StringBuilder();
            // When br is null, no stream was available and the body stays "".
            while (br != null && (tempLine = br.readLine()) != null) {
                resultBuffer.append(tempLine).append("\n");
            }
            if (listener != null) {
                listener.onFinish();
            }

            response.setResponseBody(resultBuffer.toString());
            // Unlike httpGet, this records the real server status, including 4xx and 5xx.
            response.setResponseCode(conn.getResponseCode());

            // getHeaderField returns null when the header is absent, and that null is passed to
            // addHeader unchanged.
            String expires = conn.getHeaderField("Expires");
            response.addHeader("expires", expires);

            String cacheControl = conn.getHeaderField("Cache-Control");
            response.addHeader("cache-control", cacheControl);
        } catch (MalformedURLException e) {
            response.setResponseCode(3004);
            response.setResponseBody("MalformedURLException");
        } catch (IOException e) {
            Logger.fatal("HttpUtils", "httpPost e:" + e);
            response.setResponseCode(2998);
            response.setResponseBody("\u7f51\u7edc\u9519\u8bef");
            if (e instanceof SocketTimeoutException) {
                response.setResponseCode(3001);
                response.setResponseBody("\u8bf7\u6c42\u8d85\u65f6");
            } else if (e instanceof UnknownHostException) {
                response.setResponseCode(3003);
                response.setResponseBody("\u57df\u540d\u65e0\u6548");
            }
        } catch (Throwable throwable) {
            // Catches non-I/O failures such as the NullPointerException from a null postString or
            // a ClassCastException from the casts above.
            response.setResponseCode(-1);
            response.setResponseBody("unknown network error");
            Logger.debug("HttpUtils",
                    "[httpPost] unknown error. e = " + throwable.getMessage());
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    Logger.fatal("HttpUtils", "httpPost e:" + e);
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        return response;
    }

    /**
     * A negative timeout is skipped, so the connection keeps its own default; 0 is applied and
     * means no timeout for HttpURLConnection.
     */
    private static void applyRequestConfig(HttpRequest request, HttpURLConnection urlConn) {
        if (request == null || urlConn == null) {
            return;
        }

        applyHeaders(request.getHeaders(), urlConn);
        int connectTimeout = request.getConnectTimeout();
        if (connectTimeout >= 0) {
            urlConn.setConnectTimeout(connectTimeout);
        }

        int readTimeout = request.getReadTimeout();
        if (readTimeout >= 0) {
            urlConn.setReadTimeout(readTimeout);
        }
    }

    /**
     * Entries whose key is empty by StringUtils.isEmpty are skipped; setRequestProperty replaces
     * earlier values with the same name.
     */
    public static void applyHeaders(Map<String, String> headers, HttpURLConnection urlConn) {
        if (headers == null || headers.size() == 0 || urlConn == null) {
            return;
        }

        for (Map.Entry<String, String> entry : headers.entrySet()) {
            if (StringUtils.isEmpty(entry.getKey())) {
                continue;
            }

            urlConn.setRequestProperty(entry.getKey(), entry.getValue());
        }
    }

    /**
     * getResponseCode can throw an IOException, which goes to the caller's catch block with the
     * body already set.
     */
    private static void fillResponse(HttpURLConnection urlConnect, HttpResponse response)
            throws IOException {
        if (response == null || urlConnect == null) {
            return;
        }
        response.setResponseCode(urlConnect.getResponseCode());

        String expires = urlConnect.getHeaderField("Expires");
        response.addHeader("expires", expires);

        String cacheControl = urlConnect.getHeaderField("Cache-Control");
        response.addHeader("cache-control", cacheControl);
    }

    /**
     * Only httpPost calls it: onStart runs before the body is written and onFinish after the reply
     * is read, but never on the exception path.
     */
    public interface RequestListener {
        void onStart();

        void onFinish();
    }

}
