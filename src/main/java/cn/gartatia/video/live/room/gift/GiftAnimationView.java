/*
 * Draws a list of sprite bitmaps, each translated to its position and scaled about its own centre.
 * An endlessly repeating animator started in the constructor invalidates the view on every frame,
 * so changes made to the items show up on the next draw.
 */
package cn.gartatia.video.live.room.gift;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.View;

import cn.gartatia.video.live.R;
import cn.gartatia.video.live.animator.SpriteItem;
import cn.gartatia.video.live.util.LogUtil2;
import cn.gartatia.video.live.util.UiUtil;

import com.nineoldandroids.animation.ValueAnimator;

import java.util.ArrayList;

public class GiftAnimationView extends View {

	private String tag = GiftAnimationView.class.getName();
	/**
	 * Drawn in list order by onDraw, so later entries paint over earlier ones.
	 */
	public final ArrayList<SpriteItem> items = new ArrayList<SpriteItem>();
	
	long duration = 300;
	private int counter = 0;
	private int count = 0;
	int[] loveDrawables = { R.drawable.love1, R.drawable.love2, R.drawable.love3, R.drawable.love4, R.drawable.love5,
			R.drawable.love6, R.drawable.love7 };
	Matrix matrix = new Matrix();
	ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f);
	public int screenWidth = UiUtil.getScreenWidth();
	public int screenHeight = UiUtil.getScreenHeight();
	public GiftAnimationView(Context context) {
		super(context);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator arg0) {
				// Redraws on every frame, even when items is empty.
				invalidate();
			}

		});
		animator.setRepeatCount(-1);
		animator.setDuration(3000L);
		animator.start();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		LogUtil2.logDebug(tag, items.size() + "onDraw");
		for (int i = 0; i < items.size(); i++) {
			SpriteItem item = items.get(i);
			matrix.setTranslate(item.getX(), item.getY());
			// preScale applies the scale about the bitmap's centre before the translate, so a
			// sprite grows in place; the halves use integer division.
			matrix.preScale(item.getScale(), item.getScale(), item.bitmap.getWidth() / 2, item.bitmap.getHeight() / 2);
			canvas.drawBitmap(item.bitmap, matrix, null);
		}
	}
}
