package cn.jiguang.verifysdk;

import cn.jiguang.verifysdk.api.RequestCallback;

public interface LoginTokenRequester {

    /**
     * The token, or the failure, comes back only through the callback.
     */
    void requestToken(boolean skipUi, RequestCallback<String> result);

}
