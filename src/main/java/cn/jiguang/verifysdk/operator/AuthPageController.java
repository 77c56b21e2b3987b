/*
 * Common contract that the carrier helpers and the SMS path implement, so callers can drive the
 * auth page, token request and listener lifecycle through one type.
 */
package cn.jiguang.verifysdk.operator;

import cn.jiguang.verifysdk.LoginTokenRequester;
import cn.jiguang.verifysdk.api.RequestCallback;

/**
 * 运营商授权操作接口
 */
public interface AuthPageController {

	void notifyResult(int code);

	void requestToken(boolean needCloseAnim, RequestCallback<String> callback);

	void setAuthListener(LoginTokenRequester helper);

	void clearAuthListener();

	void onPageShown();

	void clearPreLoginCache();

	void onPageClosed();

	void onLoginClick();

}
