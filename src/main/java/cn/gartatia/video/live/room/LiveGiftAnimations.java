/*
 * Builds and animates gift effects, a sideways gift notice and scrolling chat lines inside a
 * RelativeLayout that the caller passes in. Each play method creates ImageViews plus a sender and
 * receiver card from buildGiftItem, adds them to the parent, and runs a chain of
 * ViewPropertyAnimator steps. In that chain, the end callback of one view's animation starts the
 * next step. The last step of every play method reports through the shared listener's
 * onAnimationEnd, and an avatar click reports onAvatarClick with the sender. The play methods add
 * views but do not remove them, while showPrivateGift and showDanmu remove one child per finished
 * line and hide the container once it is empty.
 */
package cn.gartatia.video.live.room;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.CycleInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.gartatia.video.live.R;
import cn.gartatia.video.live.account.AccountManager;
import cn.gartatia.video.live.app.VideoApplication;
import cn.gartatia.video.live.model.Gift;
import cn.gartatia.video.live.model.User;
import cn.gartatia.video.live.roundimage.CircularImageView;
import cn.gartatia.video.live.util.UiUtil;

import com.android.volley.toolbox.NetworkImageView;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.ViewPropertyAnimator;

import pl.droidsonroids.gif.GifImageView;

/**
 * 礼物动画实现类
 *
 */
public class LiveGiftAnimations {
    /**
     * Shared by every play method. Set it through setListener; every callback is skipped while it
     * is null.
     */
    private GiftAnimationListener listener;
    /**
     * Every view this class creates or inflates is built with this Context, and the reference is
     * held for as long as the instance lives.
     */
    private Context context;

    /**
     * 礼物动画监听事件
     */
    public interface GiftAnimationListener {
        /**
         * Called from the avatar of any gift card or chat line, with the sender passed to that
         * method. The field is read at click time, so a listener set later still receives clicks
         * on cards already on screen.
         */
        public void onAvatarClick(final User user);
        /**
         * Called once at the last step of each play method's chain; showPrivateGift and showDanmu
         * never call it. The field is read when that step ends, not when playing began, so
         * replacing or clearing the listener affects sequences already running.
         */
        public void onAnimationEnd();
    }

    /**
     * No views are created here; each play or show call builds its own.
     */
    public LiveGiftAnimations(final Context context) {
        this.context = context;
    }

    /**
     * 帧动画礼物
     */
    public void playFrameGift(int picId, boolean needAnim, final RelativeLayout parent, final User sendUser, final User recevice, final Gift gift) {
        // Plays an image that drifts in from the right together with the gift card, waits, then
        // swings off to the left. About 20 s pass from this call to onAnimationEnd: a 10000 ms
        // float, a 5000 ms wait, then a 5000 ms exit.
        final ImageView imageView = new ImageView(this.context);
        imageView.setImageResource(picId);
        // When needAnim is true, picId must name an animation-list drawable, because getDrawable()
        // is cast to AnimationDrawable; any other drawable throws ClassCastException here.
        if (needAnim) {
            AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getDrawable();
            animationDrawable.start();
        }
        // Added before the card, so the card is drawn over the image, since RelativeLayout draws
        // children in index order.
        parent.addView(imageView);
        //头像界面
        final RelativeLayout rlPrivateparnet = buildGiftItem(sendUser, recevice, gift);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The negative top margin of 50 dp lays the card out partly above the parent's top edge
        // before any animation moves it.
        layoutParams.setMargins(UiUtil.dpToPx(30), UiUtil.dpToPx(-50), 0, 0);
        parent.addView(rlPrivateparnet, layoutParams);
        // Zero-duration moves set the starting state. The card goes to an absolute x of one screen
        // width, and the image is shifted right by one width relative to its own x, so both begin
        // off the right side before floatUpAndExit brings them in.
        ViewPropertyAnimator.animate(rlPrivateparnet).x(UiUtil.getScreenWidth()).y(-imageView.getHeight()).setDuration(0).start();
        ViewPropertyAnimator.animate(imageView).xBy(UiUtil.getScreenWidth()).yBy(-imageView.getHeight()).setDuration(0).start();
        // The rest of the sequence is chained from the image's end callbacks only; the card has no
        // listener and moves in step because it is given the same targets and durations.
        floatUpAndExit(rlPrivateparnet, imageView);
    }

    /**
     * Inflates the shared gift card and fills it in. The avatar comes from sendUser.face_s, with
     * the default oval image as placeholder and error image, and the gift picture comes from
     * gift.image. Both load through the application's image loader. All three arguments and
     * AccountManager.getAccount() are dereferenced without null checks, and sendUser.uid must be
     * non-null, or this throws NullPointerException. The returned layout is the view found by id
     * in the inflated tree, and callers animate that view.
     */
    private RelativeLayout buildGiftItem(final User sendUser, final User recevice, Gift gift) {
        View giftView = View.inflate(this.context, R.layout.big_gave_gift_item_anim, null);
        RelativeLayout rlPrivateparnet = giftView.findViewById(R.id.rl_anim_give_gift_private_parent);
        CircularImageView ivHeadImage = giftView.findViewById(R.id.iv_userhead_image);
        ivHeadImage.setErrorImageResId(R.drawable.default_ovaled_my);
        ivHeadImage.setDefaultImageResId(R.drawable.default_ovaled_my);
        ivHeadImage.loadImage(sendUser.face_s, VideoApplication.getInstance().getImageLoader());
        // The handler looks up the listener field on each click and does nothing while it is null.
        ivHeadImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != listener) {
                    listener.onAvatarClick(sendUser);
                }
            }
        });
        ivHeadImage.setTag(sendUser);

        TextView tvname = giftView.findViewById(R.id.tv_private_gave_gift_username);
        TextView tvContent = giftView.findViewById(R.id.tv_private_gave_gift_username_buttom);
        NetworkImageView imageView = giftView.findViewById(R.id.iv_private_gave_gift_giftimage);
        imageView.setImageUrl(gift.image, VideoApplication.getInstance().getImageLoader());
        if (sendUser.uid.equals(AccountManager.getAccount().uid)) {
            tvname.setText("我送了" + gift.name + "给");
            tvContent.setText(recevice.nickname);
        } else {
            tvname.setText(sendUser.nickname);
            tvContent.setText("送了" + recevice.nickname + gift.name);
        }
        return rlPrivateparnet;
    }

    /**
     * Moves card and image together to an absolute point one fifth of the screen width from the
     * left and one fifth of the height down, over 10000 ms. On a 1080 by 1920 screen that is x =
     * 216, y = 384. Only the image carries a listener, and its end starts scheduleFloatOut.
     */
    private void floatUpAndExit(final View rlPrivateparnet, final View imageView) {
        int x = UiUtil.getScreenWidth() / 5;
        int y = (UiUtil.getScreenHeight() / 5) * 1;
        ViewPropertyAnimator.animate(rlPrivateparnet).x(x).y(y).setDuration(10000).start();
        ViewPropertyAnimator.animate(imageView).x(x).y(y).setDuration(10000).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                scheduleFloatOut(rlPrivateparnet, imageView);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }
        }).start();
    }

    /**
     * Starts an animation on the image that changes no property, so it only waits 5000 ms and then
     * hands over to swingOut; the card stays still meanwhile. ViewPropertyAnimator keeps one
     * animator per view, so this setListener replaces the listener that floatUpAndExit installed
     * on the image.
     */
    private void scheduleFloatOut(final View rlPrivateparnet, final View imageView) {
        ViewPropertyAnimator.animate(imageView).setDuration(5000).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                swingOut(rlPrivateparnet, imageView);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }
        }).start();
    }

    private void swingOut(final View rlPrivateparnet, final View imageView) {
        // Integer math for the target height: 1920 / 3 = 640, times 2 gives y = 1280, two thirds
        // down the screen. The x target of -1000 puts any view narrower than 1000 wholly past the
        // left edge.
        int y = (UiUtil.getScreenHeight() / 3) * 2;
        // The interpolator set here stays on each view's animator, so any later animate() call on
        // these views would also use it unless another is set.
        ViewPropertyAnimator.animate(rlPrivateparnet).x(-1000).y(y).setInterpolator(new AccelerateDecelerateInterpolator()).setDuration(5000).start();
        ViewPropertyAnimator.animate(imageView).x(-1000).y(y).setInterpolator(new AccelerateDecelerateInterpolator()).setDuration(5000).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Final step of playFrameGift. The image and card are still children of the parent
                // when this is reported.
                if (null != listener)
                    listener.onAnimationEnd();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }
        }).start();
    }

    /**
     * GIF礼物
     * @param gifResId
     * @param frameResId
     * @param parent
     * @param sendUser
     * @param recevice
     * @param gift
     */
    public void playGifGift(int gifResId, int frameResId, final RelativeLayout parent, final User sendUser, final User recevice, final Gift gift) {
        // The check counts any child, so a parent that still holds views from an earlier play call
        // also skips adding the GIF.
        if (parent.getChildCount() == 0) {//如果一次播放多个礼物，gif只添加一次
            GifImageView gifImageView = new GifImageView(this.context);
            // The values -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the GIF spans the
            // parent's width and sits 180 dp below its top.
            RelativeLayout.LayoutParams relativeLayout = new RelativeLayout.LayoutParams(-1, -2);
            relativeLayout.setMargins(0, UiUtil.dpToPx(180), 0, 0);
            gifImageView.setLayoutParams(relativeLayout);
            gifImageView.setImageResource(gifResId);
            parent.addView(gifImageView);
        }

        // A new frame image and a new card are added on every call, even when the GIF was already
        // present.
        final ImageView frameImageView = new ImageView(this.context);
        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(-2, -2);
        rl.setMargins(0, UiUtil.dpToPx(150), 0, 0);
        frameImageView.setLayoutParams(rl);
        frameImageView.setImageResource(frameResId);
        parent.addView(frameImageView);
        //头像界面
        final RelativeLayout rlPrivateparent = buildGiftItem(sendUser, recevice, gift);
        // Added with the parent's default layout params, so the card sits at the parent's top left
        // before it is shifted.
        parent.addView(rlPrivateparent);
        // Card path: shifted 150 dp left at once, then moved right by screen width plus 150 dp
        // over 13000 ms. That is a net move of exactly one screen width from its laid-out x.
        ViewPropertyAnimator.animate(rlPrivateparent).xBy(-UiUtil.dpToPx(150)).setDuration(0).start();
        ViewPropertyAnimator.animate(rlPrivateparent).xBy(UiUtil.getScreenWidth() + UiUtil.dpToPx(150)).setInterpolator(new AccelerateInterpolator()).setDuration(13000).start();
        // The frame image also starts 150 dp left, then travels screen width plus 450 dp to the
        // right, a net move of width plus 300 dp. At the same time it moves 50 dp down and grows
        // by 3 in each scale, from 1 to 4, over 15000 ms. Its end, 2000 ms after the card stops,
        // is the only place this method reports onAnimationEnd.
        ViewPropertyAnimator.animate(frameImageView).xBy(-UiUtil.dpToPx(150)).setDuration(0).start();
        ViewPropertyAnimator.animate(frameImageView).xBy(UiUtil.getScreenWidth() + UiUtil.dpToPx(450)).yBy(UiUtil.dpToPx(50)).scaleXBy(3f).scaleYBy(3f).setInterpolator(new AccelerateInterpolator()).setDuration(15000).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if (null != listener)
                    listener.onAnimationEnd();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }
        }).start();
    }

    /**
     * 中间伸缩的礼物
     */
    public void playScaleGift(int picId, final RelativeLayout parent, final User sendUser, final User recevice, final Gift gift) {
        // Grows an image and the gift card from nothing, then holds them. onAnimationEnd fires
        // 5000 ms after the 3000 ms grow finishes, about 8 s after the call.
        final ImageView imageView = new ImageView(this.context);
        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(-2, -2);
        rl.setMargins(0, 0, 0, 0);
        imageView.setLayoutParams(rl);
        imageView.setImageResource(picId);
        // All margins are zero, so the image sits at the parent's top left.
        parent.addView(imageView);
        //头像界面
        final RelativeLayout rlPrivateparnet = buildGiftItem(sendUser, recevice, gift);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(UiUtil.dpToPx(50), UiUtil.dpToPx(100), 0, 0);
        parent.addView(rlPrivateparnet, layoutParams);
        // The zero-duration pass sets scale and alpha to 0, so the scaleXBy(1f) and scaleYBy(1f)
        // that follow take each scale from 0 to 1 while alpha goes to 1.
        ViewPropertyAnimator.animate(rlPrivateparnet).scaleX(0f).alpha(0f).scaleY(0f).setDuration(0).start();
        ViewPropertyAnimator.animate(rlPrivateparnet).scaleXBy(1f).alpha(1f).scaleYBy(1f).setInterpolator(new AccelerateInterpolator()).setDuration(3000).start();
        ViewPropertyAnimator.animate(imageView).scaleX(0f).scaleY(0f).setDuration(0).alpha(0).start();
        ViewPropertyAnimator.animate(imageView).scaleXBy(1f).scaleYBy(1f).alpha(1).setInterpolator(new AccelerateInterpolator()).setDuration(3000).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // The Handler is created inside the animator callback, so it posts to the looper
                // of the thread that delivers that callback.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        if (null != listener)
                            listener.onAnimationEnd();
                    }
                }, 5000);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }
        }).start();
    }

    /**
     * 中间弹出礼物撒花
     * @param picId
     * @param burstId
     * @param sparkleId
     * @param parent
     * @param sendUser
     * @param recevice
     * @param gift
     */
    public void playCenterGift(int picId, final int burstId, final int sparkleId, final RelativeLayout parent, final User sendUser, final User recevice, final Gift gift) {
        // Shows a centred, full-size image that pops in; burstSparkles then adds a burst and three
        // sparkles. Timing is a 2000 ms pop and a 1500 ms burst, then a fixed 3000 ms before
        // onAnimationEnd, about 6.5 s in all.
        final ImageView imageView = new ImageView(this.context);
        RelativeLayout.LayoutParams iv = new RelativeLayout.LayoutParams(-1, -1);
        iv.addRule(RelativeLayout.CENTER_IN_PARENT);
        imageView.setImageResource(picId);
        parent.addView(imageView, iv);

        final RelativeLayout rlPrivateparnet = buildGiftItem(sendUser, recevice, gift);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        // The card is MATCH_PARENT in both directions and offset by margins of 60 dp from the left
        // and 250 dp from the top.
        layoutParams.setMargins(UiUtil.dpToPx(60), UiUtil.dpToPx(250), 0, 0);
        parent.addView(rlPrivateparnet, layoutParams);
        ViewPropertyAnimator.animate(rlPrivateparnet).scaleX(0f).alpha(0f).scaleY(0f).setDuration(0).start();
        ViewPropertyAnimator.animate(rlPrivateparnet).scaleXBy(1f).alpha(1f).scaleYBy(1f).setInterpolator(new AccelerateInterpolator()).setDuration(2000).start();
        ViewPropertyAnimator.animate(imageView).scaleX(0f).scaleY(0f).setDuration(0).alpha(0).start();
        // The image scales from 0 to 0.8 while the card scales to 1, both over 2000 ms. Only the
        // image's end continues the chain, passing burstId and sparkleId on.
        ViewPropertyAnimator.animate(imageView).scaleXBy(0.8f).scaleYBy(0.8f).alpha(1).setInterpolator(new AccelerateInterpolator()).setDuration(2000).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                burstSparkles(parent, rlPrivateparnet, imageView, burstId, sparkleId);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }
        }).start();
    }

    /**
     * Adds a centred burst image that starts at a quarter of its size, 10 dp right and 10 dp up.
     * Over 1500 ms it settles to 0.8 scale at x = 0, y = 0. Its end adds three sparkle images
     * built from sparkleId and a timer that reports the end of the gift.
     */
    private void burstSparkles(final RelativeLayout parent, final RelativeLayout rlPrivateparnet, final ImageView imageView, int burstId, int sparkleId) {
        final ImageView editimageView = new ImageView(this.context);
        RelativeLayout.LayoutParams iv = new RelativeLayout.LayoutParams(-1, -1);
        iv.addRule(RelativeLayout.CENTER_IN_PARENT);
        editimageView.setImageResource(burstId);
        parent.addView(editimageView, iv);
        ViewPropertyAnimator.animate(editimageView).scaleX(0.25f).scaleY(0.25f).x(UiUtil.dpToPx(10)).y(-UiUtil.dpToPx(10)).setDuration(0).alpha(1).start();
        ViewPropertyAnimator.animate(editimageView).scaleX(0.8f).scaleY(0.8f).x(0f).y(0f).alpha(1f).setInterpolator(new AccelerateInterpolator()).setDuration(1500).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // The three sparkles share one drawable and differ only in margins, starting
                // scale, growth, rotation and duration; each starts at alpha 0.4.
                final ImageView imageView1 = new ImageView(context);
                final ImageView imageView2 = new ImageView(context);
                final ImageView imageView3 = new ImageView(context);
                RelativeLayout.LayoutParams iv1 = new RelativeLayout.LayoutParams(-1, -1);
                RelativeLayout.LayoutParams iv2 = new RelativeLayout.LayoutParams(-1, -1);
                RelativeLayout.LayoutParams iv3 = new RelativeLayout.LayoutParams(-1, -1);
                // Negative margins place the second sparkle 200 dp left and 100 dp above the
                // parent's top-left corner; the third is pushed 80 dp right and 120 dp down.
                iv2.setMargins(UiUtil.dpToPx(-200), UiUtil.dpToPx(-100), 0, 0);
                iv3.setMargins(UiUtil.dpToPx(80), UiUtil.dpToPx(120), 0, 0);
                imageView1.setImageResource(sparkleId);
                imageView2.setImageResource(sparkleId);
                imageView3.setImageResource(sparkleId);
                parent.addView(imageView1, iv1);
                parent.addView(imageView2, iv2);
                parent.addView(imageView3, iv3);
                // Starting scale plus the By amount gives each final scale: 0.2 + 0.6 = 0.8, 0.3 +
                // 1 = 1.3 and 0.4 + 0.7 = 1.1. AccelerateInterpolator(2) follows t to the fourth
                // power, so growth is slow at first and fast at the end.
                ViewPropertyAnimator.animate(imageView1).scaleX(0.2f).scaleY(0.2f).setDuration(0).alpha(0.4f).start();
                ViewPropertyAnimator.animate(imageView1).scaleXBy(0.6f).scaleYBy(0.6f).rotation(600f).alpha(1).setInterpolator(new AccelerateInterpolator(2)).setDuration(2100).start();
                ViewPropertyAnimator.animate(imageView2).scaleX(0.3f).scaleY(0.3f).setDuration(0).alpha(0.4f).start();
                ViewPropertyAnimator.animate(imageView2).scaleXBy(1f).scaleYBy(1f).rotation(540f).alpha(1).setInterpolator(new AccelerateInterpolator(2)).setDuration(1900).start();
                ViewPropertyAnimator.animate(imageView3).scaleX(0.4f).scaleY(0.4f).setDuration(0).alpha(0.4f).start();
                ViewPropertyAnimator.animate(imageView3).scaleXBy(0.7f).scaleYBy(0.7f).rotation(290f).alpha(1).setInterpolator(new AccelerateInterpolator(2)).setDuration(2000).start();
                // These animations wait 2000 ms and then fade each sparkle to alpha 0 in 1000 ms,
                // finishing 3000 ms after this callback began.
                ViewPropertyAnimator.animate(imageView1).rotation(100f).setDuration(1000).setStartDelay(2000).alpha(0).start();
                ViewPropertyAnimator.animate(imageView2).rotation(100f).setDuration(1000).setStartDelay(2000).alpha(0).start();
                ViewPropertyAnimator.animate(imageView3).rotation(100f).setDuration(1000).setStartDelay(2000).alpha(0).start();
                // A fixed delay rather than an animator listener; 3000 ms matches the 2000 ms
                // start delay plus the 1000 ms fade above.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        if (null != listener)
                            listener.onAnimationEnd();
                    }
                }, 3000);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }
        }).start();
    }

    /**
     * 从右上角掉落
     * @param petalResId
     * @param manResId
     * @param parent
     * @param sendUser
     * @param recevice
     * @param gift
     */
    public void playDropGift(int petalResId, int manResId, final RelativeLayout parent, final User sendUser, final User recevice, Gift gift) {
        //右上角花
        final ImageView imageView = new ImageView(this.context);
        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(-2, -2);
        // The left margin is the screen width minus 100 dp, which pins the petal image near the
        // top-right corner.
        rl.setMargins(UiUtil.getScreenWidth() - UiUtil.dpToPx(100), 0, 0, 0);
        imageView.setImageResource(petalResId);
        parent.addView(imageView, rl);
        // The petal image jumps to alpha 0.1, then fades to full alpha while its scale grows by
        // 0.8, from 1 to 1.8, over 2000 ms.
        ViewPropertyAnimator.animate(imageView).alpha(0.1f).setDuration(0).start();
        ViewPropertyAnimator.animate(imageView).scaleXBy(0.8f).scaleYBy(0.8f).alpha(1.0f).setDuration(2000).start();
        //礼物item
        final RelativeLayout rlPrivateparnet = buildGiftItem(sendUser, recevice, gift);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(UiUtil.dpToPx(30), UiUtil.dpToPx(-50), 0, 0);
        parent.addView(rlPrivateparnet, layoutParams);
        // The card and the character image both start at x = -200 dp, off the left side, and 300
        // dp above the bottom of the screen; slideInThenFall moves them together.
        ViewPropertyAnimator.animate(rlPrivateparnet).x(-UiUtil.dpToPx(200)).y(UiUtil.getScreenHeight() - UiUtil.dpToPx(300)).setDuration(0).start();
        //中间人物图片
        final ImageView imageViewmanResId = new ImageView(this.context);
        imageViewmanResId.setImageResource(manResId);
        // Index 0 puts the character behind every other child of parent, including the card and
        // the petal image.
        parent.addView(imageViewmanResId, 0);
        ViewPropertyAnimator.animate(imageViewmanResId).x(-UiUtil.dpToPx(200)).y(UiUtil.getScreenHeight() - UiUtil.dpToPx(300)).setDuration(0).start();
        slideInThenFall(rlPrivateparnet, imageView, imageViewmanResId, parent);
    }

    /**
     * Moves card and character over 2000 ms to a quarter of the way across and a third of the way
     * down, which is (270, 640) on a 1080 by 1920 screen. The character's end adds the falling
     * flowers.
     */
    private void slideInThenFall(final RelativeLayout rlPrivateparnet, final ImageView imageView, final ImageView imageViewmanResId, final RelativeLayout parent) {
        int x = UiUtil.getScreenWidth() / 4;
        int y = UiUtil.getScreenHeight() / 3;
        ViewPropertyAnimator.animate(rlPrivateparnet).x(x).y(y).setDuration(2000).start();
        ViewPropertyAnimator.animate(imageViewmanResId).x(x).y(y).setDuration(2000).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                dropFlowers(rlPrivateparnet, imageView, imageViewmanResId, parent);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }
        }).start();
    }

    /**
     * Places four copies of one flower drawable off the top right at 1.5 times size. Each then
     * falls to the bottom while moving left for 4000 ms, with start times 0, 1000, 2000 and 3000
     * ms apart. The next step is timed by a 5000 ms no-property animation on the character, so
     * slideAndFade begins while the third and fourth flowers are still falling. The last flower
     * lands at 7000 ms.
     */
    private void dropFlowers(final RelativeLayout rlPrivateparnet, final ImageView imageView1r, final ImageView imageViewman, final RelativeLayout parent) {
        //撒花4次
        final ImageView flower1 = new ImageView(this.context);
        flower1.setImageResource(R.drawable.gift_big_midantumn_flower);
        parent.addView(flower1);
        final ImageView flower2 = new ImageView(this.context);
        flower2.setImageResource(R.drawable.gift_big_midantumn_flower);
        parent.addView(flower2);
        final ImageView flower3 = new ImageView(this.context);
        flower3.setImageResource(R.drawable.gift_big_midantumn_flower);
        parent.addView(flower3);
        final ImageView flower4 = new ImageView(this.context);
        flower4.setImageResource(R.drawable.gift_big_midantumn_flower);
        parent.addView(flower4);
        ViewPropertyAnimator.animate(flower1).x(UiUtil.getScreenWidth()).y(-UiUtil.dpToPx(300)).scaleX(1.5f).scaleY(1.5f).setDuration(0).start();
        ViewPropertyAnimator.animate(flower2).x(UiUtil.getScreenWidth()).y(-UiUtil.dpToPx(300)).scaleX(1.5f).scaleY(1.5f).setDuration(0).start();
        ViewPropertyAnimator.animate(flower3).x(UiUtil.getScreenWidth()).y(-UiUtil.dpToPx(300)).scaleX(1.5f).scaleY(1.5f).setDuration(0).start();
        ViewPropertyAnimator.animate(flower4).x(UiUtil.getScreenWidth()).y(-UiUtil.dpToPx(300)).scaleX(1.5f).scaleY(1.5f).setDuration(0).start();
        // With width 1080 and dpToPx(50) at 150, the end x is -540 - 150 = -690, wholly left of
        // the screen for a flower narrower than 690.
        ViewPropertyAnimator.animate(flower1).x(-UiUtil.getScreenWidth() / 2 - UiUtil.dpToPx(50)).y(UiUtil.getScreenHeight()).setDuration(4000).start();
        ViewPropertyAnimator.animate(flower2).x(-UiUtil.getScreenWidth() / 2 - UiUtil.dpToPx(50)).y(UiUtil.getScreenHeight()).setDuration(4000).setStartDelay(1000).start();
        ViewPropertyAnimator.animate(flower3).x(-UiUtil.getScreenWidth() / 2 - UiUtil.dpToPx(50)).y(UiUtil.getScreenHeight()).setDuration(4000).setStartDelay(2000).start();
        ViewPropertyAnimator.animate(flower4).x(-UiUtil.getScreenWidth() / 2 - UiUtil.dpToPx(50)).y(UiUtil.getScreenHeight()).setDuration(4000).setStartDelay(3000).start();
        ViewPropertyAnimator.animate(imageViewman).setDuration(5000).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                slideAndFade(rlPrivateparnet, imageView1r, imageViewman);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }
        }).start();
    }

    /**
     * Closes the drop gift. Card and character shrink to 0.1 scale and 0.1 alpha while moving to
     * five sixths across and 300 dp above the top, over 4000 ms. With width 1080, x = 1080 / 6 * 5
     * = 900. The character's end reports onAnimationEnd, about 11 s after playDropGift (2000 +
     * 5000 + 4000 ms).
     */
    private void slideAndFade(final RelativeLayout rlPrivateparnet, final ImageView imageView1r, final ImageView imageViewman) {
        ViewPropertyAnimator.animate(imageView1r).alpha(0.8f).setDuration(1800).start();
        ViewPropertyAnimator.animate(imageView1r).alpha(0f).setDuration(2000).setStartDelay(1800).start();
        int x = UiUtil.getScreenWidth() / 6 * 5;
        int y = -UiUtil.dpToPx(300);
        ViewPropertyAnimator.animate(rlPrivateparnet).x(x).y(y).alpha(0.1f).scaleX(0.1f).scaleY(0.1f).setDuration(4000).start();
        ViewPropertyAnimator.animate(imageViewman).x(x).y(y).alpha(0.1f).scaleX(0.1f).scaleY(0.1f).setDuration(4000).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if (null != listener)
                    listener.onAnimationEnd();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }
        }).start();
    }

    /**
     * Builds a full scene over parent: a dim overlay, a house at the right, a bat, four clouds, a
     * witch and the gift card. Each image's size is derived from the screen width. The overlay has
     * no animation, and the house, bat and clouds only run CycleInterpolator loops. The chain that
     * ends in onAnimationEnd is driven by the witch alone: it moves in, waits while leaves fall,
     * then shrinks away, about 11 s in all (2000 + 5000 + 4000 ms).
     */
    public void playHalloweenScene(final RelativeLayout parent, final User sendUser, final User recevice, Gift gift) {
        //整个背景透明度
        final ImageView imageViewBg = new ImageView(this.context);
        RelativeLayout.LayoutParams bgLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        bgLayoutParams.setMargins(0, 0, 0, 0);
        // A translucent black layer fills the parent, and every scene view added after it is drawn
        // over it.
        imageViewBg.setBackgroundColor(Color.parseColor("#66000000"));
        parent.addView(imageViewBg, bgLayoutParams);
        //鬼屋
        final ImageView guiWuImageView = new ImageView(this.context);
        guiWuImageView.setBackgroundResource(R.drawable.gift_big_hallowmas_guiwu);
        RelativeLayout.LayoutParams guiwuLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        guiwuLayoutParams.width = UiUtil.getScreenWidth() / 5 * 2;
        // The height keeps a 315:355 width-to-height ratio in integer math, multiplying before the
        // last division. A width of 1080 gives 1080 / 5 * 2 = 432, and 432 * 355 / 315 = 486.
        guiwuLayoutParams.height = UiUtil.getScreenWidth() / 5 * 2 * 355 / 315;
        guiwuLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        guiWuImageView.setLayoutParams(guiwuLayoutParams);
        parent.addView(guiWuImageView);
        // CycleInterpolator returns sin(2π · cycles · t), which is back at 0 when t = 1. The
        // house's alpha therefore swings toward 0.1 and back three times over 11000 ms, ending at
        // the value it started from.
        ViewPropertyAnimator.animate(guiWuImageView).alpha(0.1f).setDuration(11000).setInterpolator(new CycleInterpolator(3)).start();
        //蝙蝠
        final ImageView bianAmImageView = new ImageView(this.context);
        bianAmImageView.setBackgroundResource(R.drawable.gift_big_hallowmas_bianfu);
        RelativeLayout.LayoutParams bianLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        bianLayoutParams.width = UiUtil.getScreenWidth() / 5 * 4;
        // Sized the same way as the house: four fifths of the screen width wide, with a 452:304
        // width-to-height ratio.
        bianLayoutParams.height = UiUtil.getScreenWidth() / 5 * 4 * 304 / 452;
        bianAmImageView.setLayoutParams(bianLayoutParams);
        parent.addView(bianAmImageView);
        // With one cycle, the bat moves out toward x = w / 5, y = w / 25 and back past its start,
        // ending where it began after 13000 ms. The y target here is derived from the screen
        // width, not the height.
        ViewPropertyAnimator.animate(bianAmImageView).alpha(0.5f).x(UiUtil.getScreenWidth() / 5).y(UiUtil.getScreenWidth() / 25).setDuration(13000).setInterpolator(new CycleInterpolator(1)).start();
        //云1
        final ImageView yun1imageView = new ImageView(this.context);
        yun1imageView.setBackgroundResource(R.drawable.gift_big_hallowmas_yun1);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.width = UiUtil.getScreenWidth() / 2;
        // Each cloud's height uses the same width-ratio pattern. Each cloud has its own ratio,
        // margins and cycle length: 13000, 20000, 16000 and 16000 ms.
        layoutParams.height = UiUtil.getScreenWidth() / 2 * 40 / 355;
        layoutParams.setMargins(UiUtil.dpToPx(50), UiUtil.dpToPx(40), 0, 0);
        yun1imageView.setLayoutParams(layoutParams);
        parent.addView(yun1imageView);
        ViewPropertyAnimator.animate(yun1imageView).alpha(0.5f).x(UiUtil.getScreenWidth() / 10).setDuration(13000).setInterpolator(new CycleInterpolator(1)).start();
        //云2
        final ImageView yun2imageView = new ImageView(this.context);
        yun2imageView.setBackgroundResource(R.drawable.gift_big_hallowmas_yun2);
        layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.width = UiUtil.getScreenWidth() / 2;
        layoutParams.height = UiUtil.getScreenWidth() / 2 * 41 / 355;
        layoutParams.setMargins(UiUtil.dpToPx(200), UiUtil.dpToPx(70), 0, 0);
        yun2imageView.setLayoutParams(layoutParams);
        parent.addView(yun2imageView);
        // At 20000 ms, this cloud is still moving well after the witch chain reports its end at
        // about 11 s.
        ViewPropertyAnimator.animate(yun2imageView).alpha(0.5f).x(-UiUtil.getScreenWidth() / 15).y(UiUtil.getScreenWidth() / 15).setDuration(20000).setInterpolator(new CycleInterpolator(1)).start();
        //云3
        final ImageView yun3imageView = new ImageView(this.context);
        yun3imageView.setBackgroundResource(R.drawable.gift_big_hallowmas_yun3);
        layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.width = UiUtil.getScreenWidth() / 2;
        layoutParams.height = UiUtil.getScreenWidth() / 2 * 61 / 450;
        layoutParams.setMargins(UiUtil.dpToPx(100), UiUtil.dpToPx(100), 0, 0);
        yun3imageView.setLayoutParams(layoutParams);
        parent.addView(yun3imageView);
        ViewPropertyAnimator.animate(yun3imageView).alpha(0.5f).x(-UiUtil.getScreenWidth() / 10).y(UiUtil.getScreenWidth() / 30).setDuration(16000).setInterpolator(new CycleInterpolator(1)).start();
        //云4
        final ImageView yun4imageView = new ImageView(this.context);
        yun4imageView.setBackgroundResource(R.drawable.gift_big_hallowmas_yun4);
        layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.width = UiUtil.getScreenWidth() / 5 * 4;
        layoutParams.height = UiUtil.getScreenWidth() / 5 * 4 * 77 / 833;
        // The negative left margin lays this wider cloud out starting 100 dp beyond the parent's
        // left edge.
        layoutParams.setMargins(-UiUtil.dpToPx(100), UiUtil.dpToPx(120), 0, 0);
        yun4imageView.setLayoutParams(layoutParams);
        parent.addView(yun4imageView);
        ViewPropertyAnimator.animate(yun4imageView).alpha(0.8f).x(UiUtil.getScreenWidth() / 7).setDuration(16000).setInterpolator(new CycleInterpolator(1)).start();
        //女巫
        final ImageView nvimageView = new ImageView(this.context);
        nvimageView.setImageResource(R.drawable.gift_big_hallowmas_nvwu);
        // Added after the scenery, so the witch, and then the card added below, are drawn on top
        // of it.
        parent.addView(nvimageView);
        // The witch starts 300 dp left of x = 0 and 100 dp above the bottom of the screen; the
        // card is placed at the same point below.
        ViewPropertyAnimator.animate(nvimageView).x(-UiUtil.dpToPx(300)).y(UiUtil.getScreenHeight() - UiUtil.dpToPx(100)).setDuration(0).start();
        //礼物item
        final RelativeLayout rlPrivateparnet = buildGiftItem(sendUser, recevice, gift);
        RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams1.setMargins(UiUtil.dpToPx(30), UiUtil.dpToPx(-50), 0, 0);
        parent.addView(rlPrivateparnet, layoutParams1);
        ViewPropertyAnimator.animate(rlPrivateparnet).x(-UiUtil.dpToPx(300)).y(UiUtil.getScreenHeight() - UiUtil.dpToPx(100)).setDuration(0).start();
        moveInThenLeaves(rlPrivateparnet, nvimageView, parent);
    }

    /**
     * Same pattern as slideInThenFall with different targets: an eighth of the way across and
     * halfway down, reached in 2000 ms, for example (135, 960) on a 1080 by 1920 screen. The
     * witch's end starts dropLeaves.
     */
    private void moveInThenLeaves(final RelativeLayout rlPrivateparnet, final ImageView imageViewmanResId, final RelativeLayout parent) {
        int x = UiUtil.getScreenWidth() / 8;
        int y = UiUtil.getScreenHeight() / 2;
        ViewPropertyAnimator.animate(rlPrivateparnet).x(x).y(y).setDuration(2000).start();
        ViewPropertyAnimator.animate(imageViewmanResId).x(x).y(y).setDuration(2000).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                dropLeaves(rlPrivateparnet, imageViewmanResId, parent);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }
        }).start();
    }

    /**
     * Same placement and timing as dropFlowers, with the leaf drawable: four leaves fall 1000 ms
     * apart for 4000 ms each. Meanwhile the witch runs a 5000 ms no-property wait that leads to
     * fadeAndEnd.
     */
    private void dropLeaves(final RelativeLayout giftItem, final ImageView nvwuImage, final RelativeLayout parent) {
        //落叶4个
        final ImageView leaf1 = new ImageView(this.context);
        leaf1.setImageResource(R.drawable.gift_big_hallowmas_shuye);
        parent.addView(leaf1);
        final ImageView leaf2 = new ImageView(this.context);
        leaf2.setImageResource(R.drawable.gift_big_hallowmas_shuye);
        parent.addView(leaf2);
        final ImageView leaf3 = new ImageView(this.context);
        leaf3.setImageResource(R.drawable.gift_big_hallowmas_shuye);
        parent.addView(leaf3);
        final ImageView leaf4 = new ImageView(this.context);
        leaf4.setImageResource(R.drawable.gift_big_hallowmas_shuye);
        parent.addView(leaf4);
        ViewPropertyAnimator.animate(leaf1).x(UiUtil.getScreenWidth()).y(-UiUtil.dpToPx(300)).scaleX(1.5f).scaleY(1.5f).setDuration(0).start();
        ViewPropertyAnimator.animate(leaf2).x(UiUtil.getScreenWidth()).y(-UiUtil.dpToPx(300)).scaleX(1.5f).scaleY(1.5f).setDuration(0).start();
        ViewPropertyAnimator.animate(leaf3).x(UiUtil.getScreenWidth()).y(-UiUtil.dpToPx(300)).scaleX(1.5f).scaleY(1.5f).setDuration(0).start();
        ViewPropertyAnimator.animate(leaf4).x(UiUtil.getScreenWidth()).y(-UiUtil.dpToPx(300)).scaleX(1.5f).scaleY(1.5f).setDuration(0).start();
        ViewPropertyAnimator.animate(leaf1).x(-UiUtil.getScreenWidth() / 2 - UiUtil.dpToPx(50)).y(UiUtil.getScreenHeight()).setDuration(4000).start();
        ViewPropertyAnimator.animate(leaf2).x(-UiUtil.getScreenWidth() / 2 - UiUtil.dpToPx(50)).y(UiUtil.getScreenHeight()).setDuration(4000).setStartDelay(1000).start();
        ViewPropertyAnimator.animate(leaf3).x(-UiUtil.getScreenWidth() / 2 - UiUtil.dpToPx(50)).y(UiUtil.getScreenHeight()).setDuration(4000).setStartDelay(2000).start();
        ViewPropertyAnimator.animate(leaf4).x(-UiUtil.getScreenWidth() / 2 - UiUtil.dpToPx(50)).y(UiUtil.getScreenHeight()).setDuration(4000).setStartDelay(3000).start();
        ViewPropertyAnimator.animate(nvwuImage).setDuration(5000).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                fadeAndEnd(giftItem, nvwuImage);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }
        }).start();
    }

    /**
     * Shrinks card and witch to 0.1 scale and 0.1 alpha while moving them to x = w / 6 * 3 and y =
     * w / 6, both from the screen width. With width 1080 that is (540, 180). The witch's end
     * reports onAnimationEnd, while the scenery loops may still be running.
     */
    private void fadeAndEnd(final RelativeLayout giftItem, final ImageView nvwuImage) {
        int x = UiUtil.getScreenWidth() / 6 * 3;
        int y = UiUtil.getScreenWidth() / 6;
        ViewPropertyAnimator.animate(giftItem).x(x).y(y).alpha(0.1f).scaleX(0.1f).scaleY(0.1f).setDuration(4000).start();
        ViewPropertyAnimator.animate(nvwuImage).x(x).y(y).alpha(0.1f).scaleX(0.1f).scaleY(0.1f).setDuration(4000).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if (null != listener)
                    listener.onAnimationEnd();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }
        }).start();
    }

    /**
     * 横向飘过的送礼提示
     * @param llPrivateParent
     * @param index
     * @param sendUser
     * @param recevice
     * @param gift
     */
    public void showPrivateGift(final RelativeLayout llPrivateParent, final int index, final User sendUser, final User recevice, final Gift gift) {
        // Fills the same card content as buildGiftItem from a separate layout. When someone else
        // is the sender, the second line says the gift was given to "you" rather than naming the
        // receiver.
        View giftView = View.inflate(this.context, R.layout.private_gave_gift_item_anim, null);
        RelativeLayout rlPrivateparnet = giftView.findViewById(R.id.rl_anim_give_gift_private_parent);
        CircularImageView ivHeadImage = giftView.findViewById(R.id.iv_userhead_image);
        ivHeadImage.setErrorImageResId(R.drawable.default_ovaled_my);
        ivHeadImage.setDefaultImageResId(R.drawable.default_ovaled_my);
        ivHeadImage.loadImage(sendUser.face_s, VideoApplication.getInstance().getImageLoader());
        ivHeadImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != listener)
                    listener.onAvatarClick(sendUser);
            }
        });
        ivHeadImage.setTag(sendUser);

        TextView tvname = giftView.findViewById(R.id.tv_private_gave_gift_username);
        TextView tvContent = giftView.findViewById(R.id.tv_private_gave_gift_username_buttom);
        NetworkImageView imageView = giftView.findViewById(R.id.iv_private_gave_gift_giftimage);
        imageView.setImageUrl(gift.image, VideoApplication.getInstance().getImageLoader());
        if (sendUser.uid.equals(AccountManager.getAccount().uid)) {
            tvname.setText("我送了" + gift.name + "给");
            tvContent.setText(recevice.nickname);
        } else {
            tvname.setText(sendUser.nickname);
            tvContent.setText("送了你" + gift.name);
        }
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Four lanes 50 dp apart, chosen by index modulo 4. Indexes 0 and 4 share the top lane,
        // index 5 sits 50 dp down, and index 7 sits 150 dp down.
        layoutParams.setMargins(0, UiUtil.dpToPx((index % 4) * 50), 0, 0);
        llPrivateParent.addView(giftView, layoutParams);
        // The layout found by id is moved one screen width right at once. The next animation
        // brings it back by width plus 150 dp over 10000 ms, ending 150 dp left of its laid-out x.
        ViewPropertyAnimator.animate(rlPrivateparnet).xBy(UiUtil.getScreenWidth()).setDuration(0).start();
        ViewPropertyAnimator.animate(rlPrivateparnet).xBy(-UiUtil.getScreenWidth() - UiUtil.dpToPx(150)).setDuration(10000).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Removes child 0, the oldest remaining line, not necessarily the view whose
                // animation just ended. With equal 10000 ms durations, lines finish in the order
                // they were added.
                if (llPrivateParent.getChildCount() > 0) {
                    llPrivateParent.removeViewAt(0);
                }
                int count = llPrivateParent.getChildCount();
                // This method only ever sets the container to GONE; nothing here makes it visible
                // again.
                if (count == 0) {
                    llPrivateParent.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }
        }).start();
    }

    /**
     * 弹幕
     */
    public void showDanmu(final RelativeLayout llPrivateParent, final int index, final User sendUser, final String text) {
        // Builds one chat line with the avatar, the nickname followed by a colon, and the message
        // text. The text is capped at 80% of the screen width. Unlike showPrivateGift, the whole
        // inflated view is moved.
        View giftView = View.inflate(this.context, R.layout.live_chat_danmu_item_anim, null);
        RelativeLayout rlPrivateparnet = giftView.findViewById(R.id.rl_live_chat_danmu_item_parent);
        CircularImageView ivHeadImage = giftView.findViewById(R.id.iv_userhead_image);
        TextView tvname = giftView.findViewById(R.id.tv_username);
        TextView tvContent = giftView.findViewById(R.id.tv_desc);
        tvContent.setMaxWidth((int)(0.8 * UiUtil.getScreenWidth()));
        ivHeadImage.setErrorImageResId(R.drawable.default_ovaled_my);
        ivHeadImage.setDefaultImageResId(R.drawable.default_ovaled_my);
        ivHeadImage.loadImage(sendUser.face_s, VideoApplication.getInstance().getImageLoader());
        ivHeadImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != listener)
                    listener.onAvatarClick(sendUser);
            }
        });
        ivHeadImage.setTag(sendUser);
        tvname.setText(sendUser.nickname +":");
        tvContent.setText(text);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Six lanes 35 dp apart: index 8 uses 8 % 6 = 2, so it sits 70 dp from the top.
        layoutParams.setMargins(0, UiUtil.dpToPx((index % 6) * 35), 0, 0);
        llPrivateParent.addView(giftView, layoutParams);
        // The line starts one screen width to the right and travels two widths left in 15000 ms, a
        // net move of one width to the left of its laid-out x.
        ViewPropertyAnimator.animate(giftView).xBy(UiUtil.getScreenWidth()).setDuration(0).start();
        ViewPropertyAnimator.animate(giftView).xBy(-2 * UiUtil.getScreenWidth()).setDuration(15000).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Same cleanup as showPrivateGift: child 0 is removed, and the container is hidden
                // once it has no children.
                if (llPrivateParent.getChildCount() > 0) {
                    llPrivateParent.removeViewAt(0);
                }
                int count = llPrivateParent.getChildCount();
                if (count == 0) {
                    llPrivateParent.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }
        }).start();
    }

    /**
     * Replaces any earlier listener. Pass null to stop callbacks.
     */
    public void setListener(GiftAnimationListener listener) {
        this.listener = listener;
    }
}
