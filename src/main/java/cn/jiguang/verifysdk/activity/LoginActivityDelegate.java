/*
 * Defines the hooks BaseActivity forwards to: handle methods for lifecycle events, and intercept
 * methods that receive a ResultProvider for the default Activity behavior. Subclasses must
 * implement create, restart, pause, configuration-change and back-press handling. The other
 * lifecycle hooks default to doing nothing, and the other intercepts default to running the
 * provided default.
 */
package cn.jiguang.verifysdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;

/**
 * 登录页代理类
 */

abstract public class LoginActivityDelegate {
	/**
	 * Wraps a call to the activity's superclass method, so a delegate chooses whether and when the
	 * default runs; each intercept casts the returned Object to its own return type.
	 */
	public interface ResultProvider {
		Object provide();
	}

	/**
	 * Called after super.onCreate and the font-scale setup, so the page content is built here.
	 */
	public abstract void handleCreate(final Activity activity, final Bundle savedInstanceState);

	public void handleStart(final Activity activity, final Intent intent) {
	}

	public void handleNewIntent(final Activity activity, final Intent intent) {
	}

	public abstract void handleRestart(final Activity activity);

	public void handleResume(final Activity activity) {
	}

	public abstract void handlePause(final Activity activity);

	public void handleStop(final Activity activity) {
	}

	public void handleDestroy(final Activity activity) {
	}

	public boolean interceptCreateOptionsMenu(final Activity activity, final Menu menu,
	                                          final ResultProvider defaultCreateOptionsMenuResultProvider) {
		if (defaultCreateOptionsMenuResultProvider != null) {
			return (Boolean) defaultCreateOptionsMenuResultProvider.provide();
		}
		return false;
	}

	/**
	 * Returning null makes BaseActivity fall back to its own resources; a null provider also
	 * yields null.
	 */
	public Resources interceptResources(final Activity activity, final ResultProvider defaultGetResourcesResultProvider) {
		if (defaultGetResourcesResultProvider != null) {
			return (Resources) defaultGetResourcesResultProvider.provide();
		}
		return null;
	}

	/**
	 * Called after BaseActivity has already run super.onConfigurationChanged.
	 */
	public abstract void interceptConfigurationChanged(final Activity activity, final Configuration configuration,
	                                                   final ResultProvider defaultConfigurationChangedResultProvider);

	public boolean interceptKeyDown(final Activity activity, final int keyCode, final KeyEvent event,
	                                final ResultProvider defaultKeyDownResultProvider) {
		if (defaultKeyDownResultProvider != null) {
			return (Boolean) defaultKeyDownResultProvider.provide();
		}
		return false;
	}

	/**
	 * Implementations that never call provide() leave the back press with no effect.
	 */
	public abstract void interceptBackPressed(final Activity activity,
	                                          final ResultProvider defaultBackPressedResultProvider);
}
