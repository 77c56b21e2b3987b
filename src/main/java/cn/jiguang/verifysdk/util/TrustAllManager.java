package cn.jiguang.verifysdk.util;

import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * The trust manager HttpUtils installs for HTTPS. Despite its name it trusts nothing by itself:
 * after rejecting a null or empty chain or a null auth type, it hands the chain to the platform's
 * default trust manager (the system certificates), as the one built in HttpUtils.httpPost does.
 */
public class TrustAllManager implements X509TrustManager {
    /**
     * Null only if the platform trust manager could not be built; every server chain is then
     * rejected.
     */
    private X509TrustManager systemTrustManager;

    public TrustAllManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(
                    TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            for (TrustManager tm : factory.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    systemTrustManager = (X509TrustManager) tm;
                    break;
                }
            }
        } catch (Exception e) {
            Logger.fatal("TrustAllManager", "system trust manager e:" + e);
        }
    }

    @Override
    public void checkClientTrusted(X509Certificate[] x509Certificates, String s)
            throws CertificateException {
    }

    @Override
    public void checkServerTrusted(X509Certificate[] x509Certificates, String s)
            throws CertificateException {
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
        if (systemTrustManager == null) {
            throw new CertificateException("checkServerTrusted: no system trust manager");
        }
        systemTrustManager.checkServerTrusted(x509Certificates, s);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return new X509Certificate[0];
    }
}
