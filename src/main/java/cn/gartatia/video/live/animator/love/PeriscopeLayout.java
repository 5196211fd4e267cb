/*
 * Floats heart images up through the layout. Each call adds a new ImageView anchored at the bottom
 * centre, moves it along a cubic Bézier curve for three seconds while fading it out, and removes
 * it when the animation ends. Other viewers' hearts use a random drawable; the user's own heart
 * always uses one fixed drawable.
 */
package cn.gartatia.video.live.animator.love;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PointF;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.gartatia.video.live.R;

import java.util.Random;

/**
 * Hearts that float up from the bottom centre of the layout along a random curve and fade out.
 */
public class PeriscopeLayout extends RelativeLayout {
    private static final int[] HEARTS = {R.drawable.love2, R.drawable.love3, R.drawable.love4,
            R.drawable.love5, R.drawable.love6, R.drawable.love7};
    private final Random random = new Random();

    public PeriscopeLayout(Context context) {
        super(context);
    }

    /** A heart from another viewer, in a random colour. */
    public void addHeart() {
        startHeart(HEARTS[random.nextInt(HEARTS.length)]);
    }

    /** This user's own heart, always the same one. */
    public void addSelfHeart() {
        startHeart(R.drawable.love1);
    }

    private void startHeart(int resId) {
        final ImageView heart = new ImageView(getContext());
        heart.setImageResource(resId);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(CENTER_HORIZONTAL, TRUE);
        lp.addRule(ALIGN_PARENT_BOTTOM, TRUE);
        addView(heart, lp);

        // Both sizes are clamped to at least 1 so random.nextInt never gets 0 before the layout
        // has been measured.
        final int w = Math.max(getWidth(), 1);
        final int h = Math.max(getHeight(), 1);
        final PointF start = new PointF(0, 0);
        // The points are offsets from the heart's starting place. x lies between -w/2 and w/2, and
        // y rises by a third, two thirds and then the full height. With w = 400 and a random value
        // of 300, c1.x = 100.
        final PointF c1 = new PointF(random.nextInt(w) - w / 2f, -h / 3f);
        final PointF c2 = new PointF(random.nextInt(w) - w / 2f, -h * 2 / 3f);
        final PointF end = new PointF(random.nextInt(w) - w / 2f, -h);
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(3000);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float t = (Float) animation.getAnimatedValue();
                float u = 1 - t;
                // This is the cubic Bézier of the four points: at t = 0 the heart is at start and
                // at t = 1 at end. At t = 0.5, x is 0.125·start + 0.375·c1 + 0.375·c2 + 0.125·end.
                heart.setTranslationX(u * u * u * start.x + 3 * u * u * t * c1.x + 3 * u * t * t * c2.x + t * t * t * end.x);
                heart.setTranslationY(u * u * u * start.y + 3 * u * u * t * c1.y + 3 * u * t * t * c2.y + t * t * t * end.y);
                // Alpha falls linearly from 1 to 0 over the animation.
                heart.setAlpha(u);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Removing the finished heart keeps its views from piling up in the layout.
                removeView(heart);
            }
        });
        animator.start();
    }
}
