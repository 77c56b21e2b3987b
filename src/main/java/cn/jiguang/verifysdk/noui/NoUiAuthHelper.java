/*
 * Base for carrier helpers without an auth page: ignores channel selection and leaves loginAuth
 * abstract.
 */
package cn.jiguang.verifysdk.noui;

import cn.jiguang.verifysdk.helper.AuthHelper;

public abstract class NoUiAuthHelper extends AuthHelper {

  @Override
  public void onChannelSelected(String channelName) {
  }

}
