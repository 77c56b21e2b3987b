/*
 * MediaPlayer info callback that reaches into its prepared listener's view to clear that view's
 * background once video rendering starts.
 */
package cn.jiguang.verifysdk.operator;

import android.graphics.Color;
import android.media.MediaPlayer;

import cn.jiguang.verifysdk.util.Logger;

class VideoInfoListener implements MediaPlayer.OnInfoListener {

	final VideoPreparedListener preparedListener;

	VideoInfoListener(VideoPreparedListener preparedListener) {
		this.preparedListener = preparedListener;
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		Logger.verbose("LoginUIHelper","onPrepared onInfo:mp:" + mp + ",what:" + what + ",extra:" + extra);
		// Only the rendering-start event makes the view transparent so the video shows through;
		// other info codes are just logged.
		if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
			preparedListener.view.setBackgroundColor(Color.TRANSPARENT);
		}
		// Returns true for every info code, telling MediaPlayer the event was handled.
		return true;
	}
}
