/*
 * Shows a grid of emojis, one per cell, from a list of code points supplied by the caller. Each
 * cell is a centred TextView with 24 sp text, 44 dp tall and as wide as its column. Its text is
 * the emoji that EmojiManager builds from the code point.
 */
package cn.gartatia.video.live.emoji;

import android.app.Activity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Grid cells for emojis given by code point (EmojiManager.emojiResIds); getItem gives the code
 * point back.
 */
public class ImageAdapter extends BaseAdapter {

    private final Activity activity;
    /**
     * This is the caller's list, not a copy; changes to it show after notifyDataSetChanged.
     */
    private final List<Integer> emojis;

    public ImageAdapter(Activity activity, List<Integer> emojis) {
        this.activity = activity;
        this.emojis = emojis;
    }

    @Override
    public int getCount() {
        return emojis.size();
    }

    @Override
    public Integer getItem(int position) {
        return emojis.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView cell = (TextView) convertView;
        if (cell == null) {
            cell = new TextView(activity);
            cell.setGravity(Gravity.CENTER);
            cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
            // 44 dp is converted to pixels for this display and truncated to int: at density 2.0
            // that gives 88 px.
            int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44, activity.getResources().getDisplayMetrics());
            cell.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, size));
        }
        // The text is reset on every bind, so a recycled cell shows the emoji of its new position.
        cell.setText(EmojiManager.getInstance().toSpannable(getItem(position), activity));
        return cell;
    }
}
