/*
 * Image view that sizes itself from its drawable. It fills the available width or height and
 * derives the other side from the drawable's aspect ratio or from a set height/width ratio.
 * onMeasure hands off to setSize, which picks the axis by preference.
 */
package lk.bhasha.sdk.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;

public class ImageViewPlus extends AppCompatImageView {

    public static final int AUTO_RESIZE = 1;
    public static final int FULL_WIDTH = 2;
    public static final int FULL_HEIGHT = 3;
    private int preference = AUTO_RESIZE;
    /**
     * Height divided by width; the value 1 means the drawable's own ratio is used instead.
     */
    private float ratio = 1;

    public ImageViewPlus(Context context) {
        super(context);
    }

    public ImageViewPlus(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageViewPlus(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    public void setPreference(int preference) {
        this.preference = preference;
    }

    public void setPreference(int preference, float ratio_h_w) {
        this.preference = preference;
        this.ratio = ratio_h_w;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (getDrawable() != null) {
            setSize(widthMeasureSpec, heightMeasureSpec);
        } else {
            // With no drawable the view takes no space.
            setMeasuredDimension(0, 0);
        }
    }

    private void setSize(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable drawable = getDrawable();
        switch (preference) {
            case AUTO_RESIZE:
                // Auto mode fills the height for drawables taller than wide, and the width
                // otherwise, including square ones.
                if (drawable.getIntrinsicHeight() > drawable.getIntrinsicWidth()) {
                    setFullHeight(drawable, heightMeasureSpec);
                } else {
                    setFullWidth(drawable, widthMeasureSpec);
                }
                break;
            case FULL_WIDTH:
                setFullWidth(drawable, widthMeasureSpec);
                break;
            case FULL_HEIGHT:
                setFullHeight(drawable, heightMeasureSpec);
                break;
            default:
        }
    }

    /**
     * Uses the full available width; the height follows the drawable's aspect ratio
     * unless a custom height/width ratio was set.
     */
    private void setFullWidth(Drawable drawable, int widthMeasureSpec) {
        // Example: width 300 and a 200x100 drawable give ceil(300*100/200) = 150; with ratio 0.5
        // the height is ceil(300*0.5) = 150.
        int width, height;
        width = View.MeasureSpec.getSize(widthMeasureSpec);
        if (ratio == 1) {
            height = (int) Math.ceil((width * drawable.getIntrinsicHeight() * 1.0f) / drawable.getIntrinsicWidth());
        } else {
            height = (int) Math.ceil(width * ratio);
        }
        setMeasuredDimension(width, height);
    }

    /**
     * Uses the full available height; the width follows the drawable's aspect ratio
     * unless a custom ratio was set.
     */
    private void setFullHeight(Drawable drawable, int heightMeasureSpec) {
        // Example: height 300 and a 100x200 drawable give width ceil(300*100/200) = 150; with
        // ratio 2 the width is ceil(300/2) = 150.
        int width, height;
        height = View.MeasureSpec.getSize(heightMeasureSpec);
        if (ratio == 1) {
            width = (int) Math.ceil((height * drawable.getIntrinsicWidth() * 1.0f) / drawable.getIntrinsicHeight());
        }else {
            width = (int) Math.ceil(height / ratio);
        }
        setMeasuredDimension(width, height);
    }
}
