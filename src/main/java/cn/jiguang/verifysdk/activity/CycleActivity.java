/*
 * Base class of empty lifecycle hooks that receive the hosting Activity as a parameter, so
 * subclasses override only the events they handle. Hooks whose event has a default behaviour take
 * a DefaultCallBack; the base versions run it and return its result, or return null or false when
 * it is null.
 */
package cn.jiguang.verifysdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;

public abstract class CycleActivity {

    /**
     * callBack returns Object, so each caller casts the result to the type it expects; a result of
     * another type throws ClassCastException.
     */
    public abstract interface DefaultCallBack {
        public Object callBack();
    }

    public void onCreate(Activity ac, Bundle savedInstanceState) {}

    public void onNewIntent(Activity ac, Intent intent) {}

    public void onStart(Activity ac, Intent intent) {}

    public void onRestart(Activity ac) {}

    public void onResume(Activity ac) {}

    public void onPause(Activity ac) {}

    public void onStop(Activity ac) {}

    public void onDestroy(Activity ac) {}

    /**
     * The null check lives in the private helper, so a null callback does nothing.
     */
    public void onBackPressed(Activity ac, CycleActivity.DefaultCallBack callback) {
        callBack(callback);
    }

    public Resources getResources(Activity ac, DefaultCallBack callBack) {
        if (null != callBack) {
            return (Resources) callBack.callBack();
        }
        return null;
    }

    public boolean onCreateOptionsMenu(Activity ac, Menu menu, DefaultCallBack callBack) {
        if (null != callBack) {
            // The cast unboxes a Boolean, so a null result throws NullPointerException.
            return (boolean) callBack.callBack();
        }
        return false;
    }

    public boolean onKeyDown(Activity ac, int keyCode, KeyEvent event, DefaultCallBack callBack) {
        if (null != callBack) {
            return (boolean) callBack.callBack();
        }
        return false;
    }

    public void onConfigurationChanged(Activity ac, Configuration newConfig, DefaultCallBack callBack) {
        if (null != callBack) {
            // Any result is discarded because this hook returns nothing.
            callBack.callBack();
        }
    }

    private void callBack(CycleActivity.DefaultCallBack callback) {
        if (null != callback)
            callback.callBack();
    }

}
