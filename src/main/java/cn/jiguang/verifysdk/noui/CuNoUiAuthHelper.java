/*
 * Performs a CU login without an auth page after a valid pre-login. loginAuth takes the cached
 * result for the current operator, resolves appId, appSecret and channel name from the server
 * channel config or from the registered channelMap entry, and hands them to requestCuLogin.
 * requestCuLogin resets the session info and passes the credentials to the ChannelHelper found in
 * channelMap. It then registers a callback that fills token, channel and operator and completes
 * the session with the channel's code.
 */
package cn.jiguang.verifysdk.noui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jiguang.verifysdk.helper.CuAuthHelper;
import cn.jiguang.verifysdk.helper.channel.ChannelCallback;
import cn.jiguang.verifysdk.helper.channel.ChannelHelper;
import cn.jiguang.verifysdk.model.ConfigInfo;
import cn.jiguang.verifysdk.model.LoginSession;
import cn.jiguang.verifysdk.model.PreLoginResult;
import cn.jiguang.verifysdk.util.Logger;
import cn.jiguang.verifysdk.util.OperatorUtils;

public class CuNoUiAuthHelper extends CuAuthHelper {


  public CuNoUiAuthHelper(Context context) {
    super(context);
  }

  @Override
  public void loginAuth(final LoginSession session) {
    Logger.debug("NoUICuAuthHelper", "start cu loginAuth");

    String operatorKey = OperatorUtils.getOperatorKey(appContext);

    PreLoginResult result = cache.get(operatorKey);

    if (null != result && cache.isValid(result)) {
      // When the session is already done, the cache is cleared and only the status is updated.
      if (session.done) {
        cache.clear();
        session.setStatus(2005);
        return;
      }
      session.tokenTimeout = result.tokenTimeout;

      String appId = null, appSecret = null;
      String channelName = result.channel;
      ConfigInfo.ChannelConfig cc = session.config.channelConfigs.findChannelConfig(channelName, true);

      // prefer the server config, fall back to the locally registered channel
      if (cc != null) {
        appId = cc.appId;
        appSecret = cc.appSecret;
        // Here the config's appKey becomes the channel name, which requestCuLogin uses as the
        // channelMap key.
        channelName = cc.appKey;
      } else {
        ChannelHelper registeredChannel = channelMap.get(channelName);
        if (registeredChannel != null) {
          appId = registeredChannel.getAppId();
          appSecret = registeredChannel.getAppSecret();
          channelName = registeredChannel.getName();
        }
      }

      // The login is abandoned when any of appId, channelName and appSecret is empty.
      if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(channelName) || TextUtils.isEmpty(appSecret)) {
        cache.clear();
        session.complete(6006);
        return;
      }

      session.cacheToken = appId;
      requestCuLogin(appId, appSecret, channelName, session);
    } else {
      // An expired entry is dropped from the cache and gives 6006; no entry gives 6005.
      if (null != result && !cache.isValid(result)) {
        cache.clear();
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
   * appKey is the channelMap key, not a credential; an unknown key completes with 6001 without
   * calling any channel.
   */
  private void requestCuLogin(String appId, String appSecret, String appKey, final LoginSession session) {
    ChannelCallback channelCallback = new ChannelCallback() {

      @Override
      public void onResult(String channel,
                           String resultData,
                           int what,
                           String operator,
                           int code,
                           String message,
                           String token,
                           String errorMsg,
                           String errorDesc,
                           Bundle msg) {
        try {
          Logger.info("NoUICuAuthHelper", "cu login channel=" + channel + " ,what=" + what + " ,resultMsg=" + message + " ,resultData=" + resultData);
          session.setStatus(2005);
          if (session.done) {
            Logger.debug("NoUICuAuthHelper", "[loginAuth] is done. when got cu resp. channel="
                    + channel + " ,what=" + what + " ,resultMsg=" + message + " ,resultData=" + resultData);
            return;
          }
          String sessionToken = null;
          PreLoginResult cuResult = new PreLoginResult("CU");
          cuResult.channel = channel;
          // The result is built with operator CU, whatever channel is reported.
          cuResult.setResult("CU", code, message, token, errorDesc);
          // Example: what 6000 on CU_CHANNEL stores the token, forces operator to CU and empties
          // the cache, while 6000 on another channel keeps the cache. For any other code, the
          // message goes into token, and 6006 also calls onComplete.
          if (6000 == what) {
            sessionToken = cuResult.token;
            operator = "CU";
            if (ChannelHelper.CU_CHANNEL.equals(channel)) {
              cache.clear();
            }
          } else {
            sessionToken = cuResult.message;
            if (6006 == what) {
              onComplete();
            }
          }
          // Every path that does not throw writes these fields and completes with the channel's
          // code.
          session.token = sessionToken;
          session.sessionInfo.channel = channel;
          session.operator = operator;
          session.sessionInfo.results.add(cuResult);
          session.complete(what);
        } catch (Throwable e) {
          Logger.error("NoUICuAuthHelper", "cucc loginAuth e: " + e);
          if (null != session) {
            session.complete(6001);
          }
        }
      }

    };

    // The reset comes before the channel lookup, so even the 6001 path starts from empty session
    // info.
    session.sessionInfo.reset();
    ChannelHelper channelHelper = channelMap.get(appKey);
    if (null != channelHelper) {
      channelHelper.requestLogin(appId, appSecret, (int) session.timeout, null);
      // Set again here to the same appId that loginAuth passed in.
      session.cacheToken = appId;
      channelHelper.setCallback(channelCallback);
    } else {
      Logger.error("NoUICuAuthHelper", "cucc loginAuth no channel: " + appKey);
      session.complete(6001);
    }
  }


}
