/*
 * Hosts a login page whose behavior lives in a LoginActivityDelegate that a subclass supplies
 * through getLoginActivity; onCreate calls it once and stores the result. Most lifecycle callbacks
 * run the Activity's own handling first and then forward to the delegate. The intercept methods
 * instead hand the delegate a ResultProvider that runs the default Activity behavior only if the
 * delegate calls it. Before the delegate is set, as during super.onCreate, the overrides that
 * return values fall back to plain Activity behavior. Touches outside the focused EditText also
 * hide the soft keyboard.
 */
package cn.jiguang.verifysdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 将生命周期回调转交给登录代理的基础Activity
 */
public abstract class BaseActivity extends Activity {

	/**
	 * Null until onCreate assigns it, and stays null if getLoginActivity returns null; every
	 * callback then skips the delegate.
	 */
	LoginActivityDelegate mLoginActivity;

	/**
	 * Called once from onCreate; each call may build a new delegate, so the result is cached in
	 * mLoginActivity.
	 */
	public abstract LoginActivityDelegate getLoginActivity();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before the font-scale code, so the getResources calls below already go through the
		// delegate's interceptResources.
		mLoginActivity = getLoginActivity();
		Configuration configuration = getResources().getConfiguration();//获取设置的配置信息
		// Pins the font scale to 1 and reapplies the configuration before the delegate builds its
		// UI, so text size does not follow the system font-size setting.
		configuration.fontScale = 1;//设置默认
		getResources().updateConfiguration(getResources().getConfiguration(), getResources().getDisplayMetrics());
		if (mLoginActivity != null) {
			mLoginActivity.handleCreate(this, savedInstanceState);
		}
	}

	//点击编辑框以外的区域时隐藏软键盘
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only the initial press is checked, so a drag or release never hides the keyboard; the
		// event is dispatched afterwards whether or not the keyboard was hidden.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideKeyboard(v, ev)) {
				hideKeyboard(v.getWindowToken());
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 根据EditText所在坐标和用户点击的坐标相对比，来判断是否隐藏键盘，因为当用户点击EditText时没必要隐藏
	 *
	 * @param v     编辑框
	 * @param event 事件
	 * @return 是否隐藏键盘
	 */
	private boolean isShouldHideKeyboard(View v, MotionEvent event) {
		// Only a focused EditText can trigger hiding; a null or other focused view keeps the
		// keyboard up.
		if ((v != null) && (v instanceof android.widget.EditText)) {
			int[] l = {0, 0};
			v.getLocationInWindow(l);
			int left = l[0],
					top = l[1],
					bottom = top + v.getHeight(),
					right = left + v.getWidth();
			// Touches on the edge count as outside. Example: an EditText at (100, 200) sized
			// 300x50 gives right 400 and bottom 250, so a touch at (50, 220) hides the keyboard
			// and one at (150, 220) does not.
			return event.getX() <= left || event.getX() >= right
					|| event.getY() <= top || event.getY() >= bottom;
		}
		return false;
	}

	/**
	 * 隐藏软键盘
	 *
	 * @param token 窗口令牌
	 */
	private void hideKeyboard(IBinder token) {
		// A view not attached to a window has no token, and then nothing is hidden.
		if (token != null) {
			InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}


	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (mLoginActivity != null) {
            // The delegate decides the menu result; calling provide() runs the normal Activity
            // menu creation.
            return mLoginActivity.interceptCreateOptionsMenu(this, menu, new LoginActivityDelegate.ResultProvider() {
                @Override
                public Object provide() {
                    return BaseActivity.super.onCreateOptionsMenu(menu);
                }
            });
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public Resources getResources() {
        if (mLoginActivity != null) {
            Resources result = mLoginActivity.interceptResources(this, new LoginActivityDelegate.ResultProvider() {
                @Override
                public Object provide() {
                        return BaseActivity.super.getResources();
                }
            });
            // The delegate can decline by returning null, and the activity's own resources are
            // used instead.
            if (result == null) {
                result = super.getResources();
            }
            return result;
        }
        return super.getResources();
    }

    @Override
    public void onConfigurationChanged(final Configuration configuration) {
        super.onConfigurationChanged(configuration);
        if (mLoginActivity != null) {
            mLoginActivity.interceptConfigurationChanged(this, configuration, new LoginActivityDelegate.ResultProvider() {
                @Override
                public Object provide() {
                   BaseActivity.super.onConfigurationChanged(configuration);
                    return null;
                }
            });
        }
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        if (mLoginActivity != null) {
            // The delegate's answer is reported as whether the key was handled; the default key
            // handling runs only if it calls provide().
            return mLoginActivity.interceptKeyDown(this, keyCode, event, new LoginActivityDelegate.ResultProvider() {
                @Override
                public Object provide() {
                        return BaseActivity.super.onKeyDown(keyCode, event);
                }
            });
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (mLoginActivity != null) {
            mLoginActivity.handleStart(this, getIntent());
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        if (mLoginActivity != null) {
            mLoginActivity.handleNewIntent(this, intent);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (mLoginActivity != null) {
            mLoginActivity.handleRestart(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mLoginActivity != null) {
            mLoginActivity.handleResume(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mLoginActivity != null) {
            mLoginActivity.handlePause(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mLoginActivity != null) {
            mLoginActivity.handleStop(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mLoginActivity != null) {
            mLoginActivity.handleDestroy(this);
        }
    }

    @Override
    public void onBackPressed() {
        if (mLoginActivity != null) {
            // The default back behavior, which normally finishes the activity, runs only if the
            // delegate calls provide().
            mLoginActivity.interceptBackPressed(this, new LoginActivityDelegate.ResultProvider() {
                @Override
                public Object provide() {
                        BaseActivity.super.onBackPressed();
					return null;
                }
            });
        }
    }

}
