/*
 * Drives a Gallery with a repeating Handler message. While sliding is on, each message moves the
 * selection forward one step, wrapping to the start, and schedules the next message after delay
 * ms. autoSlide only suppresses the move and keeps the timer running, whereas stopAutoSlide ends
 * the chain. A touch pauses the timer and release restarts the full delay; detaching from the
 * window clears the timer and attaching restarts it.
 */
package cn.gartatia.video.live.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * A Gallery that moves to its next item every delay ms while auto slide is on; a touch pauses it
 * until the finger is lifted.
 */
@SuppressWarnings("deprecation")
public class AutoSlideGallery extends Gallery {

    private static final int MSG_SLIDE = 1;
    private long delay = 3000L;
    private boolean autoSlide = true;
    private boolean canOnTouchEvent = true;
    private boolean sliding = false;

    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_SLIDE && sliding) {
                if (autoSlide && getCount() > 1) {
                    // Wraps with modulo, so with 4 items position 3 goes to 0. A single item or an
                    // empty gallery never moves.
                    setSelection((getSelectedItemPosition() + 1) % getCount(), true);
                }
                // Rescheduled even when no move happened, so turning autoSlide back on resumes
                // without another start call.
                sendEmptyMessageDelayed(MSG_SLIDE, delay);
            }
        }
    };

    public AutoSlideGallery(Context context) {
        super(context);
    }

    public AutoSlideGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoSlideGallery(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setAutoSlide(boolean autoSlide) {
        this.autoSlide = autoSlide;
    }

    public void setDelay(long delay) {
        this.delay = delay;
    }

    public void setCanOnTouchEvent(boolean canOnTouchEvent) {
        this.canOnTouchEvent = canOnTouchEvent;
    }

    public void startAutoSlide() {
        // Clearing first leaves only one pending message, so repeated starts do not speed up the
        // slides.
        handler.removeMessages(MSG_SLIDE);
        sliding = true;
        handler.sendEmptyMessageDelayed(MSG_SLIDE, delay);
    }

    public void stopAutoSlide() {
        sliding = false;
        handler.removeMessages(MSG_SLIDE);
    }

    public void startSlide() {
        startAutoSlide();
    }

    public void stopSlide() {
        stopAutoSlide();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!canOnTouchEvent) {
            // Returning false leaves the gesture unconsumed and skips the Gallery's own touch
            // handling.
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                handler.removeMessages(MSG_SLIDE);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (sliding) {
                    handler.removeMessages(MSG_SLIDE);
                    handler.sendEmptyMessageDelayed(MSG_SLIDE, delay);
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (sliding) {
            startAutoSlide();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeMessages(MSG_SLIDE);
        super.onDetachedFromWindow();
    }
}
