/*
 * Holds attribute id arrays. A view reading its XML attributes uses each id's position in its
 * array as the index, so reordering an array changes which value each index gives.
 */
package cn.gartatia.video.live;

/**
 * Attribute id arrays for the custom views that read their XML attributes by index.
 */
public final class AttrIds {

    public static final class styleable {
        /** index 0 radiusX, 1 radiusY (dimensions) */
        public static final int[] RoundAngleImageView = {R.attr.radiusX, R.attr.radiusY};
    }

    public static final class StyleableIds {
        /** index 0: the colour of the loading labels */
        public static final int[] PullToRefresh = {android.R.attr.textColor};
    }
}
