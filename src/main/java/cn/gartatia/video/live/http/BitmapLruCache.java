/*
 * Keys decoded bitmaps by request URL for Volley's ImageLoader, evicting the least recently used
 * ones once the total passes the limit.
 */
package cn.gartatia.video.live.http;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/** Volley's image cache in memory: sized in kilobytes, an eighth of the heap by default or the given megabytes. */
public class BitmapLruCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

    public BitmapLruCache() {
        // For example, a 256 MB heap gives 262,144 KB / 8 = 32,768 KB.
        super((int) (Runtime.getRuntime().maxMemory() / 1024 / 8));
    }

    public BitmapLruCache(int megabytes) {
        super(megabytes * 1024);
    }

    @Override
    protected int sizeOf(String key, Bitmap bitmap) {
        // Must match the constructors' kilobyte unit: a 1000 by 1000 ARGB_8888 bitmap is 4,000,000
        // bytes, counted as 3906.
        return bitmap.getByteCount() / 1024;
    }

    @Override
    public Bitmap getBitmap(String url) {
        return get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        put(url, bitmap);
    }
}
