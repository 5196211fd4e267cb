/*
 * Toggles between a three-line limit and no limit each time the view is clicked, starting
 * collapsed.
 */
package cn.gartatia.video.live.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * A text that shows its first lines and opens to the whole text on a click (and closes on the
 * next).
 */
public class ExpandableTextView extends TextView {

    private static final int COLLAPSED_LINES = 3;
    private boolean expanded = false;

    public ExpandableTextView(Context context) {
        this(context, null);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExpandableTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Starts collapsed, so expanded = false matches what is shown.
        setMaxLines(COLLAPSED_LINES);
        // Setting this listener makes the view clickable. A later setOnClickListener call from
        // outside would replace this toggle.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                expanded = !expanded;
                setMaxLines(expanded ? Integer.MAX_VALUE : COLLAPSED_LINES);
            }
        });
    }
}
