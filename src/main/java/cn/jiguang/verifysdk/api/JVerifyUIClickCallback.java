package cn.jiguang.verifysdk.api;

import android.content.Context;
import android.view.View;

/**
 * Called when the user taps a custom view that the host added to the auth page.
 */
public interface JVerifyUIClickCallback {
    void onClicked(Context context, View view);
}
