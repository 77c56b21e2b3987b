package cn.jiguang.verifysdk.impl;

import cn.jiguang.verifysdk.api.RequestCallback;
import cn.jiguang.verifysdk.test.TestLog;

class ConfigInitResultCallback implements RequestCallback<Boolean> {

    final ConfigInitCallback parent;

    ConfigInitResultCallback(ConfigInitCallback parent) {
        this.parent = parent;
    }

    /**
     * Reports 8000 only when local init and config are both ready. An 8005 keeps its code with a
     * timeout message, and other codes read "init failed." (an 8000 is then reported as 8004). The
     * timer records the raw code.
     */
    @Override
    public void onResult(int code, Boolean result) {
        parent.outer.configReady.set(result);
        int resultCode = code == 8000 ? 8004 : code;
        String resultMessage = "init failed.";
        if (parent.outer.localInitDone.get() && parent.outer.configReady.get()) {
            resultCode = 8000;
            resultMessage = "config init success";
            TestLog.logWtf(1001, "配置文件初始化成功");
        } else if (code == 8005) {
            resultMessage = "config init timeout";
            TestLog.logWtf(1002, "配置文件初始化失败");
        }

        parent.outer.initTimer.setCode(code);
        parent.outer.initTimer.markFinish();

        if (parent.callback != null) {
            parent.callback.onResult(resultCode, resultMessage);
        }
    }
}
