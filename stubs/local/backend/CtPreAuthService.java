/*
 * Stand-in for the CT carrier's pre-auth endpoint, the server CtAuthManager asks for a number
 * verification token (the carrier's own server can't be had in tests). Mount it on LocalBackend
 * and point CtAuthManager at it with this service's public key:
 *
 *   CtPreAuthService ct = new CtPreAuthService();
 *   ct.addApp(appId, appSecret);
 *   backend.handle(CtPreAuthService.PATH, ct);
 *   CtAuthManager.setPreAuthServer(backend.getBaseUrl() + CtPreAuthService.PATH, ct.getPublicKey());
 *
 * Request (POST, as CtAuthManager.fetchToken builds it; the values are not URL-encoded, so the
 * body is split at '&' and at the first '=' of each pair):
 *   appId, clientType, format, paramKey, paramStr, version, sign
 *   paramKey  Base64 RSA-OAEP (SHA-1, MGF1) of the session key under getPublicKey()
 *   paramStr  hex of a 16-byte IV + AES/CBC/PKCS5 (key = the session key's 32 hex digits as 16
 *             bytes) of "timestamp=<ms>&bussinessType=<type>"
 *   sign      hex HMAC-SHA256 under the app secret of appId + clientType + format + paramKey +
 *             paramStr + version
 *
 * Answer (HTTP 200, JSON, as PreAuthResponse.parse reads it):
 *   {"result": 0, "msg": "success", "data": hex IV + AES of {"token", "operatorType": "CT"} under
 *   the session key}, or {"result": code, "msg": text} with
 *   30001 bad request (field missing, paramKey / paramStr unreadable), 30003 wrong sign,
 *   30004 unknown appId, or the result set with refuse(result, msg).
 * The token is HMAC-SHA256, under a secret of this service, of appId, timestamp, business type
 * and session key; appIdOf(token) tells which app a token was issued to.
 * Other methods than POST get HTTP 405. Each request is answered on its own; no redirects (30002).
 */
package local.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CtPreAuthService implements HttpHandler {
    public static final String PATH = "/ct/auth/preauth.do";

    public static final int OK = 0;
    public static final int BAD_REQUEST = 30001;
    public static final int BAD_SIGN = 30003;
    public static final int UNKNOWN_APP = 30004;

    private static final String[] FIELDS = {"appId", "clientType", "format", "paramKey", "paramStr", "version", "sign"};

    private final KeyPair keyPair;
    private final byte[] tokenSecret = new byte[32];
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> apps = new ConcurrentHashMap<>();
    private final Map<String, String> issued = new ConcurrentHashMap<>();
    private volatile int refuseResult = OK;
    private volatile String refuseMsg;

    public CtPreAuthService() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048, random);
            keyPair = generator.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        random.nextBytes(tokenSecret);
    }

    /**
     * Base64 X.509 public key the client wraps its session key with.
     */
    public String getPublicKey() {
        return Base64.getEncoder().encodeToString(keyPair.getPublic().getEncoded());
    }

    public void addApp(String appId, String appSecret) {
        apps.put(appId, appSecret);
    }

    /**
     * Answers every valid request with this result and text instead of a token; OK clears it.
     */
    public void refuse(int result, String msg) {
        refuseMsg = msg;
        refuseResult = result;
    }

    /**
     * The appId a token was issued to, null for a token this service did not issue.
     */
    public String appIdOf(String token) {
        return token == null ? null : issued.get(token);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            if (!"POST".equals(exchange.getRequestMethod())) {
                LocalBackend.send(exchange, 405, new JSONObject().put("result", BAD_REQUEST).put("msg", "POST only"));
                return;
            }
            String body = new String(LocalBackend.readAll(exchange.getRequestBody()), StandardCharsets.UTF_8).trim();
            LocalBackend.send(exchange, 200, answer(body));
        } catch (Exception e) {
            LocalBackend.send(exchange, 500, null);
        }
    }

    private JSONObject answer(String body) throws Exception {
        Map<String, String> params = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        for (String field : FIELDS) {
            String value = params.get(field);
            if (value == null || value.isEmpty()) {
                return refusal(BAD_REQUEST, "missing " + field);
            }
        }
        String appId = params.get("appId");
        String secret = apps.get(appId);
        if (secret == null) {
            return refusal(UNKNOWN_APP, "unknown appId");
        }
        String origin = appId + params.get("clientType") + params.get("format") + params.get("paramKey")
                + params.get("paramStr") + params.get("version");
        byte[] expected = hmac(secret.getBytes(StandardCharsets.UTF_8), origin);
        byte[] sign;
        try {
            sign = fromHex(params.get("sign"));
        } catch (IllegalArgumentException e) {
            sign = new byte[0];
        }
        if (!MessageDigest.isEqual(expected, sign)) {
            return refusal(BAD_SIGN, "sign error");
        }
        String sessionKey;
        Map<String, String> paramStr = new HashMap<>();
        try {
            Cipher rsa = Cipher.getInstance("RSA/ECB/OAEPWithSHA-1AndMGF1Padding");
            rsa.init(Cipher.DECRYPT_MODE, keyPair.getPrivate());
            sessionKey = new String(rsa.doFinal(Base64.getDecoder().decode(params.get("paramKey"))), StandardCharsets.UTF_8);
            for (String pair : aes(Cipher.DECRYPT_MODE, params.get("paramStr"), sessionKey).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    paramStr.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
        } catch (Exception e) {
            return refusal(BAD_REQUEST, "paramKey/paramStr unreadable");
        }
        String timestamp = paramStr.get("timestamp");
        String businessType = paramStr.get("bussinessType");
        if (timestamp == null || businessType == null) {
            return refusal(BAD_REQUEST, "paramStr incomplete");
        }
        if (refuseResult != OK) {
            return refusal(refuseResult, refuseMsg);
        }
        String token = toHex(hmac(tokenSecret, appId + "|" + timestamp + "|" + businessType + "|" + sessionKey));
        issued.put(token, appId);
        JSONObject data = new JSONObject().put("token", token).put("operatorType", "CT");
        return new JSONObject().put("result", OK).put("msg", "success")
                .put("data", aes(Cipher.ENCRYPT_MODE, data.toString(), sessionKey));
    }

    private static JSONObject refusal(int result, String msg) throws Exception {
        return new JSONObject().put("result", result).put("msg", msg);
    }

    /**
     * Hex IV + AES/CBC/PKCS5 under the 32-hex-digit key, both ways.
     */
    private String aes(int mode, String text, String hexKey) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        SecretKeySpec key = new SecretKeySpec(fromHex(hexKey), "AES");
        if (mode == Cipher.ENCRYPT_MODE) {
            byte[] iv = new byte[16];
            random.nextBytes(iv);
            cipher.init(mode, key, new IvParameterSpec(iv));
            byte[] sealed = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            return toHex(iv) + toHex(sealed);
        }
        byte[] in = fromHex(text);
        cipher.init(mode, key, new IvParameterSpec(in, 0, 16));
        return new String(cipher.doFinal(in, 16, in.length - 16), StandardCharsets.UTF_8);
    }

    private static byte[] hmac(byte[] key, String text) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key, "HmacSHA256"));
        return mac.doFinal(text.getBytes(StandardCharsets.UTF_8));
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    private static byte[] fromHex(String hex) {
        if (hex.length() % 2 != 0) {
            throw new IllegalArgumentException("odd hex length");
        }
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            int hi = Character.digit(hex.charAt(2 * i), 16);
            int lo = Character.digit(hex.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0) {
                throw new IllegalArgumentException("not hex");
            }
            out[i] = (byte) ((hi << 4) | lo);
        }
        return out;
    }
}
