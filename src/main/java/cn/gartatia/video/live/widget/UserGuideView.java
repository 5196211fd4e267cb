/*
 * Builds the new-user guide from the widget_new_user_guide layout and follows page changes from
 * GuidScrollLayout through the OnScrollListener callbacks. onPrevious and onNext move
 * currentIndex, updateIndicators enables only the indicator image at that index, and onScrollEnd
 * reports the index to the page listener. The Context is held weakly and used only while inflating
 * in the constructor.
 */
package cn.gartatia.video.live.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.gartatia.video.live.R;

import java.lang.ref.WeakReference;

/**
 * New user guide view.
 */

public class UserGuideView implements GuidScrollLayout.OnScrollListener {
    public interface OnPageSelectedListener {
        void onPageSelected(int index);
    }

    private final WeakReference<Context> contextRef;
    private OnPageSelectedListener listener;
    private final View rootView;
    private GuidScrollLayout scrollLayout;
    private LinearLayout selector;
    private int currentIndex = 0;
    private ImageView[] indicators = new ImageView[4];

    public UserGuideView(Context context) {
        contextRef = new WeakReference<>(context);
        // With a null parent the root's layout attributes are not turned into layout params, so
        // the container that later receives getView() decides its size.
        rootView = LayoutInflater.from(contextRef.get()).inflate(R.layout.widget_new_user_guide, null);
        scrollLayout = (GuidScrollLayout) rootView.findViewById(R.id.ScrollLayout);
        scrollLayout.setOnScrollListener(this);
        selector = (LinearLayout) rootView.findViewById(R.id.seletor);
        indicators[0] = (ImageView) rootView.findViewById(R.id.select1);
        indicators[1] = (ImageView) rootView.findViewById(R.id.select2);
        indicators[2] = (ImageView) rootView.findViewById(R.id.select3);
        indicators[3] = (ImageView) rootView.findViewById(R.id.select4);
        updateIndicators();
    }

    public void setListener(OnPageSelectedListener listener) {
        this.listener = listener;
    }

    public View getView() {
        return rootView;
    }

    private void updateIndicators() {
        for (int i = 0; i < 4; i++) {
            // The indicator at currentIndex is enabled and every other one disabled, so with
            // currentIndex 2 only indicators[2] is enabled.
            if (currentIndex == i) {
                indicators[currentIndex].setEnabled(true);
            } else {
                indicators[i].setEnabled(false);
            }
        }
        // Redraw prompt page point
        selector.requestLayout();
    }

    @Override
    public void onPrevious() {
        // Stops at the first page, so a previous-scroll at index 0 changes nothing.
        if (currentIndex > 0) {
            currentIndex--;
            updateIndicators();
        }
    }

    @Override
    public void onNext() {
        if (currentIndex < 4) {
            currentIndex++;
            updateIndicators();
        }
    }

    @Override
    public void onScrollEnd() {
        // setListener must be called before the first scroll ends, since the listener is used
        // without a null check.
        listener.onPageSelected(currentIndex);
    }

    public void clearImages() {
        for (ImageView imageView : indicators) {
            imageView.setImageBitmap(null);
        }
    }
}
