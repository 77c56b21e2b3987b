/*
 * An activity whose only code of its own returns the lifecycle delegate that
 * VerificationImpl.getInstance() supplies for type 3.
 */
package com.cmic.sso.sdk.activity;

import cn.jiguang.verifysdk.activity.BaseActivity;
import cn.jiguang.verifysdk.activity.LoginActivityDelegate;
import cn.jiguang.verifysdk.facade.VerificationImpl;

public class OAuthActivity extends BaseActivity {


    @Override
    public LoginActivityDelegate getLoginActivity() {
        // Type 3 selects this activity's lifecycle handler; LoginAuthActivity uses 2.
        return VerificationImpl.getInstance().getActivity(3);
    }

}
