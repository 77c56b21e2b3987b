package cn.jiguang.verifysdk.api;

import android.app.Activity;
import android.content.Context;

import java.util.List;

/**
 * Told of the SMS login page's actions and failures (code and message, e.g. 3000 code sent,
 * 2019 privacy unchecked); callback.login() retries the held-back action where there is one.
 */
public interface SmsClickActionListener {
    void onClicked(int code, String msg, Context context, Activity activity, boolean privacyChecked,
                   List<PrivacyBean> privacyBeanList, JVerifyLoginBtClickCallback callback);
}
