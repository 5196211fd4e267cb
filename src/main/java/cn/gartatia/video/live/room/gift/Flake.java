/*
 * Holds the position, size, rotation, speed and scale state of one gift image, with two factories
 * that fill it. The first drops a bitmap at a random x just above the top edge, with a random fall
 * speed and spin. The second centres a bitmap over a target box and sets a scale limit and step so
 * the bitmap can grow to the box width. Fields are package-private, so classes in this package
 * read and change them directly.
 */
package cn.gartatia.video.live.room.gift;

import android.graphics.Bitmap;

public class Flake {
     int width;
     int height;
     float x, y;
     float rotation;
     float speed;
     float rotationSpeed;
     Bitmap bitmap;
     float SCALE_SPEED_VALULE = 0.06f;
     float scaleSpeed = SCALE_SPEED_VALULE;
     float scaleMaxValue = 1.f;
     float scaleValue = 0;
     long startNoScaleTime = 0;
     long noScaleTotalTime = 1000;
     String title = "";

     static Flake createFlake(float w, Bitmap bitmap) {
          Flake flake = new Flake();
          flake.width = bitmap.getWidth();
          float ratio = bitmap.getHeight() / bitmap.getWidth();
          flake.height = bitmap.getHeight();

          // A random x in [0, w - width) keeps the image inside width w; if the bitmap is wider
          // than w, the range goes negative.
          flake.x = (float)Math.random() * (w - flake.width);
          // The flake starts fully above the top edge: for height 40, y falls in (-80, -40].
          flake.y = 0 - (flake.height + ((float)Math.random() * flake.height));
          // Speed falls in [50, 200), the starting rotation in [-90, 90) and the spin in [-45,
          // 45).
          flake.speed = 50 + (float)Math.random() * 150;
          flake.rotation = (float)Math.random() * 180 - 90;
          flake.rotationSpeed = (float)Math.random() * 90 - 45;

          if (flake.bitmap == null) {
               flake.bitmap = Bitmap.createScaledBitmap(bitmap, flake.width, flake.height, true);
          }

          return flake;
     }

     static Flake createFlake(float x,float y,Bitmap bitmap, String title, long noScaleTotalTime, int width, int height) {
          Flake flake = new Flake();
          flake.width = width;
          flake.height = height;

          // This is the scale at which the bitmap fills the box width; for example, a 120 px box
          // over a 60 px bitmap gives 2.0.
          flake.scaleMaxValue = width / (float) bitmap.getWidth();

          flake.bitmap = bitmap;

          // Shifts the bitmap so its centre sits on the box centre: x 100, box 120 and bitmap 60
          // give 100 + 60 - 30 = 130.
          flake.x = x + flake.width/2 - flake.bitmap.getWidth()/2;

          flake.y = y + flake.height/2 - flake.bitmap.getHeight()/2;
          // Seven steps of this size take scaleValue from 0 to scaleMaxValue.
          flake.SCALE_SPEED_VALULE = flake.scaleMaxValue / 7;
          flake.scaleSpeed = flake.SCALE_SPEED_VALULE;
          flake.title = title;
          // Durations of 1000 or less keep the 1000 default.
          if (noScaleTotalTime>1000){
               flake.noScaleTotalTime = noScaleTotalTime;
          }
          return flake;
     }

}
