/*
 * Singleton AuthImpl for login without an auth page: init, the page listener and the cache switch
 * do nothing, pre-login is off, and checkAuth always passes, so only checkLoginToken gates a
 * login.
 */
package cn.jiguang.verifysdk.noui;

import android.content.Context;

import cn.jiguang.verifysdk.api.AuthPageEventListener;
import cn.jiguang.verifysdk.auth.AuthParams;
import cn.jiguang.verifysdk.impl.AuthImpl;
import cn.jiguang.verifysdk.model.ConfigInfo;
import cn.jiguang.verifysdk.model.ConfigManager;
import cn.jiguang.verifysdk.model.LoginParams;
import cn.jiguang.verifysdk.model.LoginSession;

public class NoUiAuthManager extends AuthImpl {
  private static volatile NoUiAuthManager instance = null;

  private NoUiAuthManager() {
  }

  /**
   * Built lazily once; the volatile field lets the unlocked check see a fully built instance.
   */
  public static NoUiAuthManager getInstance() {
    if (instance == null) {
      synchronized (NoUiAuthManager.class) {
        if (instance == null) {
          instance = new NoUiAuthManager();
        }
      }
    }
    return instance;
  }

  @Override
  public void init(Context context) {

  }


  @Override
  protected boolean isPreLoginEnabled() {
    return false;
  }

  @Override
  public boolean checkAuth(AuthParams authParams, LoginParams loginParams) {
    return true;
  }

  /**
   * Needs a loaded config that does not block the inherited appKey, or else completes with 6005.
   * The config is attached to the session; without logintoken_info support, the session completes
   * with 4033 and a message in token.
   */
  @Override
  protected boolean checkLoginToken(LoginSession session) {
    ConfigInfo config = ConfigManager.getInstance().getConfig();
    if (null != config && !config.isBlocked(appKey)) {
      session.config = config;
      if (!session.config.isSupported("logintoken_info")) {
        session.token = "appkey is not support login";
        session.complete(4033);
        return false;
      }
      return true;
    } else {
      session.complete(6005);
      return false;
    }
  }

  @Override
  protected void setPageListener(AuthPageEventListener listener) {
    //do nothing
  }

  @Override
  protected void setCacheEnabled(boolean enable) {
    //do nothing
  }

}
