/*
 * Video view that can resize itself to the video's aspect ratio once the player reports the video
 * size. An internal prepared listener records the size, requests a new layout, then forwards to
 * the caller's listener. The overridden setter only stores the caller's listener, so it never
 * replaces the internal one.
 */
package cn.jiguang.verifysdk.operator;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.widget.VideoView;

public class CustomVideoView extends VideoView {
    /**
     * 0 keeps the default size, 2 enlarges one side so the video covers the view, and 1 shrinks
     * one side so the whole video fits; any other value also keeps the default.
     */
    private int scaleType = 0;
    private int videoWidth;
    private int videoHeight;
    private MediaPlayer.OnPreparedListener preparedListener;

    public CustomVideoView(Context context) {
        super(context);
        initListener();
    }

    private void initListener() {
        super.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer mp) {
                if (mp != null) {
                    videoWidth = mp.getVideoWidth();
                    videoHeight = mp.getVideoHeight();
                    requestLayout();
                }
                if (preparedListener != null)
                    preparedListener.onPrepared(mp);
            }
        });

    }

    public void setVideoScaleType(int scaleType) {
        this.scaleType = scaleType;
        requestLayout();
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        // Before the player is prepared the video size is still 0, so the default size is used.
        if (width <= 0 || height <= 0 || videoWidth <= 0 || videoHeight <= 0 || scaleType == 0) {
            setMeasuredDimension(width, height);
            return;
        }
        // Example: a 1000x1000 view with a 2000x1000 video gives ratios 2 and 1; mode 2 widens to
        // 2000, mode 1 shortens to 500.
        float videoRatio = (float) videoWidth / (float) videoHeight;
        float viewRatio = (float) width / (float) height;
        if (scaleType == 2) {
            if (videoRatio > viewRatio) {
                width = Math.round((float) height * videoRatio);
            } else {
                height = Math.round((float) width / videoRatio);
            }
        } else if (scaleType == 1) {
            if (videoRatio > viewRatio) {
                height = Math.round((float) width / videoRatio);
            } else {
                width = Math.round((float) height * videoRatio);
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
        this.preparedListener = l;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }
}
