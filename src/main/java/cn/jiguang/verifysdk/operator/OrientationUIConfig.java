/*
 * Keeps a portrait and a landscape JVerifyUIConfig and stamps both with one elapsedRealtime value
 * when they are set. getConfig picks the config for an orientation, falling back to the other
 * orientation's config and then to a fresh default. releaseConfigs drops both only if the caller's
 * timestamp is not older than either stamp, so a late release cannot clear configs that were set
 * after it.
 */
package cn.jiguang.verifysdk.operator;

import android.content.res.Configuration;
import android.os.SystemClock;

import cn.jiguang.verifysdk.api.JVerifyUIConfig;
import cn.jiguang.verifysdk.util.Logger;

/**
 * @Description: 存储和管理登录界面 "横竖屏UI配置"
 */
public class OrientationUIConfig {
    private JVerifyUIConfig portraitConfig;
    private JVerifyUIConfig landscapeConfig;


    /**
     * 设置竖屏和横屏UI配置
     *
     * @param config          竖屏配置
     * @param landscapeConfig 横屏配置
     */
    public void setConfigs(JVerifyUIConfig config, JVerifyUIConfig landscapeConfig) {
        this.portraitConfig = config;
        this.landscapeConfig = landscapeConfig;
        // One shared timestamp for both configs, so releaseConfigs compares a single creation
        // moment.
        long now = SystemClock.elapsedRealtime();
        if (portraitConfig != null) {
            portraitConfig.setCreateTime(now);
        }
        if (landscapeConfig != null) {
            landscapeConfig.setCreateTime(now);
        }
    }

    /**
     * 根据竖屏or横屏，获取对应的UI配置
     *
     * @param orientation 屏幕方向
     * @return 对应的UI配置，未设置则返回默认配置
     */
    public JVerifyUIConfig getConfig(int orientation) {
        JVerifyUIConfig uiConfig = null;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            uiConfig = portraitConfig;
            if (uiConfig == null) {
                uiConfig = landscapeConfig;
            }
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            uiConfig = landscapeConfig;
            if (uiConfig == null) {
                uiConfig = portraitConfig;
            }
        }
        // Also reached for any orientation other than portrait or landscape, such as
        // ORIENTATION_UNDEFINED, even when configs are set. The default is built anew on each call
        // and is not stored.
        if (uiConfig == null) {
            uiConfig = new JVerifyUIConfig.Builder().build();
        }
        return uiConfig;
    }


    /**
     * 释放UI配置对象
     * 仅当配置的创建时间不晚于指定时间时才清理
     *
     * @param createTime 引用创建时间戳，用于判断配置是否需要释放
     */
    public void releaseConfigs(long createTime) {
        long portraitBuildTime = portraitConfig == null ? 0 : portraitConfig.getCreateTime();
        long landscapeBuildTime = landscapeConfig == null ? 0 : landscapeConfig.getCreateTime();
        // A missing config counts as 0. Example: configs stamped at 5000 and a release with
        // createTime 4000 returns early, while createTime 5000 or later clears both.
        if (createTime < portraitBuildTime || createTime < landscapeBuildTime) {
            Logger.debug("UIConfigWithOrientation", "createTime outdated . won't release.");
            return;
        }
        portraitConfig = null;
        landscapeConfig = null;
    }
}
