/*
 * Holds the mutable state of one floating item: its bitmap, position, motion, scale, fade, timing
 * and text label.
 */
package cn.gartatia.video.live.room.gift;

import android.graphics.Bitmap;

public class FloatingItem {

    Bitmap bitmap;
    float posX, posY;

    float accel = 0.06f;

    float speed = accel;
    float scale = 1f;
    float alpha = 0;

    long startTime = 0L;
    long duration = 1000;

    String text = "";

}
