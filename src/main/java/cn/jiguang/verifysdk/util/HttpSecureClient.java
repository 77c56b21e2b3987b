/*
 * Encrypts each request body with AES under a fresh random key and sends that key RSA-encrypted
 * with a public key loaded once when the class loads. It returns a pair of result code and
 * content. The constructor sets base headers on one connection, and every httpPost rewrites
 * headers and timeouts on that same connection, so calls on one instance share its state. The
 * reply's JSON "code" replaces the HTTP status, and its "content" can be decrypted with the same
 * per-request key.
 */
package cn.jiguang.verifysdk.util;

import android.util.Base64;
import android.util.Pair;

import java.security.SecureRandom;
import java.security.interfaces.RSAPublicKey;

import org.json.JSONObject;

public class HttpSecureClient {
    private HttpConnection connection;
    /**
     * Stays null if loading the default key throws, because the static block swallows every
     * Throwable.
     */
    private static RSAPublicKey publicKey;

    static {
        try {
            publicKey = RsaCrypto.toPublicKey(RsaCrypto.defaultPublicKey());
        }
        catch (Throwable ignored) {}
    }

    /**
     * Draws each of n characters uniformly from 36 lowercase letters and digits; n of zero or less
     * gives an empty string.
     */
    public static String randomString(final int n) {
        final String s = "abcdefghijklmnopqrstuvwxyz0123456789";
        final SecureRandom random = new SecureRandom();
        final StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; ++i) {
            sb.append(s.charAt(random.nextInt(s.length())));
        }
        return sb.toString();
    }

    public HttpSecureClient(final String url) {
        this.connection = new HttpConnection(url);
        this.connection.setConnectTimeout(15000);
        this.connection.setUserAgent("Android-Verify-Code-V1");
        this.connection.setHeader("Accept", "application/json");
    }

    public Pair<Integer, String> httpPost(final String body, final String appKey, final boolean decrypt, final HttpRequester.RequestCallback2 requestCallback2) {
        try {
            Logger.debug("HttpSecure", "httpPost body:" + body + " ,appKey:" + appKey);
            // a fresh AES key per request, sent RSA-encrypted in the Authorization header
            final String aesKey = randomString(16);
            final String encryptedKey = RsaCrypto.encrypt(aesKey, HttpSecureClient.publicKey);
            // The current time in base 32 is put in front of the body inside the ciphertext.
            final String time = Long.toString(System.currentTimeMillis(), 32);
            final String encryptedBody = AesCipher.encrypt(time + body, appKey, aesKey);
            final String authStr = appKey + ":" + encryptedKey;
            // The value is Base64 of "appKey:encryptedKey", with no line breaks.
            this.connection.setHeader("Authorization", "Basic " + Base64.encodeToString(authStr.getBytes(), Base64.NO_WRAP));
            this.connection.setHeader("Content-Length", String.valueOf(encryptedBody.getBytes().length));
            // These 30 s timeouts replace the constructor's 15 s and stay on the connection for
            // later calls.
            this.connection.setConnectTimeout(30000);
            this.connection.setReadTimeout(30000);
            // Forwards start and completion only when a callback was passed, so null is accepted.
            final HttpResponse response = HttpRequester.post(this.connection, encryptedBody, new HttpRequester.RequestCallback2() {
                @Override
                public void onStart() {
                    if (requestCallback2 != null) {
                        requestCallback2.onStart();
                    }
                }

                @Override
                public void onComplete() {
                    if (requestCallback2 != null) {
                        requestCallback2.onComplete();
                    }
                }
            });
            int code = response.getResponseCode();
            final String content = response.getResponseBody();
            Logger.debug("HttpSecure", "httpPost response code:" + code + " ,content:" + content);
            String encryptStr;
            try {
                final JSONObject jsonObject = new JSONObject(content);
                code = jsonObject.getInt("code");
                encryptStr = jsonObject.optString("content");
            }
            catch (Throwable t) {
                return new Pair(code, content);
            }
            String decrypted = null;
            if (decrypt) {
                decrypted = AesCipher.decrypt(encryptStr, appKey, aesKey);
            }
            // Falls back to the undecrypted content when decryption was not asked for or returned
            // null.
            if (decrypted != null) {
                return new Pair(code, decrypted);
            }
            return new Pair(code, encryptStr);
        }
        catch (Exception ex) {
            return new Pair(-1, ex.toString());
        }
    }
}
