/*
 * Completes a CM login without an auth page, with the pre-login result cached for the current
 * operator acting as a gate. With a valid entry, it passes the credentials to the channel and
 * registers a callback; that callback copies the channel's token and operator into the session and
 * completes it with the channel's code. Without a valid entry, it completes at once with 6006 for
 * an expired entry or 6005 for none.
 */
package cn.jiguang.verifysdk.noui;

import android.os.Bundle;

import cn.jiguang.verifysdk.helper.channel.ChannelCallback;
import cn.jiguang.verifysdk.helper.channel.ChannelHelper;
import cn.jiguang.verifysdk.impl.AuthImpl;
import cn.jiguang.verifysdk.model.LoginSession;
import cn.jiguang.verifysdk.model.PreLoginResult;
import cn.jiguang.verifysdk.util.Logger;
import cn.jiguang.verifysdk.util.OperatorUtils;

public class CmNoUiAuthHelper extends NoUiAuthHelper {

  @Override
  public void loginAuth(String appId, String appSecret, final LoginSession session) {
    Logger.info("NoUICmAuthHelper", "start cm loginAuth");

    String operatorKey = OperatorUtils.getOperatorKey(appContext);
    PreLoginResult result = cache.get(operatorKey);

    // The cached entry serves only as a validity gate and the source of tokenTimeout; its token is
    // not used.
    if (null != result && cache.isValid(result)) {
      if (session.done) {
        session.setStatus(2005);
        return;
      }

      if (!AuthImpl.getInstance().checkPrecondition(appContext, false)) {
        session.complete(2016);
        return;
      }

      session.sessionInfo.channel = "CM";
      session.operator = "CM";
      session.sessionInfo.reset();
      session.tokenTimeout = result.tokenTimeout;

      // The login outcome reaches the session only through the callback set next.
      channel.requestLogin(appId, appSecret, (int) session.timeout, null);
      channel.setCallback(new ChannelCallback() {
        @Override
        public void onResult(String channel, String resultData, int what, String operator, int code, String message, String token, String errorMsg, String errorDesc, Bundle msg) {
          try {
            session.setStatus(2005);
            Logger.info("NoUICmAuthHelper", "cm loginAuth get result channel=" + channel + " ,what=" + what + " ,resultMsg=" + message);
            if (session.done) {
              Logger.warn("NoUICmAuthHelper", "alreadyDone sendMsg，cm loginAuth get result channel=" + channel + " ,what=" + what + " ,resultMsg=" + message);
              return;
            }

            session.sessionInfo.channel = channel;
            PreLoginResult cmResult = new PreLoginResult("CM");
            cmResult.channel = channel;
            session.sessionInfo.results.add(cmResult);

            // Stays empty when the channel sends no Bundle.
            String authType = "";
            if (null != msg) {
              authType = msg.getString("cm_authtype", "");
            }
            cmResult.setResult(code, token, operator, message, authType);

            // 6003 and 2017 put a fixed text or the message into token, and 6006 clears both
            // caches through onComplete; other codes leave token as it was.
            if (6000 == what) {
              session.token = cmResult.token;
              session.operator = cmResult.operator;
            } else {
              session.operator = cmResult.operator;
              if (6003 == what) {
                session.token = "UI 资源加载异常";
              } else if (2017 == what) {
                session.token = cmResult.message;
              } else if (6006 == what) {
                onComplete();
              }
            }
            session.complete(what);
          } catch (Throwable e) {
            Logger.error("NoUICmAuthHelper", "cmcc loginAuth e:" + e);
            session.complete(6001);
          }
        }
      });

    } else {
      if (null != result) {
        session.complete(6006);
      } else {
        // With no cached entry at all, the channel's cache is also cleared before completing with
        // 6005.
        channel.invoke(ChannelHelper.CLEAR_CACHE, null);
        session.complete(6005);
      }
    }

  }
}
