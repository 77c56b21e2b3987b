package com.cmic.sso.sdk.activity;

import cn.jiguang.verifysdk.activity.BaseActivity;
import cn.jiguang.verifysdk.activity.CycleActivity;
import cn.jiguang.verifysdk.k.c;

public class OAuthActivity extends BaseActivity {


    @Override
    public CycleActivity getCycleActivity() {
        // Type 3 selects this activity's lifecycle handler; LoginAuthActivity uses 2.
        return c.a().getActivity(3);
    }

}
