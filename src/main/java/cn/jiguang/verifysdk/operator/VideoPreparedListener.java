/*
 * When the player is prepared, sets it to loop and gives it a VideoInfoListener built with this
 * listener, which holds the CustomVideoView it was made for.
 */
package cn.jiguang.verifysdk.operator;

import android.media.MediaPlayer;

import cn.jiguang.verifysdk.util.Logger;

class VideoPreparedListener implements MediaPlayer.OnPreparedListener {
    final CustomVideoView view;

    VideoPreparedListener(CustomVideoView videoView) {
        this.view = videoView;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.setLooping(true);
        Logger.debug("LoginUIHelper", "onPrepared:mp:" + mp);
        mp.setOnInfoListener(new VideoInfoListener(this));
    }
}
