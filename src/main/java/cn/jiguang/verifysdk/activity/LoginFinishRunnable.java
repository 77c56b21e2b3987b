/*
 * UI-thread finish step after a login result. It clears the loading view, re-enables login, sets
 * state 2, resets the shared login flags, and closes the activity when autoFinish is set.
 */
package cn.jiguang.verifysdk.activity;

class LoginFinishRunnable implements Runnable {
    final LoginDelayRunnable runnable;

    LoginFinishRunnable(LoginDelayRunnable runnable) {
        this.runnable = runnable;
    }
    @Override
    public void run() {
        runnable.callback.owner.loginUIHelper.dismissLoading();
        runnable.callback.owner.loginUIHelper.setLoginEnabled(true);
        runnable.callback.owner.setState(2);
        runnable.callback.owner.resetState();
        if (runnable.callback.owner.autoFinish) {
            runnable.callback.owner.activity.finish();
        }
    }
}
