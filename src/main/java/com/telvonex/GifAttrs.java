/*
 * Holds styleable attribute tables for two gif views: each int index gives its attribute's
 * position in the array of the same prefix.
 */
package com.telvonex;

public final class GifAttrs {

    public static final class Styleable {

        public static final int GifTextureView_gifSource = 0;
        public static final int GifTextureView_isOpaque = 1;

        public static final int[] GifTextureView = {
                2130772236, 2130772237
        };

        public static final int GifView_freezesAnimation = 0;

        public static final int[] GifView = {
                2130772238
        };

    }

}
