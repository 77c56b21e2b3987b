package cn.jiguang.verifysdk;

import cn.jiguang.verifysdk.activity.BaseActivity;
import cn.jiguang.verifysdk.activity.LoginActivityDelegate;
import cn.jiguang.verifysdk.activity.SmsLoginActivityImpl;

/**
 * The SMS login page; each instance gets a fresh SmsLoginActivityImpl that handles its lifecycle.
 */
public class SmsLoginActivity extends BaseActivity {
	@Override
	public LoginActivityDelegate getLoginActivity() {
		return new SmsLoginActivityImpl();
	}
}
