/*
 * Collects the channel names reported by the three carrier auth helpers into one shared static
 * set, lets a locally supplied set override it, and maps a channel name back to the controller
 * that serves it. loadChannels fills the shared set, getChannels and isChannelAvailable read the
 * override when present and the shared set otherwise, and getChannelByName ignores both sets and
 * switches only on fixed names.
 */
package cn.jiguang.verifysdk.operator;

import android.content.Context;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import cn.jiguang.verifysdk.test.TestLog;
import cn.jiguang.verifysdk.util.Logger;

/**
 * 管理运营商 AuthHelper，加载本地可用供应商并供外部获取使用
 */
public class AuthHelperManager {

    // 缓存运营商 SDK 名称
    private static Set<String> channelSet = new CopyOnWriteArraySet<>();
    //本地支持的运营商
    private static Set<String> localChannelSet = null;

    /**
     * Restricts the channels to the given local list; null lifts the restriction.
     */
    public static void setLocalChannels(Set<String> channels) {
        // Keeps the caller's set by reference, so later changes the caller makes to that set show
        // up in getChannels and isChannelAvailable.
        localChannelSet = channels;
    }

    public static Set<String> getChannels() {
        Logger.verbose("AuthHelperManager", "channelList:" + channelSet);
        Logger.verbose("AuthHelperManager", "channelListLoacl:" + localChannelSet);
        // Returns the live set, not a copy; when an override exists, the names loaded from the
        // helpers are not merged into it.
        return localChannelSet != null ? localChannelSet : channelSet;
    }


    public static boolean isChannelAvailable(String channel) {
        if (localChannelSet != null) {
            //如果是本地可用列表存在，那么直接通过本地可用供应商判断
            return localChannelSet.contains(channel);
        }
        //否则默认可用
        return true;
    }

    /**
     * Only adds to channelSet and never clears it, so repeated calls union their results and the
     * set drops duplicates; a helper that is null or reports a null list is skipped. With an
     * override in place the return value ignores what was loaded: an empty override gives false
     * even when helpers reported names.
     */
    public static boolean loadChannels(Context context) {
        CmAuthHelper cmAuthSdk = CmAuthHelper.getInstance(context);
        if (cmAuthSdk != null) {
            List<String> aviChannels = cmAuthSdk.getSdkNames();
            if (aviChannels != null) {
                channelSet.addAll(aviChannels);
            }
        }
        CtAuthHelper ctAuthSdk = CtAuthHelper.getInstance(context);
        if (ctAuthSdk != null) {
            List<String> aviChannels = ctAuthSdk.getSdkNames();
            if (aviChannels != null) {
                channelSet.addAll(aviChannels);
            }
        }
        CuAuthHelper cuAuthHelper = CuAuthHelper.getInstance(context);
        if (cuAuthHelper != null) {
            List<String> channels = cuAuthHelper.getChannelNames();
            if (channels != null) {
                channelSet.addAll(channels);
            }
        }
        if (localChannelSet != null) {
            TestLog.logInfo(7008, "本地支持的供应商", channelSet);
            return localChannelSet.size() > 0;
        } else {
            TestLog.logInfo(7008, "本地支持的供应商", channelSet);
            return channelSet.size() > 0;
        }
    }

    public static AuthPageController getChannelByName(Context context, String channel) {
        if (context != null && channel != null) {
            switch (channel) {
                case "CM":
                    return CmAuthHelper.getInstance(context);
                case "CT":
                    return CtAuthHelper.getInstance(context);
                case "CU":
                    return CuAuthHelper.getInstance(context);
                // SMS maps to OperatorManager rather than a carrier helper; an unmatched name
                // falls through to null, as does a null context or channel.
                case "SMS":
                    return OperatorManager.getInstance(context);
            }
        }
        return null;
    }

}
