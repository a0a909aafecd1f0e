/*
 * Subclasses the SDK's ImageViewPlus and adds only the two constructors that layout inflation
 * calls with attributes, passing both straight to the parent.
 */
package lk.bhasha.lakbima.si.views;

import android.content.Context;
import android.util.AttributeSet;

import lk.bhasha.sdk.views.ImageViewPlus;

/**
 * The SDK's ImageViewPlus, inflated from layouts.
 */
public class ImageViewPlusPlus extends ImageViewPlus {

    public ImageViewPlusPlus(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageViewPlusPlus(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
