// Stand-in for FlycoDialog's NormalDialog (not served): a rounded alert with a title, a message and one to three buttons that call their listeners.
package com.flyco.dialog.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.dialog.widget.internal.BaseAlertDialog;

public class NormalDialog extends BaseAlertDialog<NormalDialog> {
    private int style;
    private TextView titleView;
    private TextView contentView;
    private final TextView[] buttons = new TextView[3];
    private LinearLayout buttonRow;
    private View divider;

    public NormalDialog(Context context) {
        super(context);
    }

    /** Layout style: 0 left-aligned title, 1 centred title and message. */
    public NormalDialog a(int style) {
        this.style = style;
        return changed();
    }

    @Override
    protected NormalDialog changed() {
        if (titleView != null) {
            b();
        }
        return this;
    }

    private int dp(float v) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, e.getResources().getDisplayMetrics());
    }

    @Override
    public View a() {
        LinearLayout root = new LinearLayout(e);
        root.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(dp(cornerRadius));
        root.setBackground(bg);
        titleView = new TextView(e);
        titleView.setPadding(dp(20), dp(15), dp(20), dp(5));
        root.addView(titleView);
        contentView = new TextView(e);
        contentView.setPadding(dp(20), dp(10), dp(20), dp(15));
        root.addView(contentView);
        divider = new View(e);
        root.addView(divider, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
        buttonRow = new LinearLayout(e);
        for (int i = 0; i < buttons.length; i++) {
            final int index = i;
            buttons[i] = new TextView(e);
            buttons[i].setGravity(Gravity.CENTER);
            buttons[i].setPadding(0, dp(12), 0, dp(12));
            buttons[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onButtonClick(index);
                }
            });
            buttonRow.addView(buttons[i], new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        root.addView(buttonRow);
        return root;
    }

    @Override
    public void b() {
        titleView.setVisibility(titleShow ? View.VISIBLE : View.GONE);
        titleView.setText(title);
        titleView.setTextColor(titleTextColor);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleTextSize);
        titleView.setGravity(style == 1 ? Gravity.CENTER : Gravity.CENTER_VERTICAL);
        contentView.setText(content);
        contentView.setTextColor(contentTextColor);
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, contentTextSize);
        contentView.setGravity(style == 1 ? Gravity.CENTER : contentGravity);
        divider.setBackgroundColor(dividerColor);
        for (int i = 0; i < buttons.length; i++) {
            // With one button this stub shows the leftmost slot, while FlycoDialog's one-button
            // layout shows only its middle button.
            buttons[i].setVisibility(i < btnNum ? View.VISIBLE : View.GONE);
            buttons[i].setText(btnTexts[i]);
            buttons[i].setTextColor(btnTextColors[i]);
        }
    }
}
