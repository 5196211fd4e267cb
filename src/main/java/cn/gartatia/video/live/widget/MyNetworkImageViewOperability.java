/*
 * Shows a delivered bitmap in one of two ways: when h is 1 it is scaled through the matrix in g to
 * fill the view and cropped, otherwise a blurred copy from BlurUtil is shown. The bitmap is kept
 * in displayBitmap so it can be recycled when the view leaves the window.
 */
package cn.gartatia.video.live.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;

import cn.gartatia.video.live.qcloud.QCSession;
import cn.gartatia.video.live.util.BlurUtil;
import cn.gartatia.video.live.util.LogUtil2;

public class MyNetworkImageViewOperability extends MyNetworkImageView {

	private Bitmap displayBitmap;

	public MyNetworkImageViewOperability(Context context) {
		this(context, null);
	}

	public MyNetworkImageViewOperability(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MyNetworkImageViewOperability(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setDisplayBitmap(Bitmap bm) {
		displayBitmap = bm;

		if (h == 1) {
			if (g == null) {// check avoid to create repeatedly
				g = new Matrix();
			}
			float dx = 0;
			float dy = 0;
			float s = 0f;

			int bw = displayBitmap.getWidth();
			int bh = displayBitmap.getHeight();

			// These are 0 before the view is laid out, which sends the code to the width branch
			// with a scale of 0.
			int tw = getWidth();
			int th = getHeight();

			// Compares aspect ratios by cross-multiplying: a 200x100 bitmap in a 100x100 view
			// gives 20000 > 10000, so s is 1 and dx is -50, showing the middle half.
			if ((bw * th) > (tw * bh)) {
				s = (float) th / (float) bh;
				dx = (tw - bw * s) * 0.5f;
			} else {
				// fit the width and keep the top edge aligned
				s = (float) tw / (float) bw;
			}

			g.setScale(s, s);
			g.postTranslate((int) (dx + 0.5f), (int) (dy + 0.5f));// centre horizontally when cropped, top-aligned vertically
			setImageMatrix(g);

			setBackgroundDrawable(null);
			setImageBitmap(displayBitmap);
		} else {

		    final int width = displayBitmap.getWidth();
            final int height = displayBitmap.getHeight();
            LogUtil2.logDebug(QCSession.TAG, "setDisplayBitmap begin: " + width + "x" + height);

			setImageDrawable(BlurUtil.blurBitmap(displayBitmap));
			LogUtil2.logDebug(QCSession.TAG, "setDisplayBitmap end");
		}

	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		// A recycled bitmap can no longer be drawn, so the view needs a fresh bitmap if it is
		// attached again.
		if (displayBitmap != null) {
			displayBitmap.recycle();
		} else if (getDrawable() instanceof BitmapDrawable) {
			Bitmap b = ((BitmapDrawable) getDrawable()).getBitmap();
			if (b != null) {
				b.recycle();
			}
		}
	}
}
