/*
 * Holds the state of one verification request as it moves through a Handler-driven flow. Messages
 * from sendMessage and sendDelayedMessage carry the call itself as obj, so the handler can reach
 * it and removeMessages can target it. Both stop posting once finish sets done, until reset clears
 * it. Each report method finishes the current TokenReport, sends it and replaces it with a fresh
 * one, so later attempts are timed separately. notifyResult hands the final code to whichever
 * listeners are set.
 */
package cn.jiguang.verifysdk.config;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import cn.jiguang.verifysdk.api.SmsListener;
import cn.jiguang.verifysdk.api.VerifyListener;
import cn.jiguang.verifysdk.report.AuthPageShowReport;
import cn.jiguang.verifysdk.util.Logger;
import cn.jiguang.verifysdk.util.StringUtils;

public class VerifyCall {
    public Context appContext;
    public String requestId;
    public String gwAuth;
    public boolean configFetched = false;
    public boolean done = false;
    public long timestamp;
    public TokenReport session;
    public Configs config;
    public RequestType requestType;
    public long timeoutMs;
    public boolean autoCheck = true;
    public int authState = 0;
    public String configSource = "";
    public int resultArg = 0;
    public String operator;
    public String appId;
    public String firstOperator;
    public String firstAppId;
    public String message;
    public int attemptCount = 0;
    public boolean preloginCacheHit = false;
    /**
     * Taken from elapsedRealtime at construction; TokenReport.fillInfo measures trigger_lasts from
     * it.
     */
    public final long createdTime;
    public String phone = null;
    private final Handler handler;
    private SmsListener smsListener;
    private VerifyListener verifyListener;
    /**
     * Makes setAuthState send AuthPageShowReport at most once per call.
     */
    private boolean loginStarted = false; // 本次登录是否已记录上报

    /**
     * A null context leaves appContext null. Otherwise the application context is kept, so the
     * call does not hold an Activity.
     */
    public VerifyCall(Context context, Handler handler, RequestType requestType, long timestamp, long timeoutMs) {
        if (context != null) {
            this.appContext = context.getApplicationContext();
        }

        this.handler = handler;
        this.requestType = requestType;
        this.timeoutMs = timeoutMs;
        this.timestamp = timestamp;
        this.createdTime = SystemClock.elapsedRealtime();
    }

    public void setVerifyListener(VerifyListener verifyListener) {
        this.verifyListener = verifyListener;
    }

    public void setSmsListener(SmsListener smsListener) {
        this.smsListener = smsListener;
    }

    /**
     * session must be set, because the log line reads it unconditionally.
     */
    public void notifyResult(int code) {
        Logger.debug("VerifyCall", "VerifyCall VerifyCall code=" + code + " msg=" + this.message +
                " detail=" + this.session.getTokenMessages() + " operatorReturn=" + this.session.toSimpleJson() +
                " phone:" + this.phone);

        VerifyListener verifyListener = this.verifyListener; // 免密验证的监听器
        if (verifyListener != null) {
            // For 2001 and 6001 the token details are appended: message "fail" with details "x"
            // gives "fail:x".
            if (code == 2001 || code == 6001) {
                String tip = this.message + ":" + this.session.getTokenMessages();
                verifyListener.onResult(code, tip, this.operator, this.session.toSimpleJson());
            } else {
                verifyListener.onResult(code, this.message, this.operator, this.session.toSimpleJson());
            }
        }

        SmsListener smsListener = this.smsListener; // 验证码验证的监听器
        if (smsListener != null) {
            // Same joining for 4001 and 3001. The SMS listener receives the phone number instead
            // of the operator JSON.
            if (code == 4001 || code == 3001) {
                String tip = this.message + ":" + this.session.getTokenMessages();
                smsListener.onResult(code, tip, phone);
            } else {
                smsListener.onResult(code, message, phone);
            }
        }
    }

    public void reset() {
        this.done = false;
    }

    public void finish() {
        this.done = true;
    }

    /**
     * Setting obj to this lets removeMessages(what, this) cancel only this call's messages.
     */
    public void sendDelayedMessage(int what, long delay) {
        if (!this.done) {
            Message message = Message.obtain();
            message.what = what;
            message.obj = this;
            this.handler.sendMessageDelayed(message, delay);
        } else {
            // Once done, the message is dropped and only logged with the session's report JSON.
            Logger.warn("VerifyCall", "alreadyDone sendMsgDelayed， what=" + what + " token=" + this.session.buildReportJson());
        }
    }

    public void removeMessages(int what) {
        if (this.handler != null) {
            this.handler.removeMessages(what, this);
        }
    }

    public void sendMessage(int what) {
        if (!this.done) {
            Message message = Message.obtain();
            message.what = what;
            message.obj = this;
            // Only immediate messages carry resultArg in arg1; delayed ones leave it 0.
            message.arg1 = this.resultArg;
            this.handler.sendMessage(message);
        } else {
            Logger.warn("VerifyCall", "alreadyDone sendMsg， what=" + what + " token=" + this.session.buildReportJson());
        }
    }

    public void reportGetTokenResult() {
        // Skips when there is no session or its timestamp is not positive.
        if (this.session != null && this.session.getTimestamp() > 0) {
            String tid = "";
            // 2000 is the success code. Success turns the message into the transaction id; any
            // other code stores the message as errorMessage.
            if (this.session.code != 2000) {
                this.session.errorMessage = this.message;
            } else {
                tid = StringUtils.toTransactionId(this.message);
            }
            // The timer is stopped before fillInfo and report, so the duration and the config wait
            // are fixed in the sent data.
            this.session.stopTimer();
            this.session.transactionId = tid;
            this.session.fillInfo(this.appContext, this);
            this.session.report(this.appContext);
            // A fresh session for the next attempt carries the current authState and uses
            // timeoutMs as its config time.
            this.session = new TokenReport(this.requestType, this.authState, this.timestamp, this.timeoutMs);
        }
    }

    public void reportLoginAuthResult() {
        if (this.session != null && this.session.getTimestamp() > 0) {
            String tid = "";
            // 6000 is the login success code; otherwise the same steps as reportGetTokenResult
            // apply.
            if (this.session.code != 6000) {
                this.session.errorMessage = this.message;
            } else {
                tid = StringUtils.toTransactionId(this.message);
            }
            this.session.stopTimer();
            this.session.transactionId = tid;
            this.session.fillInfo(this.appContext, this);
            this.session.report(this.appContext);

            this.session = new TokenReport(this.requestType, this.authState, this.timestamp, this.timeoutMs);
        }
    }

    public void reportPreLoginResult() {
        if (this.session != null && this.session.getTimestamp() > 0) {
            // 7000 is the success code. No transaction id is set here, so the session keeps its
            // default "" for tid.
            if (this.session.code != 7000) {
                this.session.errorMessage = this.message;
            }
            this.session.stopTimer();
            this.session.fillInfo(this.appContext, this);
            this.session.report(this.appContext);

            this.session = new TokenReport(this.requestType, this.authState, this.timestamp, this.timeoutMs);
        }
    }

    public void reportSmsAuthResult() {
        if (this.session != null && this.session.getTimestamp() > 0) {
            // 3000 is the SMS success code. transactionId is not set, and SmsAuth has no report
            // type.
            if (this.session.code != 3000) {
                this.session.errorMessage = this.message;
            }
            this.session.stopTimer();
            this.session.fillInfo(this.appContext, this);
            this.session.report(this.appContext);

            this.session = new TokenReport(this.requestType, this.authState, this.timestamp, this.timeoutMs);
        }
    }

    public void setAuthState(int authState) {
        this.authState = authState;
        // Mirrors the state onto the current session, so auth_start in LoginAuth reports matches
        // it.
        if (this.session != null) {
            this.session.setAuthStart(authState);
        }

        // 请求类型为登录认证  且  状态码为1（只触发一次）
        if (this.requestType == RequestType.LoginAuth && authState == 1 && !this.loginStarted) {
            this.loginStarted = true; // 只触发一次
            // The show report is stamped in whole seconds since the epoch.
            AuthPageShowReport report = new AuthPageShowReport(System.currentTimeMillis() / 1000);
            report.fillParams(this.appContext, this);
            report.report(this.appContext);
        }
    }

    /**
     * The first non-empty pair is kept: ("", "") does not lock it, then ("A","d1") and later
     * ("B","d2") leave firstOperator A and firstAppId d1.
     */
    public void setResult(String operator, String appId) {
        this.operator = operator;
        this.appId = appId;
        if ((this.firstOperator == null || this.firstOperator.length() == 0)
                && (this.firstAppId == null || this.firstAppId.length() == 0)) {
            this.firstOperator = operator;
            this.firstAppId = appId;
        }
    }

    public void incrementAttemptCount() {
        ++this.attemptCount;
    }

    /**
     * SmsAuth has no report type in TokenReport.getReportType and no switch in isEnabled.
     */
    public enum RequestType {
        GetToken,
        PreLogin,
        LoginAuth,
        SmsAuth,
    }
}
