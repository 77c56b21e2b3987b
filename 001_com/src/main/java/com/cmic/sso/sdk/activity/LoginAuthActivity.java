package com.cmic.sso.sdk.activity;

import cn.jiguang.verifysdk.activity.BaseActivity;
import cn.jiguang.verifysdk.activity.CycleActivity;
import cn.jiguang.verifysdk.k.c;

public class LoginAuthActivity extends BaseActivity {

    @Override
    public CycleActivity getCycleActivity() {
        // Type 2 selects this activity's lifecycle handler; OAuthActivity uses 3.
        return c.a().getActivity(2);
    }

}
