package cn.jiguang.verifysdk.data;

import android.view.View;

import cn.jiguang.verifysdk.api.JVerifyUIClickCallback;

/**
 * Mutable holder; navControl and finishFlag start false and callback starts null.
 */
public class VerifyCustomView {
    public View view;
    public boolean navControl = false;
    public boolean finishFlag;
    public JVerifyUIClickCallback callback;
}
