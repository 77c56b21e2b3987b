package cn.jiguang.verifysdk;

import cn.jiguang.verifysdk.api.RequestCallback;

public interface LoginTokenRequester {

    /**
     * The callback hears 0 once the page has been torn down.
     */
    void dismissPage(boolean needCloseAnim, RequestCallback<String> callback);

}
