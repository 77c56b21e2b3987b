/*
 * Stand-in for the SDK's verification backend: a small HTTP server (the JDK's
 * com.sun.net.httpserver) on the loopback address and a free port, for tests and the README
 * example. It works from a plain JSON data file (backend-data.json beside this file):
 *
 *   privateKey  Base64 PKCS#8 RSA private key matching AesUtils' default public key
 *   sms         {"intervalMs": min. time between two codes for one phone,
 *                "codeTtlMs": how long a code stays valid}
 *   apps        appKey -> {"config": the config that app gets, in the format Configs.parse reads
 *                          (numVerify / signOnce channel lists per cm/cu/ct with channel, appId,
 *                          secret, level, than and autoChannel; changeWifiFlag; preloginExp
 *                          {cm,cu,ct} in ms; report switches; captcha; sms {phonenum, sign_id,
 *                          temp_id}; version),
 *                          "signs": optional list of accepted app signature MD5s (absent or
 *                          empty = any),
 *                          "refuse": optional {"code", "msg"} the app is answered with instead}
 *
 * Every answer is a JSON object with an int "code": 0 is success. HTTP status is 200 for code 0,
 * 400 for a request the server cannot read, 404 / 405 for an unknown path / method, 429 for an SMS
 * asked too early and 403 for every other refusal. Codes:
 *   4001 unknown appKey          4002 bad request (envelope, JSON or a field)
 *   4003 not entitled (app signature not listed, app has no sms section, tempId/signId not
 *        the app's)
 *   4011 SMS code asked too early ("retryAfterMs" tells how long to wait)
 *   4012 wrong SMS code          4013 no valid SMS code for the phone (none sent, expired, used)
 *   an app's "refuse" code (e.g. 3004, which ConfigManager turns into 2013; others give 2011)
 *
 * Endpoints (all POST):
 *
 * /v1/config, /v1/ip  (ConfigUrls.getConfigUrl / getIpUrl) take the SDK's secure envelope, as
 *   SecureHttpClient.postSecure builds it: header "Authorization: Basic " + Base64(appKey + ":" +
 *   Base64(RSA-OAEP(SHA-1) of a random 16-character session key)); body = Base64 of
 *   AES/CBC/PKCS5 (key = session key, IV = md5hex(appKey + ":" + sessionKey)[8..24]) of the
 *   current time in base 32 followed by the JSON {appKey, appSign, channels, sdkVer}. The
 *   answer is {"code": 0, "content": the same AES of the app's config JSON (/v1/config) or of
 *   the caller's IP address (/v1/ip)}; on refusal {"code": c, "content": plain message}.
 *
 * /v1/report  takes any JSON object or array (plain) and keeps it; answers {"code": 0}.
 *
 * /v1/sms/code  plain JSON in: {"appKey", "phone", "tempId" (optional), "signId" (optional)}.
 *   Issues a random 6-digit code for the phone (the SMS itself is not sent; tests read it with
 *   smsCode(phone)), replacing an earlier one. Out: {"code": 0, "msg": "sent", "codeId": id}.
 *   Refusals: 4001, 4002 (phone missing or not 5-20 digits with an optional leading +), 4003,
 *   4011 {"retryAfterMs"}.
 *
 * /v1/sms/check  plain JSON in: {"appKey", "phone", "code", "codeId" (optional)}.
 *   Right code (and codeId, when given) for the phone's last unexpired, unused code: the code is
 *   used up and the answer is {"code": 0, "msg": "verified", "phone": phone}. Otherwise 4012
 *   (wrong code or codeId) or 4013, and 4001 / 4002 as above.
 *
 * Other paths can be mounted with handle(path, handler). Each request is counted by its path
 * (requestCount).
 */
package local.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Local verification backend. Usage: {@code String url = backend.start(dataFile);}, point the SDK
 * at it with {@code ConfigUrls.setHost(url)}, and {@code backend.stop()} at the end.
 */
public class LocalBackend {
    public static final String CONFIG_PATH = "/v1/config";
    public static final String IP_PATH = "/v1/ip";
    public static final String REPORT_PATH = "/v1/report";
    public static final String SMS_CODE_PATH = "/v1/sms/code";
    public static final String SMS_CHECK_PATH = "/v1/sms/check";

    private static final int OK = 0;
    private static final int UNKNOWN_APP = 4001;
    private static final int BAD_REQUEST = 4002;
    private static final int NOT_ENTITLED = 4003;
    private static final int SMS_TOO_EARLY = 4011;
    private static final int SMS_WRONG_CODE = 4012;
    private static final int SMS_NO_CODE = 4013;

    private final Map<String, AtomicInteger> counts = new ConcurrentHashMap<>();
    private final List<String> reports = new ArrayList<>();
    private final Map<String, SmsCode> smsCodes = new HashMap<>();
    private final Map<String, HttpHandler> mounted = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    private HttpServer server;
    private ExecutorService executor;
    private String baseUrl;

    private PrivateKey privateKey;
    private JSONObject apps;
    private long smsIntervalMs;
    private long smsCodeTtlMs;

    /** One issued SMS code. */
    private static final class SmsCode {
        String code;
        String codeId;
        long sentAt;
        long expiresAt;
        boolean used;
    }

    /** A refusal: the code, its message and the HTTP status it goes out with. */
    private static final class Refusal extends Exception {
        final int code;
        final int status;
        /** Set only for SMS_TOO_EARLY. */
        long retryAfterMs = -1;

        Refusal(int code, String msg) {
            this(code, msg, code == BAD_REQUEST ? 400 : 403);
        }

        Refusal(int code, String msg, int status) {
            super(msg);
            this.code = code;
            this.status = status;
        }
    }

    /** What the secure envelope carried: the caller's appKey, session key and request JSON. */
    private static final class Envelope {
        String appKey;
        String sessionKey;
        JSONObject body;
    }

    public String start(File dataFile) throws IOException {
        return start(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
    }

    /**
     * Loads the data (the JSON text of a data file) and starts serving; returns the base URL, e.g.
     * "http://127.0.0.1:40123". Throws when the data cannot be read or the server cannot bind.
     */
    public synchronized String start(String data) throws IOException {
        if (server != null) {
            throw new IllegalStateException("already started");
        }
        try {
            JSONObject json = new JSONObject(data);
            byte[] der = Base64.getDecoder().decode(json.getString("privateKey"));
            privateKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(der));
            apps = json.optJSONObject("apps") != null ? json.getJSONObject("apps") : new JSONObject();
            JSONObject sms = json.optJSONObject("sms");
            smsIntervalMs = sms == null ? 60000 : sms.optLong("intervalMs", 60000);
            smsCodeTtlMs = sms == null ? 300000 : sms.optLong("codeTtlMs", 300000);
        } catch (Exception e) {
            throw new IOException("bad backend data: " + e, e);
        }

        InetAddress loopback = InetAddress.getLoopbackAddress();
        server = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", counted(new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                route(exchange);
            }
        }));
        for (Map.Entry<String, HttpHandler> entry : mounted.entrySet()) {
            server.createContext(entry.getKey(), counted(entry.getValue()));
        }
        server.start();
        String host = server.getAddress().getAddress().getHostAddress();
        if (host.indexOf(':') >= 0) {
            host = "[" + host + "]";
        }
        baseUrl = "http://" + host + ":" + server.getAddress().getPort();
        return baseUrl;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
            executor = null;
        }
    }

    public synchronized String getBaseUrl() {
        return baseUrl;
    }

    /**
     * Mounts another handler (e.g. a carrier stand-in) on this server, now or at start; a second
     * call for the same path replaces the first. Its requests are counted like the others.
     */
    public synchronized void handle(String path, HttpHandler handler) {
        if (server != null && mounted.containsKey(path)) {
            server.removeContext(path);
        }
        mounted.put(path, handler);
        if (server != null) {
            server.createContext(path, counted(handler));
        }
    }

    /** Requests seen so far for this exact path. */
    public int requestCount(String path) {
        AtomicInteger n = counts.get(path);
        return n == null ? 0 : n.get();
    }

    /** The report bodies received, oldest first. */
    public List<String> reports() {
        synchronized (reports) {
            return new ArrayList<>(reports);
        }
    }

    /** The last code issued for the phone (what its SMS would say), or null. */
    public String smsCode(String phone) {
        synchronized (smsCodes) {
            SmsCode c = smsCodes.get(phone);
            return c == null ? null : c.code;
        }
    }

    private HttpHandler counted(final HttpHandler handler) {
        return new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                AtomicInteger n = counts.get(path);
                if (n == null) {
                    AtomicInteger fresh = new AtomicInteger();
                    n = counts.putIfAbsent(path, fresh);
                    if (n == null) {
                        n = fresh;
                    }
                }
                n.incrementAndGet();
                handler.handle(exchange);
            }
        };
    }

    private void route(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            byte[] raw = readAll(exchange.getRequestBody());
            boolean known = CONFIG_PATH.equals(path) || IP_PATH.equals(path) || REPORT_PATH.equals(path)
                    || SMS_CODE_PATH.equals(path) || SMS_CHECK_PATH.equals(path);
            if (!known) {
                send(exchange, 404, answer(BAD_REQUEST, "content", "no such path: " + path));
                return;
            }
            if (!"POST".equals(exchange.getRequestMethod())) {
                send(exchange, 405, answer(BAD_REQUEST, "content", "POST only"));
                return;
            }
            String text = new String(raw, StandardCharsets.UTF_8).trim();
            try {
                if (CONFIG_PATH.equals(path) || IP_PATH.equals(path)) {
                    Envelope env = open(exchange, text);
                    JSONObject app = entitledApp(env);
                    String content = CONFIG_PATH.equals(path)
                            ? app.getJSONObject("config").toString()
                            : exchange.getRemoteAddress().getAddress().getHostAddress();
                    send(exchange, 200, answer(OK, "content", aes(Cipher.ENCRYPT_MODE, content, env)));
                } else if (REPORT_PATH.equals(path)) {
                    keepReport(text);
                    send(exchange, 200, answer(OK, "msg", "kept"));
                } else if (SMS_CODE_PATH.equals(path)) {
                    send(exchange, 200, sendSmsCode(plainJson(text)));
                } else {
                    send(exchange, 200, checkSmsCode(plainJson(text)));
                }
            } catch (Refusal r) {
                String key = CONFIG_PATH.equals(path) || IP_PATH.equals(path) ? "content" : "msg";
                JSONObject out = answer(r.code, key, r.getMessage());
                if (r.retryAfterMs >= 0) {
                    out.put("retryAfterMs", r.retryAfterMs);
                }
                send(exchange, r.status, out);
            }
        } catch (Exception e) {
            send(exchange, 500, answer(-1, "content", "server error: " + e));
        } finally {
            exchange.close();
        }
    }

    /**
     * Reads the secure envelope: the session key from the Authorization header (RSA with the
     * private key), then the body (AES), then the time prefix and the JSON.
     */
    private Envelope open(HttpExchange exchange, String text) throws Refusal {
        Envelope env = new Envelope();
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.startsWith("Basic ")) {
            throw new Refusal(BAD_REQUEST, "missing Authorization");
        }
        try {
            String pair = new String(Base64.getDecoder().decode(auth.substring(6).trim()),
                    StandardCharsets.UTF_8);
            int colon = pair.indexOf(':');
            env.appKey = pair.substring(0, colon);
            Cipher rsa = Cipher.getInstance("RSA/ECB/OAEPWithSHA-1AndMGF1Padding");
            rsa.init(Cipher.DECRYPT_MODE, privateKey);
            env.sessionKey = new String(rsa.doFinal(Base64.getDecoder().decode(pair.substring(colon + 1))),
                    StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new Refusal(BAD_REQUEST, "bad Authorization");
        }
        if (env.sessionKey.length() != 16) {
            throw new Refusal(BAD_REQUEST, "bad session key");
        }
        String plain;
        try {
            plain = aes(Cipher.DECRYPT_MODE, text, env);
        } catch (Exception e) {
            throw new Refusal(BAD_REQUEST, "body does not decrypt");
        }
        int brace = plain.indexOf('{');
        try {
            Long.parseLong(plain.substring(0, brace), 32);
            env.body = new JSONObject(plain.substring(brace));
        } catch (Exception e) {
            throw new Refusal(BAD_REQUEST, "body is not time + JSON");
        }
        if (!env.appKey.equals(env.body.optString("appKey"))) {
            throw new Refusal(BAD_REQUEST, "appKey of body and header differ");
        }
        return env;
    }

    /** The app's entry, after the unknown-app, refusal and signature checks. */
    private JSONObject entitledApp(Envelope env) throws Refusal {
        JSONObject app = knownApp(env.appKey);
        JSONArray signs = app.optJSONArray("signs");
        if (signs != null && signs.length() > 0) {
            String sign = env.body.optString("appSign");
            boolean listed = false;
            for (int i = 0; i < signs.length(); i++) {
                listed |= signs.optString(i).equalsIgnoreCase(sign);
            }
            if (!listed) {
                throw new Refusal(NOT_ENTITLED, "app signature not registered");
            }
        }
        if (app.optJSONObject("config") == null) {
            throw new Refusal(NOT_ENTITLED, "no config for this app");
        }
        return app;
    }

    private JSONObject knownApp(String appKey) throws Refusal {
        JSONObject app = appKey == null ? null : apps.optJSONObject(appKey);
        if (app == null) {
            throw new Refusal(UNKNOWN_APP, "unknown appKey");
        }
        JSONObject refuse = app.optJSONObject("refuse");
        if (refuse != null) {
            throw new Refusal(refuse.optInt("code", NOT_ENTITLED), refuse.optString("msg", "refused"));
        }
        return app;
    }

    /**
     * AES/CBC/PKCS5 with the session key and IV md5hex(appKey + ":" + sessionKey)[8..24], Base64
     * on the cipher side, exactly as AesCrypto does it.
     */
    private static String aes(int mode, String text, Envelope env) throws Exception {
        byte[] iv = md5Hex(env.appKey + ":" + env.sessionKey).substring(8, 24).getBytes(StandardCharsets.US_ASCII);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(env.sessionKey.getBytes(StandardCharsets.US_ASCII), "AES"),
                new IvParameterSpec(iv));
        if (mode == Cipher.ENCRYPT_MODE) {
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        }
        return new String(cipher.doFinal(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
    }

    private void keepReport(String text) throws Refusal {
        try {
            Object value = new JSONTokener(text).nextValue();
            if (!(value instanceof JSONObject) && !(value instanceof JSONArray)) {
                throw new Refusal(BAD_REQUEST, "report must be a JSON object or array");
            }
        } catch (JSONException e) {
            throw new Refusal(BAD_REQUEST, "report is not JSON");
        }
        synchronized (reports) {
            reports.add(text);
        }
    }

    private JSONObject sendSmsCode(JSONObject in) throws Refusal, JSONException {
        JSONObject app = knownApp(in.optString("appKey", null));
        String phone = phoneOf(in);
        JSONObject config = app.optJSONObject("config");
        JSONObject sms = config == null ? null : config.optJSONObject("sms");
        if (sms == null) {
            throw new Refusal(NOT_ENTITLED, "app has no SMS service");
        }
        if (!matches(in.optString("tempId", ""), sms.optString("temp_id", ""))) {
            throw new Refusal(NOT_ENTITLED, "tempId not registered for this app");
        }
        if (!matches(in.optString("signId", ""), sms.optString("sign_id", ""))) {
            throw new Refusal(NOT_ENTITLED, "signId not registered for this app");
        }
        long now = System.currentTimeMillis();
        SmsCode issued = new SmsCode();
        synchronized (smsCodes) {
            SmsCode last = smsCodes.get(phone);
            if (last != null && now - last.sentAt < smsIntervalMs) {
                Refusal r = new Refusal(SMS_TOO_EARLY, "code asked too early", 429);
                r.retryAfterMs = smsIntervalMs - (now - last.sentAt);
                throw r;
            }
            issued.code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
            issued.codeId = UUID.randomUUID().toString().replace("-", "");
            issued.sentAt = now;
            issued.expiresAt = now + smsCodeTtlMs;
            smsCodes.put(phone, issued);
        }
        return answer(OK, "msg", "sent").put("codeId", issued.codeId);
    }

    private JSONObject checkSmsCode(JSONObject in) throws Refusal, JSONException {
        knownApp(in.optString("appKey", null));
        String phone = phoneOf(in);
        String code = in.optString("code", "");
        if (code.isEmpty()) {
            throw new Refusal(BAD_REQUEST, "code missing");
        }
        String codeId = in.optString("codeId", "");
        synchronized (smsCodes) {
            SmsCode issued = smsCodes.get(phone);
            if (issued == null || issued.used || System.currentTimeMillis() > issued.expiresAt) {
                throw new Refusal(SMS_NO_CODE, "no valid code for this phone");
            }
            if (!issued.code.equals(code) || (!codeId.isEmpty() && !issued.codeId.equals(codeId))) {
                throw new Refusal(SMS_WRONG_CODE, "wrong code");
            }
            issued.used = true;
        }
        return answer(OK, "msg", "verified").put("phone", phone);
    }

    /** An empty requested value takes the app's own; otherwise it must equal it (if the app has one). */
    private static boolean matches(String requested, String registered) {
        return requested.isEmpty() || registered.isEmpty() || requested.equals(registered);
    }

    private static String phoneOf(JSONObject in) throws Refusal {
        String phone = in.optString("phone", "");
        if (!phone.matches("\\+?[0-9]{5,20}")) {
            throw new Refusal(BAD_REQUEST, "phone missing or malformed");
        }
        return phone;
    }

    private static JSONObject plainJson(String text) throws Refusal {
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            throw new Refusal(BAD_REQUEST, "body is not a JSON object");
        }
    }

    private static JSONObject answer(int code, String key, String text) {
        JSONObject out = new JSONObject();
        try {
            out.put("code", code);
            out.put(key, text);
        } catch (JSONException ignored) {
            // Only a non-finite number or a null key throw, neither happens here.
        }
        return out;
    }

    static void send(HttpExchange exchange, int status, JSONObject body) throws IOException {
        byte[] bytes = body == null ? new byte[0] : body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream os = exchange.getResponseBody();
        os.write(bytes);
        os.close();
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static String md5Hex(String s) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder();
        for (byte b : d) {
            sb.append(String.format(Locale.ROOT, "%02x", b & 0xff));
        }
        return sb.toString();
    }
}
