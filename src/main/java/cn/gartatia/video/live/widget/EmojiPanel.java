/*
 * Builds the emoji input panel as a vertical LinearLayout: a seven-column grid of emoji cells and,
 * when an EditText is given, a delete key below it. The name list is fixed at construction. With
 * showRecent, it is reordered so that names matching the application's recently used list come
 * first. A tap first goes to the caller's listener, then records the emoji's emojiResIds value
 * into that recent list with RECENT_MAX. The new order therefore shows only in panels built later.
 */
package cn.gartatia.video.live.widget;

import android.app.Activity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.gartatia.video.live.app.VideoApplication;
import cn.gartatia.video.live.emoji.EmojiManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The emoji grid shown in place of the keyboard. Each cell shows an emoji of the given names
 * (EmojiManager.emojiNames); a tap goes to the caller's listener, whose adapter item is the name.
 * With an EditText, a delete key under the grid removes the character before the cursor. Tapped
 * emojis are kept as recently used; with showRecent they come first.
 */
public class EmojiPanel {

    public static String recentFileName = "emoji_recently_file";
    private static final int RECENT_MAX = 28;

    private final Activity activity;
    private final List<String> names;

    public EmojiPanel(Activity activity, List<String> names, boolean showRecent) {
        this.activity = activity;
        this.names = showRecent ? withRecentFirst(names) : names;
    }

    private static List<String> withRecentFirst(List<String> names) {
        List<String> ordered = new ArrayList<String>();
        // The recent list holds emojiResIds values, the same values the click handler stores. Each
        // value is matched back to a position in emojiNames.
        List<Integer> recent = VideoApplication.getInstance().getEmojiRecentlyList();
        for (Integer codePoint : recent) {
            int index = indexOfCodePoint(codePoint);
            // Drops values missing from emojiResIds and names missing from this panel's list.
            if (index >= 0 && names.contains(EmojiManager.emojiNames[index])) {
                ordered.add(EmojiManager.emojiNames[index]);
            }
        }
        for (String name : names) {
            // Skips names already placed from the recent list, so no emoji appears twice; names
            // [a, b, c] with recent [c] give [c, a, b].
            if (!ordered.contains(name)) {
                ordered.add(name);
            }
        }
        return ordered;
    }

    private static int indexOfCodePoint(int codePoint) {
        // Linear search for the first index holding the value, or -1. The index is then used into
        // emojiNames, so the two arrays must line up entry for entry.
        for (int i = 0; i < EmojiManager.emojiResIds.length; i++) {
            if (EmojiManager.emojiResIds[i] == codePoint) {
                return i;
            }
        }
        return -1;
    }

    public View createView(AdapterView.OnItemClickListener listener) {
        return createView(listener, null);
    }

    public View createView(final AdapterView.OnItemClickListener listener, final EditText editText) {
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);

        GridView grid = new GridView(activity);
        grid.setNumColumns(7);
        grid.setGravity(Gravity.CENTER);
        grid.setAdapter(new ArrayAdapter<String>(activity, 0, names) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses a recycled cell when the grid offers one; only new cells get gravity,
                // text size and the 44 dp height.
                TextView cell = (TextView) convertView;
                if (cell == null) {
                    cell = new TextView(activity);
                    cell.setGravity(Gravity.CENTER);
                    cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
                    cell.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, dp(44)));
                }
                cell.setText(EmojiManager.getInstance().codeOf(getItem(position)));
                return cell;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The caller's listener runs before the recent list is updated. position indexes
                // this panel's possibly reordered list, not emojiNames.
                if (listener != null) {
                    listener.onItemClick(parent, view, position, id);
                }
                // Looks the name up in emojiNames to find its emojiResIds value; a name outside
                // emojiNames is not recorded.
                int index = Arrays.asList(EmojiManager.emojiNames).indexOf(names.get(position));
                if (index >= 0) {
                    VideoApplication.getInstance().addEmojiRecentlyList(EmojiManager.emojiResIds[index], RECENT_MAX);
                }
            }
        });
        // A height of 0 with weight 1 lets the grid take all the space left after the delete key.
        root.addView(grid, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        if (editText != null) {
            TextView delete = new TextView(activity);
            delete.setText("\u232B");
            delete.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
            delete.setGravity(Gravity.CENTER);
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sending a DEL key down and up makes the EditText delete as the keyboard's
                    // backspace key would.
                    editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                    editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
                }
            });
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp(56), dp(40));
            params.gravity = Gravity.END;
            root.addView(delete, params);
        }
        return root;
    }

    private int dp(int value) {
        // Truncates to whole pixels; 44 dp at density 1.5 is 66 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, activity.getResources().getDisplayMetrics());
    }
}
