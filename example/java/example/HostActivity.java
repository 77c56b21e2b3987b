/*
 * Drives the verification facade through one fixed chain of asynchronous calls, each started from
 * the callback of the one before: init, then verify, then preLogin, then login, then requestLogin
 * for an SMS code. Only init gates the chain, going on only with code 8000; every later step runs
 * whatever code the step before returned. Every callback goes through show, which appends a line
 * to the results view on the UI thread and prints the same line to standard output with the prefix
 * "EXAMPLE ".
 */
package example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import org.json.JSONObject;

import cn.jiguang.verifysdk.api.PreLoginListener;
import cn.jiguang.verifysdk.api.RequestCallback;
import cn.jiguang.verifysdk.api.VerifyListener;
import cn.jiguang.verifysdk.facade.VerifyFacade;

/**
 * A host app's screen: init, then the number-verification token and the pre-login, then the
 * one-tap login page; the SMS code is asked by askSmsCode. Each result is shown in a line of text.
 */
public class HostActivity extends Activity {
    /**
     * Fixed number that askSmsCode hands to requestLogin, with the two arguments after it passed
     * as null.
     */
    public static final String SMS_PHONE = "13900001111";
    /**
     * Package-private so a test in the same package can read it; ExampleRun polls its text for
     * "getSmsCode" to know the chain reached its end.
     */
    TextView results;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        results = new TextView(this);
        setContentView(results);
        VerifyFacade.init(this, new RequestCallback<String>() {
            @Override
            public void onResult(int code, String msg) {
                show("init", code, msg);
                // Any other init code ends the chain here, so no later call is made and no
                // "getSmsCode" line ever appears.
                if (code == 8000) {
                    getTokenThenPreLogin();
                }
            }
        });
    }

    private void getTokenThenPreLogin() {
        VerifyFacade.verify(this, new VerifyListener() {
            @Override
            public void onResult(int code, String token, String operator, JSONObject extra) {
                show("getToken", code, operator + " " + token);
                VerifyFacade.preLogin(HostActivity.this, 5000, new PreLoginListener() {
                    @Override
                    public void onResult(int code, String msg, JSONObject extra) {
                        show("preLogin", code, msg + " " + extra);
                        // loginAuth runs even when preLogin reported a failure code.
                        loginAuth();
                    }
                });
            }
        });
    }

    private void loginAuth() {
        VerifyFacade.login(this, new VerifyListener() {
            @Override
            public void onResult(int code, String token, String operator, JSONObject extra) {
                show("loginAuth", code, operator + " " + token);
                askSmsCode();
            }
        });
    }

    void askSmsCode() {
        VerifyFacade.requestLogin(this, SMS_PHONE, null, null, new RequestCallback<String>() {
            @Override
            public void onResult(int code, String codeId) {
                show("getSmsCode", code, codeId);
            }
        });
    }

    private void show(final String call, final int code, final String detail) {
        // Posting keeps TextView writes on the UI thread, whichever thread the SDK calls back on.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String line = call + ": " + code + " " + detail;
                results.append(line + "\n");
                System.out.println("EXAMPLE " + line);
            }
        });
    }
}
