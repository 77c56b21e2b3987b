/*
 * Runs the SMS send and check as one-shot Runnable actions. A caller builds an action and calls
 * start. run then builds the JSON body, post adds the app key and sends it to the API host, and
 * the answer's code field picks what the callback gets. The send stores the returned code id in
 * CacheStore under the phone, and the check reads it back, so a check carries a code id only after
 * a successful send for that phone. Callbacks fire on the worker thread, not the main thread.
 */
package cn.jiguang.verifysdk.sms;

import android.content.Context;

import org.json.JSONObject;

import cn.jiguang.verifysdk.config.ConfigUrls;
import cn.jiguang.verifysdk.device.CacheStore;
import cn.jiguang.verifysdk.sms.callback.LoginCallback;
import cn.jiguang.verifysdk.util.AndroidUtils;
import cn.jiguang.verifysdk.util.HttpRequest;
import cn.jiguang.verifysdk.util.HttpResponse;
import cn.jiguang.verifysdk.util.HttpUtils;
import cn.jiguang.verifysdk.util.Logger;

/**
 * The two SMS calls to the backend, each on its own thread: ask for a code to be sent to a phone
 * (3000 with the code's id, else 3005), and check the code the user typed (4000 with the phone,
 * else 4001). The send's code id is kept per phone in CacheStore and goes with the check.
 */
public class SmsTasks {

    private abstract static class SmsAction implements Runnable {
        final Context context;
        final String phone;
        final LoginCallback callback;

        SmsAction(Context context, String phone, LoginCallback callback) {
            this.context = context;
            this.phone = phone;
            this.callback = callback;
        }

        /**
         * Each call starts a fresh thread, so calling start twice sends the request twice.
         */
        public void start() {
            new Thread(this, "SmsTasks").start();
        }

        /**
         * Posts the body as JSON; an unreachable backend or an unreadable answer gives null.
         */
        JSONObject post(String path, JSONObject body) {
            try {
                // The app key is written into the caller's body object, replacing any appKey
                // already there.
                body.put("appKey", AndroidUtils.getJCoreString(context));
                HttpRequest request = new HttpRequest(ConfigUrls.getApiHost() + path);
                request.addHeader("Content-Type", "application/json");
                HttpResponse response = HttpUtils.httpPost(request, body.toString(), null);
                return new JSONObject(response.getResponseBody());
            } catch (Throwable e) {
                Logger.warn("SmsTasks", path + " failed:" + e);
                return null;
            }
        }
    }

    public static class SmsCodeAction extends SmsAction {
        private final String templateId;
        private final String signId;

        public SmsCodeAction(Context context, String phone, String templateId, String signId, int seq, int retry,
                             LoginCallback callback) {
            super(context, phone, callback);
            this.templateId = templateId;
            this.signId = signId;
        }

        @Override
        public void run() {
            JSONObject body = new JSONObject();
            try {
                // putOpt leaves tempId or signId out when null; a JSON error here is swallowed and
                // the post goes on with what was set.
                body.put("phone", phone).putOpt("tempId", templateId).putOpt("signId", signId);
            } catch (Throwable ignored) {
            }
            JSONObject answer = post("/v1/sms/code", body);
            // A missing code reads as -1, so only an explicit 0 counts as success. Example:
            // {"code":0,"codeId":"x"} stores x and reports 3000, while {"code":5,"msg":"m"}
            // reports 3005 with m.
            if (answer != null && answer.optInt("code", -1) == 0) {
                String codeId = answer.optString("codeId");
                // This replaces any earlier id for the phone, so the next check sends the latest
                // one.
                CacheStore.getInstance().putString(phone, codeId);
                callback.onResult(3000, codeId, phone);
            } else {
                callback.onResult(3005, answer == null ? "network error" : answer.optString("msg"));
            }
        }
    }

    public static class SmsCheckAction extends SmsAction {
        private final String code;

        public SmsCheckAction(Context context, String phone, String code, LoginCallback callback) {
            super(context, phone, callback);
            this.code = code;
        }

        @Override
        public void run() {
            JSONObject body = new JSONObject();
            try {
                // When CacheStore gives null, putOpt drops codeId and the check goes out without
                // it.
                body.put("phone", phone).put("code", code).putOpt("codeId", CacheStore.getInstance().getString(phone));
            } catch (Throwable ignored) {
            }
            JSONObject answer = post("/v1/sms/check", body);
            if (answer != null && answer.optInt("code", -1) == 0) {
                // The phone reported comes from the answer, not the request; optString gives "" if
                // it is absent.
                callback.onResult(4000, answer.optString("msg"), answer.optString("phone"));
            } else {
                callback.onResult(4001, answer == null ? "network error" : answer.optString("msg"));
            }
        }
    }
}
