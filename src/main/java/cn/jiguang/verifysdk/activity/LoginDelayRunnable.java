/*
 * Runs on a worker thread after a login result arrives: it waits 300 ms, schedules the page
 * cleanup on the UI thread, and then reports 4000 to the channel controller.
 */
package cn.jiguang.verifysdk.activity;

class LoginDelayRunnable implements Runnable {
    final LoginResultCallback callback;

    LoginDelayRunnable(LoginResultCallback callback) {
        this.callback = callback;
    }
    @Override
    public void run() {
        try {
            Thread.sleep(300L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        callback.owner.activity.runOnUiThread(new LoginFinishRunnable(this));

        if (null != callback.owner.operatorListener) {
            callback.owner.operatorListener.notifyResult(4000);
        }
    }
}
