/*
 * Draws its text in white, then repaints the left clipWidth pixels in the main color so that part
 * appears as a sung portion.
 */
package cn.gartatia.video.live.lrc;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.widget.TextView;

import cn.gartatia.video.live.R;

public class LyricTextView extends TextView {
    public float clipWidth;

    public LyricTextView(Context context) {
        super(context);
    }

    @SuppressLint("NewApi")
    @TargetApi(11)
    @Override
    protected void onDraw(Canvas canvas) {
        /*无色字体设置*/
        getPaint().setColor(getContext().getResources().getColor(R.color.white));
        // super.onDraw uses the white set just above; the previous draw left the paint in the main
        // color.
        super.onDraw(canvas);
        /*有色字体设置*/
        getPaint().setColor(getContext().getResources().getColor(R.color.color_main));
        // A clipWidth of 0 or less shows only the white text.
        if (clipWidth > 0) {
            canvas.save();
      /*按照比例区域裁剪*/
            canvas.clipRect(0, 0, 0f + clipWidth, getHeight());
            canvas.drawText(getText().toString(), 0f, getBaseline(), getPaint());
            canvas.restore();
        }
    }
}
