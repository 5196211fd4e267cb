/*
 * Shows a picture fetched by URL through a Volley ImageLoader. setImageUrl, and the three methods
 * that only call it, drop any request for another URL, show the default image (or nothing) and
 * then ask the loader. The listener shows the bitmap through setDisplayBitmap, or the error image
 * on failure. The current request is kept in imageContainer, so a repeat call for an already
 * loaded URL is skipped; the request is cancelled when the view leaves the window.
 */
package cn.gartatia.video.live.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

/**
 * An ImageView that loads its picture from a URL through a Volley ImageLoader, showing the default
 * image while loading and the error image on failure. A loaded bitmap goes through
 * setDisplayBitmap, which subclasses override.
 */
public class MyNetworkImageView extends ImageView {

    /** 1: crop the bitmap to fill the view (h, ratio, displayMode, imageMode and cropBitmapType all set it) */
    public int h;
    public int ratio;
    public int displayMode;
    public int imageMode;
    public int cropBitmapType;
    public Matrix g;

    private String url;
    private int defaultImageId;
    private int errorImageId;
    /**
     * The pending or finished request for url; null when no request has been made.
     */
    private ImageLoader.ImageContainer imageContainer;

    public MyNetworkImageView(Context context) {
        this(context, null);
    }

    public MyNetworkImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyNetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setDefaultImageResId(int defaultImage) {
        defaultImageId = defaultImage;
    }

    public void setErrorImageResId(int errorImage) {
        errorImageId = errorImage;
    }

    public void setImageUrl(String url, ImageLoader imageLoader) {
        if (imageContainer != null) {
            // Only a finished load of the same URL is skipped. A same-URL request still in flight
            // is cancelled and made again.
            if (TextUtils.equals(url, this.url) && imageContainer.getBitmap() != null) {
                return;
            }
            imageContainer.cancelRequest();
            imageContainer = null;
        }
        this.url = url;
        // The placeholder is shown first, so an empty URL or a null loader leaves the view showing
        // it.
        if (defaultImageId != 0) {
            setImageResource(defaultImageId);
        } else {
            setImageBitmap(null);
        }
        if (TextUtils.isEmpty(url) || imageLoader == null) {
            return;
        }
        imageContainer = imageLoader.get(url, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                // A null bitmap keeps the placeholder in place.
                if (response.getBitmap() != null) {
                    setDisplayBitmap(response.getBitmap());
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // Without an error image, the placeholder stays.
                if (errorImageId != 0) {
                    setImageResource(errorImageId);
                }
            }
        });
    }

    public void loadImage(String url, ImageLoader imageLoader) {
        setImageUrl(url, imageLoader);
    }

    public void loadImageUrl(String url, ImageLoader imageLoader) {
        setImageUrl(url, imageLoader);
    }

    public void displayImage(String url, ImageLoader imageLoader) {
        setImageUrl(url, imageLoader);
    }

    public void setDisplayBitmap(Bitmap bm) {
        // If any of these flags is 1, the scale type switches to centre crop before the bitmap is
        // shown; otherwise the existing scale type is kept.
        if (h == 1 || ratio == 1 || displayMode == 1 || imageMode == 1 || cropBitmapType == 1) {
            setScaleType(ScaleType.CENTER_CROP);
        }
        setImageBitmap(bm);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelling on detach stops a late response from setting a bitmap on a view no longer
        // shown. A later setImageUrl starts a fresh request.
        if (imageContainer != null) {
            imageContainer.cancelRequest();
            imageContainer = null;
        }
        super.onDetachedFromWindow();
    }
}
