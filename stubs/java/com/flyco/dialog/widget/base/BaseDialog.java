// Stand-in for FlycoDialog's base dialog (not served): an android Dialog whose content comes from a(), sized by width/height scales, with window animations and an optional auto dismiss.
package com.flyco.dialog.widget.base;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.flyco.a.a_2;

@SuppressWarnings("unchecked")
public abstract class BaseDialog<T extends BaseDialog<T>> extends Dialog {
    /** The context the dialog was made with. */
    protected Context e;
    protected float widthScale;
    protected float heightScale;
    protected int gravity = android.view.Gravity.CENTER;
    private a_2 showAnim;
    private a_2 dismissAnim;
    private boolean autoDismiss;
    private long autoDismissDelay = 1500;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable autoDismissTask = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };

    public BaseDialog(Context context) {
        super(context);
        e = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /** Builds the content view (onCreateView). */
    public View a() {
        return onCreateView();
    }

    /** Binds the content before each show (setUiBeforShow). */
    public void b() {
        setUiBeforShow();
    }

    public View onCreateView() {
        return null;
    }

    public void setUiBeforShow() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View content = a();
        if (content != null) {
            setContentView(content);
        }
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    protected void onStart() {
        super.onStart();
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = widthScale > 0 ? (int) (dm.widthPixels * widthScale) : WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = heightScale > 0 ? (int) (dm.heightPixels * heightScale) : WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = gravity;
        // The entrance is applied here as a window animation style, while FlycoDialog plays its
        // show animator on the dialog's content view.
        lp.windowAnimations = showAnim != null ? showAnim.style() : 0;
        window.setAttributes(lp);
        b();
        if (autoDismiss) {
            handler.removeCallbacks(autoDismissTask);
            handler.postDelayed(autoDismissTask, autoDismissDelay);
        }
    }

    @Override
    public void dismiss() {
        handler.removeCallbacks(autoDismissTask);
        if (dismissAnim != null && getWindow() != null) {
            // Here the exit style is set on the window and the dialog closes at once, while
            // FlycoDialog first plays the exit animator on the content view and dismisses only
            // when it ends.
            getWindow().setWindowAnimations(dismissAnim.style());
        }
        super.dismiss();
    }

    /** Width as a share of the screen width. */
    public T a(float scale) {
        widthScale = scale;
        return (T) this;
    }

    /** Height as a share of the screen height. */
    public T b(float scale) {
        heightScale = scale;
        return (T) this;
    }

    /** Show animation; null for none. */
    public T a(a_2 anim) {
        showAnim = anim;
        return (T) this;
    }

    /** Dismiss animation; null for none. */
    public T b(a_2 anim) {
        dismissAnim = anim;
        return (T) this;
    }

    /** Whether the dialog closes itself after the auto-dismiss delay. */
    public T b(boolean auto) {
        autoDismiss = auto;
        return (T) this;
    }

    /** Auto-dismiss delay in milliseconds. */
    public T a(long delay) {
        autoDismissDelay = delay;
        return (T) this;
    }
}
