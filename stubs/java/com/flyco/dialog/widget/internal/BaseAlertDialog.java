// Stand-in for FlycoDialog's alert base (not served): holds the title, content, buttons and their click listeners of an alert dialog.
package com.flyco.dialog.widget.internal;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;

import com.flyco.dialog.widget.base.BaseDialog;

@SuppressWarnings("unchecked")
public abstract class BaseAlertDialog<T extends BaseAlertDialog<T>> extends BaseDialog<T> {
    protected String title = "提示";
    protected boolean titleShow = true;
    protected int titleTextColor = Color.BLACK;
    protected float titleTextSize = 20f;
    protected String content;
    protected int contentGravity = Gravity.CENTER_VERTICAL;
    protected int contentTextColor = Color.DKGRAY;
    protected float contentTextSize = 17f;
    protected int btnNum = 2;
    protected String[] btnTexts = {"取消", "确定", "继续"};
    protected int[] btnTextColors = {Color.DKGRAY, Color.DKGRAY, Color.DKGRAY};
    protected int dividerColor = Color.LTGRAY;
    protected float cornerRadius = 3f;
    protected com.flyco.dialog.a.a[] listeners = {};

    public BaseAlertDialog(Context context) {
        super(context);
        widthScale = 0.88f;
    }

    /** Title text. */
    public T a(String text) {
        title = text;
        return changed();
    }

    /** Content text. */
    public T b(String text) {
        content = text;
        return changed();
    }

    /** Whether the title shows. */
    public T c(boolean show) {
        titleShow = show;
        return changed();
    }

    public T e(int color) {
        titleTextColor = color;
        return changed();
    }

    public T e(float sizeSp) {
        titleTextSize = sizeSp;
        return changed();
    }

    public T b(int color) {
        contentTextColor = color;
        return changed();
    }

    public T d(float sizeSp) {
        contentTextSize = sizeSp;
        return changed();
    }

    public T d(int gravity) {
        contentGravity = gravity;
        return changed();
    }

    public T c(int color) {
        dividerColor = color;
        return changed();
    }

    public T f(float radiusDp) {
        cornerRadius = radiusDp;
        return changed();
    }

    /** Number of buttons, 1 to 3. */
    public T f(int num) {
        // Counts outside 1 to 3 are clamped here, while FlycoDialog throws an
        // IllegalStateException for them.
        btnNum = Math.max(1, Math.min(3, num));
        return changed();
    }

    /** Button texts, left to right. */
    public T a(String... texts) {
        // Texts fill the slots from the left here, while FlycoDialog gives a single text to its
        // middle button.
        System.arraycopy(texts, 0, btnTexts, 0, Math.min(texts.length, btnTexts.length));
        return changed();
    }

    /** Button text colours, left to right. */
    public T a(int... colors) {
        System.arraycopy(colors, 0, btnTextColors, 0, Math.min(colors.length, btnTextColors.length));
        return changed();
    }

    /** Click listeners of the buttons, left to right; a button without one just closes the dialog. */
    public void a(com.flyco.dialog.a.a... l) {
        // One listener likewise goes to the first button here, while FlycoDialog binds it to the
        // middle button.
        listeners = l;
    }

    /** Called after each setter; the dialog redraws when it is already built. */
    protected T changed() {
        return (T) this;
    }

    protected void onButtonClick(int index) {
        if (index < listeners.length && listeners[index] != null) {
            listeners[index].a();
        } else {
            dismiss();
        }
    }
}
