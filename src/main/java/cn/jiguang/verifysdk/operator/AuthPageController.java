package cn.jiguang.verifysdk.operator;

import cn.jiguang.verifysdk.LoginTokenRequester;
import cn.jiguang.verifysdk.api.RequestCallback;

/**
 * 运营商授权操作接口
 */
public interface AuthPageController {

	/**
	 * Actions the auth page drives on a channel helper. AuthHelperManager.getChannelByName returns
	 * implementations of this interface.
	 */
	void setPageTheme(int theme);

	void requestToken(boolean nefTokenFlag, RequestCallback<String> callback);

	void setAuthListener(LoginTokenRequester helper);

	void showLoading();

	void hideLoading();

	void onPageShown();

	void onPageClosed();

	void dismissAuthPage();

}
