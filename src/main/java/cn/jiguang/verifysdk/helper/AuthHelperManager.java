/*
 * Decides which carrier channels are available. isChannelSupported allows a channel only when its
 * required classes load and, if a local channel set exists, only when the name is in that set.
 * loadChannels creates the CM, CT and CU helpers, merges their channel names into one set and
 * reports whether any channel is available. getChannels returns that set, or the local set when
 * one is present.
 */
package cn.jiguang.verifysdk.helper;

import android.content.Context;

import cn.jiguang.verifysdk.helper.channel.ChannelHelper;
import cn.jiguang.verifysdk.test.TestReporter;
import cn.jiguang.verifysdk.util.Logger;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AuthHelperManager {

    /**
     * Grows across loadChannels calls and is never emptied here; as a set, a repeated name counts
     * once.
     */
    private static Set<String> channelSet =new HashSet<>();
    private static Set<String> localChannelSet = null;
    /**
     * For the CM id, both named classes must load, or the answer is false whatever the local set
     * holds. Other names skip that check and are supported unless a local set leaves them out.
     */
    public static boolean isChannelSupported(String name) {
        if (name.equals(ChannelHelper.CM_CHANNEL_ID)) {
            try {
                Class.forName("com.cmic.sso.sdk.a");
                Class.forName("com.cmic.sso.sdk.b");
                Logger.info("AuthHelperManager", "find class, continue");
            } catch (ClassNotFoundException e) {
                Logger.notice("AuthHelperManager", "find class error:" + e.getMessage());
                return false;
            }
        }
        if (null != localChannelSet) {
            return localChannelSet.contains(name);
        }
        return true;
    }

    /**
     * Each create may return null, and then that helper adds no names.
     */
    public static boolean loadChannels(Context context) {
        // collect the channel names of the CM, CT and CU helpers
        AuthHelper ah = AuthHelper.create(context);
        if(null!=ah){
            List<String > channelNames=ah.getChannelNames();
            if(null!=channelNames){
                channelSet.addAll(channelNames);
            }
        }
        CtAuthHelper cah = CtAuthHelper.create(context);
        if(null!=cah){
            List<String > channelNames=cah.getChannelNames();
            if(null!=channelNames){
                channelSet.addAll(channelNames);
            }
        }
        CuAuthHelper cu = CuAuthHelper.create(context);
        if(null!=cu){
            List<String > channelNames=cu.getChannelNames();
            if(null!=channelNames){
                channelSet.addAll(channelNames);
            }
        }
        // a local channel set takes precedence over the detected one
        if(null!=localChannelSet){
            TestReporter.reportList(7008,"本地支持的供应商",channelSet);
            return localChannelSet.size()>0;
        }else{
            TestReporter.reportList(7008,"本地支持的供应商",channelSet);
            return channelSet.size()>0;
        }

    }

    /**
     * Returns the set field itself, not a copy.
     */
    public static Set<String> getChannels() {
        Logger.info("AuthHelperManager", "channelList:" + channelSet);
        Logger.info("AuthHelperManager", "channelListLoacl:" + localChannelSet);
        if(null!=localChannelSet){
            return localChannelSet;
        }
        return channelSet;
    }

}
