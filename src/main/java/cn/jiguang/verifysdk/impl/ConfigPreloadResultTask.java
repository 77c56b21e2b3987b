/*
 * Carries a preload result onto the main looper, where run hands the stored code and success flag
 * to the parent task's callback.
 */
package cn.jiguang.verifysdk.impl;

class ConfigPreloadResultTask implements Runnable {

    final ConfigPreloadTask parent;
    final int code;
    final boolean success;

    ConfigPreloadResultTask(ConfigPreloadTask parent, int code, boolean success) {
        this.parent = parent;
        this.code = code;
        this.success = success;
    }

    @Override
    public void run() {
        parent.callback.onResult(code, success);
    }
}
