/*
 * Completes a CT login straight from the token saved at pre-login, with no further channel call.
 * loginAuth checks that the operator's cached result is still valid and records the matching
 * channel config's appId as cacheToken. preLoginAuth then copies token, channel, expiry and
 * operator into the session and completes with 6000, or with 6006 when the token is empty.
 */
package cn.jiguang.verifysdk.noui;

import android.content.Context;
import android.text.TextUtils;

import cn.jiguang.verifysdk.helper.CtAuthHelper;
import cn.jiguang.verifysdk.model.ConfigInfo;
import cn.jiguang.verifysdk.model.LoginSession;
import cn.jiguang.verifysdk.model.PreLoginResult;
import cn.jiguang.verifysdk.util.Logger;
import cn.jiguang.verifysdk.util.OperatorUtils;

public class CtNoUiAuthHelper extends CtAuthHelper {

  @Override
  public void loginAuth(Context context, LoginSession session) {
    Logger.debug("NoUICtAuthHelper", "CT start loginAuth");
    String operatorKey = OperatorUtils.getOperatorKey(context);
    PreLoginResult result = cache.get(operatorKey);
    if (null != result && cache.isValid(result)) {
      session.setStatus(2005);

      if (session.done) {
        return;
      }

      ConfigInfo.ChannelConfig cc = session.config.channelConfigs.getChannelConfig(result.channel, true);
      if (cc != null)
        session.cacheToken = cc.appId;

      preLoginAuth(session);
    } else {
      // An expired entry gives 6006 and a missing entry gives 6005.
      if (null != result) {
        session.complete(6006);
      } else {
        session.complete(6005);
      }
    }

  }

  @Override
  public void onChannelSelected(String channelName) {
  }

  /**
   * Reads the cache again, this time with the operator key from the application context.
   */
  private void preLoginAuth(final LoginSession session) {
    try {
      String operatorKey = OperatorUtils.getOperatorKey(appContext);
      if (null != session) {
        if (session.done) {
          Logger.warn("NoUICtAuthHelper", "alreadyDone sendMsg，ct loginAuth");
          return;
        }
        session.sessionInfo.reset();
        PreLoginResult result = cache.get(operatorKey);

        if (null != result && !TextUtils.isEmpty(result.token)) {
          session.sessionInfo.results.add(result);
          session.token = result.token;
          session.sessionInfo.channel = result.channel;
          session.expireTime = result.expireTime;
          session.operator = result.operator;
          session.tokenTimeout = result.tokenTimeout;
          session.complete(6000);
        } else {
          Logger.error("NoUICtAuthHelper", "ct login e . prelogin result invalid . " + result);
          session.complete(6006);
        }
      } else {
        Logger.verbose("NoUICtAuthHelper", "ct login . verifyCall is null . give up to login");
      }
      // Runs after either outcome, and also when session is null, so a cached token serves one
      // login only.
      cache.clear();
    } catch (Throwable e) {
      // An exception before the clear completes the session with 6001 and leaves the cache as it
      // was.
      Logger.error("NoUICtAuthHelper", "ct login e: " + e);
      if (null != session) {
        session.complete(6001);
      }
    }
  }

}
