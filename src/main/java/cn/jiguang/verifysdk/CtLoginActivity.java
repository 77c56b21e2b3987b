/*
 * Login screen whose behavior comes from a new CtLoginActivityDelegate that BaseActivity requests
 * in onCreate.
 */
package cn.jiguang.verifysdk;

import cn.jiguang.verifysdk.activity.BaseActivity;
import cn.jiguang.verifysdk.activity.CtLoginActivityDelegate;
import cn.jiguang.verifysdk.activity.LoginActivityDelegate;

public class CtLoginActivity extends BaseActivity {
	@Override
	public LoginActivityDelegate getLoginActivity() {
		return new CtLoginActivityDelegate();
	}
}
