/*
 * An activity whose only code of its own returns the lifecycle delegate that
 * VerificationImpl.getInstance() supplies for type 2.
 */
package com.cmic.sso.sdk.activity;

import cn.jiguang.verifysdk.activity.BaseActivity;
import cn.jiguang.verifysdk.activity.LoginActivityDelegate;
import cn.jiguang.verifysdk.facade.VerificationImpl;

public class LoginAuthActivity extends BaseActivity {

    @Override
    public LoginActivityDelegate getLoginActivity() {
        // Type 2 selects this activity's lifecycle handler; OAuthActivity uses 3.
        return VerificationImpl.getInstance().getActivity(2);
    }

}
