/*
 * Steps a counter through a list of lines. Each Handler message advances number by one, shows line
 * number mod size with a short slide-in, and schedules the next message until number reaches
 * targetNumber - 1. Rolling runs only while allowRunning is set. setIsAllowRuning starts or stops
 * the message chain, and setTargetNumber restarts it when it is idle. reset clears the lines,
 * counters, text and any pending message.
 */
package cn.gartatia.video.live.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Rolls through contentList one line at a time, each line sliding in (up or down), from number
 * until it reaches targetNumber, slowing down over the last lines. It rolls only while allowed.
 */
public class AutoScrollTextView extends TextView {

    public enum Mode {
        UP, DOWN
    }

    private static final int MSG_ROLL = 1;
    public List<String> contentList = new ArrayList<String>();
    private Mode mode = Mode.UP;
    private int number = 0;
    private int targetNumber = 0;
    private boolean allowRunning = false;

    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Stops at targetNumber - 1, so with targetNumber 5 the last line shown is index 4
            // (mod size). An empty list also ends the chain.
            if (!allowRunning || contentList.isEmpty() || number >= targetNumber - 1) {
                return;
            }
            number++;
            showCurrent();
            int left = targetNumber - 1 - number;
            // The gap grows over the last ten steps. With 10 or more lines left it is 50 ms, with
            // 3 left it is 50 + 7*30 = 260 ms, and the final step waits 350 ms.
            sendEmptyMessageDelayed(MSG_ROLL, 50 + Math.max(0, 10 - left) * 30);
        }
    };

    public AutoScrollTextView(Context context) {
        super(context);
    }

    public AutoScrollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoScrollTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    /** Adds the lines after those already there. */
    public void setContentList(ArrayList<String> list) {
        contentList.addAll(list);
    }

    public void reset() {
        handler.removeMessages(MSG_ROLL);
        contentList.clear();
        number = 0;
        targetNumber = 0;
        setText("");
    }

    public void setIsAllowRuning(boolean allow) {
        allowRunning = allow;
        handler.removeMessages(MSG_ROLL);
        if (allow) {
            handler.sendEmptyMessage(MSG_ROLL);
        }
    }

    public void setNumber(int number) {
        this.number = number;
        showCurrent();
    }

    public void setTargetNumber(int targetNumber) {
        this.targetNumber = targetNumber;
        if (allowRunning && !handler.hasMessages(MSG_ROLL)) {
            handler.sendEmptyMessage(MSG_ROLL);
        }
    }

    private void showCurrent() {
        if (contentList.isEmpty()) {
            return;
        }
        setText(contentList.get(number % contentList.size()));
        // The line starts one view height below (UP) or above (DOWN) and slides into place in 40
        // ms.
        float from = mode == Mode.UP ? getHeight() : -getHeight();
        TranslateAnimation animation = new TranslateAnimation(0, 0, from, 0);
        animation.setDuration(40);
        startAnimation(animation);
    }
}
