/*
 * Adds the same four margins around every RecyclerView item, read once as pixel sizes from
 * dimension resources.
 */
package cn.gartatia.video.live.widget;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Gives every item of a RecyclerView the same margins, read from dimension resources.
 */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    private final int left, top, right, bottom;

    public SpacingItemDecoration(Context context, int leftRes, int topRes, int rightRes, int bottomRes) {
        left = context.getResources().getDimensionPixelSize(leftRes);
        top = context.getResources().getDimensionPixelSize(topRes);
        right = context.getResources().getDimensionPixelSize(rightRes);
        bottom = context.getResources().getDimensionPixelSize(bottomRes);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Margins of neighbouring items add up: with 8 px at top and bottom, two stacked items end
        // up 16 px apart.
        outRect.set(left, top, right, bottom);
    }
}
