/*
 * Draws floating items as bitmaps that grow to a target scale, hold for a set time, then shrink
 * and are removed. A repeating animator acts as a frame clock that invalidates the view while
 * items remain. Each draw pass advances every item's scale in drawFlakes, so the animation moves
 * only as fast as frames are drawn. A size change empties the list and restarts the clock.
 */
package cn.gartatia.video.live.room.gift;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.nineoldandroids.animation.ValueAnimator;

import java.util.ArrayList;

public class FlakeView extends View {

	ArrayList<FloatingItem> flakes = new ArrayList<FloatingItem>();
	ArrayList<FloatingItem> pendingFlakes = new ArrayList<FloatingItem>();

	ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f);
	float progress = 0.0f;
	Matrix matrix = new Matrix();
	String text = "";
	String label = "";

	private String tag = FlakeView.class.getName();
	private int baseTextSize = 30;

	Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public FlakeView(Context context) {
		super(context);
		paint.setColor(Color.WHITE);
		paint.setTextSize(24);

		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator arg0) {
				// Frames are only requested while items remain, so an empty view stops redrawing.
				if (flakes.size() > 0) {
					invalidate();
				}
			}

		});
		// A repeat count of -1 is ValueAnimator.INFINITE, so the animator runs until it is
		// cancelled.
		animator.setRepeatCount(-1);
		animator.setDuration(3000L);

	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		flakes.clear();
		// Cancelling before starting restarts the clock cleanly even when it is already running.
		animator.cancel();
		animator.start();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		long ct = System.currentTimeMillis();
		drawFlakes(flakes, canvas, ct, false);
	}

	private void drawFlakes(ArrayList<FloatingItem> list, Canvas canvas, long ct, boolean withText) {
		// i only moves forward when an item is kept, because removing an item shifts the next one
		// into index i.
		for (int i = 0; i < list.size();) {

			FloatingItem item = list.get(i);
			// grow until the target scale is reached, hold for the duration, then shrink away
			item.alpha = item.alpha + item.speed;
			// With scale 1.0 and speed 0.25, alpha goes 0.25, 0.5, 0.75, 1.0, then 1.25 is clamped
			// back to 1.0 and the hold starts; the speed check keeps shrinking items out of this
			// branch.
			if (item.alpha > item.scale && item.speed > 0) {
				item.startTime = ct;
				item.speed = 0;
				item.alpha = item.scale;
			}

			if (item.startTime > 0) {
				long d = ct - item.startTime;
				// Once duration ms have passed since the clamp, alpha falls by accel each frame
				// until it reaches zero.
				if (d >= item.duration) {
					item.speed = -item.accel;
				}
			}

			if (item.alpha <= 0) {
				item.bitmap = null;
				list.remove(i);
				if (withText && list.size() == 0) {
					@SuppressWarnings("deprecation")
					Drawable d = null;
					setBackgroundDrawable(d);
				}
				continue;
			}

			i++;
			if (withText) {
				// Text size follows the item's scale, so alpha 0.5 gives 30 * 0.5 = 15.
				paint.setTextSize(baseTextSize * item.alpha);
				float tw = paint.measureText(item.text);
				float yOffset = 20 + item.bitmap.getHeight() / 2;
				float offsetIncr = item.bitmap.getHeight() / 2 * Math.abs(item.alpha);
				float twHalf = tw / 2;
				// The text is centred on the bitmap, then clamped to the range 0 to screenWidth -
				// tw so it stays on screen.
				float textX = item.posX + item.bitmap.getWidth() / 2 - twHalf;
				float textY = yOffset + offsetIncr;
				if (textX < 0) {
					textX = 0;
				}
				if (textX > GiftFlakeOverlay.screenWidth - tw) {
					textX = GiftFlakeOverlay.screenWidth - tw;
				}
				canvas.drawText(item.text, textX, textY + item.posY, paint);
			}
			matrix.setTranslate(item.posX, item.posY);
			// Scaling about the bitmap's centre makes the item grow and shrink in place.
			matrix.preScale(item.alpha, item.alpha, item.bitmap.getWidth() / 2, item.bitmap.getHeight() / 2);
			canvas.drawBitmap(item.bitmap, matrix, null);
		}
	}
}
