package cn.jiguang.verifysdk.config;

import android.view.View;

import cn.jiguang.verifysdk.api.JVerifyUIClickCallback;

/**
 * Mutable holder; inNavBar and finishFlag start false and callback starts null.
 */
public class CustomViewInfo {
    public View view;
    public boolean inNavBar = false;
    public boolean finishFlag;
    public JVerifyUIClickCallback callback;
}
