/*
 * Sends an encrypted POST and can decrypt the reply. For each call, postSecure makes a random
 * 16-character session key and encrypts it with the static RSA public key for the Authorization
 * header. It then encrypts a base-32 timestamp plus the body with AesCrypto under that key. It
 * returns the response's JSON code and content, decrypting the content with the same session key
 * when asked. The HttpRequest built in the constructor is reused, so headers set by one call
 * remain for the next.
 */
package cn.jiguang.verifysdk.util;

import android.util.Base64;
import android.util.Pair;

import java.security.SecureRandom;
import java.security.interfaces.RSAPublicKey;

import org.json.JSONObject;

public class SecureHttpClient {
    private static RSAPublicKey publicKey; 
    static {
        try {
            publicKey = AesUtils.parsePublicKey(AesUtils.getDefaultPublicKey());
        } catch (Throwable e) {
        }
    }

    /**
     * Draws each character uniformly from 36 lowercase letters and digits; 16 characters give the
     * 16-byte key that AesCrypto requires.
     */
    public static String randomString(int number) {
        String letterAndNum = "abcdefghijklmnopqrstuvwxyz0123456789";
        SecureRandom random = new SecureRandom();
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < number; i++) {
            stringBuilder.append(letterAndNum.charAt(random.nextInt(letterAndNum.length())));
        }
        return stringBuilder.toString();
    }


    private HttpRequest httpRequest;

    public SecureHttpClient(String url) {
        httpRequest = new HttpRequest(url);
        httpRequest.setConnectTimeout(15000);
        httpRequest.setUserAgent("Android-Verify-Code-V1");
        httpRequest.addHeader("Accept","application/json");
    }

    public Pair<Integer,String> postSecure(String body,String appKey,boolean decrypt, HttpUtils.RequestListener listener){
        try {
            Logger.verbose("HttpSecure","httpPost body:" + body + " ,appKey:" + appKey);
            String sessionKey = randomString(16);
            String encryptedKey = AesUtils.encryptWithPublicKey(sessionKey, publicKey);
            // The current time in base 32, for example 1000 ms gives v8, is prefixed to the body
            // with no separator.
            String time = Long.toString(System.currentTimeMillis(),32);
            String content = AesCrypto.encrypt(time + body,appKey,sessionKey);

            String authStr = appKey + ":" + encryptedKey;
            httpRequest.addHeader("Authorization","Basic " + Base64.encodeToString(authStr.getBytes(), Base64.NO_WRAP));
            // If encrypt returned null this line throws, and the outer catch reports (-1,
            // exception text).
            httpRequest.addHeader("Content-Length",String.valueOf(content.getBytes().length));
            // Posting raises both timeouts to 30000 ms, replacing the 15000 connect timeout set in
            // the constructor.
            httpRequest.setConnectTimeout(30000);
            httpRequest.setReadTimeout(30000);

            HttpResponse response =  HttpUtils.httpPost(httpRequest, content, new HttpUtils.RequestListener() {
                @Override
                public void onStart() {
                    if(listener != null){
                        listener.onStart();
                    }
                }

                @Override
                public void onFinish() {
                    if(listener != null){
                        listener.onFinish();
                    }
                }
            });
            int responseCode = response.getResponseCode();
            String responseBody = response.getResponseBody();
            Logger.verbose("HttpSecure","httpPost response code:" + responseCode + " ,content:" + responseBody);
            
            String encryptStr = null;
            try{
                JSONObject responseJsonObject = new JSONObject(responseBody);
                // The JSON code replaces the HTTP status; a body that is not JSON or has no code
                // returns the HTTP status with the raw body.
                responseCode = responseJsonObject.getInt("code");
                encryptStr = responseJsonObject.optString("content"); 
            } catch (Throwable e){
                return new Pair(responseCode,responseBody);
            }
            
            String decryptStr = null;
            if(decrypt){
              decryptStr = AesCrypto.decrypt(encryptStr,appKey,sessionKey);
            }
            
            // When decrypt is false or decryption fails, the still-encrypted content is returned.
            if(decryptStr != null){
                return new Pair(responseCode,decryptStr);
            } else {
                return new Pair(responseCode,encryptStr);
            }
            
        } catch (Exception e) {
          return new Pair(-1,e.toString());
        }
    }
}
