/*
 * Shows an animated GIF as a RelativeLayout background. A setGifImage overload decodes the image
 * into a Movie and sizes an offscreen bitmap to it. Each onDraw picks the frame for the elapsed
 * time, renders it into that bitmap, sets the bitmap as the background and invalidates, so drawing
 * repeats and the animation keeps running.
 */
package cn.jiguang.verifysdk.operator;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.SystemClock;
import android.widget.RelativeLayout;

import java.io.IOException;
import java.io.InputStream;

/**
 * gif 展示控件
 */
public class GifView extends RelativeLayout {
    private Movie movie;
    private Bitmap bitmap;
    private Canvas canvas;
    /**
     * Zero means no frame has been drawn yet; the first drawFrame sets it to the current uptime.
     */
    private long startTime = 0;
    private boolean playing = true;
    public GifView(Context context) {
        super(context);
    }

    private void prepareBitmap(){
        if (movie == null) {
            return;
        }
        // One offscreen bitmap per decoded image, at the image's own size; if decoding returned
        // null, no bitmap is made and drawFrame does nothing.
        bitmap = Bitmap.createBitmap(movie.width(), movie.height(), Bitmap.Config.RGB_565);
        canvas = new Canvas(bitmap);
    }

    private void drawFrame(Canvas outCanvas){
        if (movie!=null){
            canvas.save();
            long now = SystemClock.uptimeMillis();
            if (startTime == 0) {
                startTime = now;
            }

            int duration = movie.duration();
            // The position loops over the duration: 2500 ms after start with a 1000 ms GIF gives
            // frame time 500; a zero duration always shows frame 0.
            int relTime = duration > 0 ? (int) ((now - startTime) % duration) : 0;
            movie.setTime(relTime);
            movie.draw(canvas, 0, 0);
            BitmapDrawable drawable = new BitmapDrawable(bitmap);
            // setBackground exists from API 16; older devices use setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                this.setBackground(drawable);
            }else{
                this.setBackgroundDrawable(drawable);
            }
            canvas.restore();
            // Requests another draw, which produces the next frame.
            invalidate();
        }
    }

    /**
     * 设置gif图片
     * @param gifImageResId 放在 drawable-*  或 raw中都行
     */
    public void setGifImage(int gifImageResId){
        InputStream in = getResources().openRawResource(gifImageResId);
        movie = Movie.decodeStream(in);
        try {
            // The stream is closed as soon as decoding is done; a close failure does not affect
            // the decoded movie.
            in.close();
        } catch (IOException ignored) {
        }
        prepareBitmap();
    }

    public void setGifImage(String filePath){
        movie = Movie.decodeFile(filePath);
        prepareBitmap();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try{
            super.onDraw(canvas);
            // Drawing errors are swallowed so a bad frame does not break the view's layout pass.
            if (playing){
                drawFrame(canvas);
            }
        }catch(Exception e){
            //ignore
        }
    }
}
