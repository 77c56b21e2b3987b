package cn.jiguang.verifysdk.api;

import android.app.Activity;
import android.content.Context;

import java.util.List;

/**
 * Called when the user taps the login button while the privacy box is unchecked; the host may
 * go on with callback.login().
 */
public interface JVerifyLoginBtClickListener {
    void onClicked(Context context, Activity activity, List<PrivacyBean> privacyBeanList, JVerifyLoginBtClickCallback callback);
}
