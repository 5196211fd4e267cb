/*
 * Holds one bitmap together with the position and scale it is drawn at. Position and scale are
 * fixed at construction, while the public bitmap can be swapped.
 */
package cn.gartatia.video.live.animator;

import android.graphics.Bitmap;

/**
 * One bitmap drawn by an animation view at a position and scale.
 */
public class SpriteItem {
    public Bitmap bitmap;
    private float x;
    private float y;
    private float scale = 1f;

    public SpriteItem(Bitmap bitmap, float x, float y, float scale) {
        this.bitmap = bitmap;
        this.x = x;
        this.y = y;
        this.scale = scale;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getScale() {
        return scale;
    }
}
