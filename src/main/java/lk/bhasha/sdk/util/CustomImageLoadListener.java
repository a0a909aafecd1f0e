/*
 * Adapts Universal Image Loader callbacks to a single callback. onImageLoad gets the bitmap when
 * loading completes and null when loading fails or is cancelled, so the receiver must handle null.
 * The start callback stays the empty one inherited from SimpleImageLoadingListener.
 */
package lk.bhasha.sdk.util;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Hands the loaded image, or null when it could not be loaded, to an {@link OnImageLoadListener}
 */
public class CustomImageLoadListener extends SimpleImageLoadingListener {
    /**
     * Must be non-null: each callback calls it without a check.
     */
    private OnImageLoadListener onImageLoadListener;

    public interface OnImageLoadListener {
        void onImageLoad(Bitmap loadedImage);
    }

    public CustomImageLoadListener(OnImageLoadListener onImageLoadListener) {
        this.onImageLoadListener = onImageLoadListener;
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        onImageLoadListener.onImageLoad(loadedImage);
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        onImageLoadListener.onImageLoad(null);
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
        onImageLoadListener.onImageLoad(null);
    }
}
