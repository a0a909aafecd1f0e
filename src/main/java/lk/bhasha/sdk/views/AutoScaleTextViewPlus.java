/*
 * Text view that sets its text size in pixels on each measure, so the current text fills the
 * height, the width, or the smaller of the two, drawn in a fixed asset font. onMeasure reads both
 * limits from the measure specs and asks the two helpers for the largest size along each axis. It
 * then applies the size chosen by preference. The helpers share one Rect, and each call overwrites
 * it.
 */
package lk.bhasha.sdk.views;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

/**
 * This is a class whose text auto resizes to fit in its bounds.
 */
public class AutoScaleTextViewPlus extends AppCompatTextView {
    private static final String TAG = "AutoScaleTextViewPlus";
    public static final int AUTO_RESIZE = 1;
    public static final int FULL_WIDTH = 2;
    public static final int FULL_HEIGHT = 3;
    /**
     * Kept for setCustomFont(String), which loads the font through it.
     */
    Context context;
    private Rect bounds = new Rect(); // reusing rect to avoid allocation per text measure
    /**
     * One of AUTO_RESIZE, FULL_WIDTH or FULL_HEIGHT; any other value leaves the text size
     * unchanged.
     */
    private int preference = AUTO_RESIZE;

    /**
     * the default constructors required for this class
     */
    public AutoScaleTextViewPlus(Context context) {
        super(context);
        this.context = context;
        setCustomFont(context, "fonts/BhashaSETTSinhalaTamil.dat");
    }

    public AutoScaleTextViewPlus(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // The attributes are not read; every constructor loads the same asset font.
        setCustomFont(context, attrs);
    }

    public AutoScaleTextViewPlus(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        setCustomFont(context, attrs);
    }

    /**
     * Setting sizing preference
     *
     * @param preference Sizing preference
     */
    public void setPreference(int preference) {
        this.preference = preference;
    }

    public void setText(CharSequence text, TextView.BufferType type) {
        super.setText(text, type);
    }

    private void setCustomFont(Context ctx, AttributeSet attrs) {
        setCustomFont(ctx, "fonts/BhashaSETTSinhalaTamil.dat");
    }

    /**
     * Returns false and keeps the current typeface when the asset can't be loaded.
     */
    public boolean setCustomFont(Context ctx, String asset) {
        Typeface tf = null;
        try {
            tf = Typeface.createFromAsset(ctx.getAssets(), asset);
        } catch (Exception e) {
            Log.e(TAG, "Could not get typeface: " + e.getMessage());
            return false;
        }
        setTypeface(tf);
        return true;
    }
    public boolean setCustomFont(String asset) {
        Typeface tf = null;
        try {
            tf = Typeface.createFromAsset(context.getAssets(), asset);
        } catch (Exception e) {
            Log.e(TAG, "Could not get typeface: " + e.getMessage());
            return false;
        }
        setTypeface(tf);
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int viewHeight = View.MeasureSpec.getSize(heightMeasureSpec);
        int viewWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        float heightPerTextSize = getMaxTextSizeForHeight(viewHeight);
        float widthPerTextSize = getMaxTextSizeForWidth(viewWidth);
        // Auto mode takes the smaller of the two sizes so the text fits both ways.
        if (preference == AUTO_RESIZE) {
            if (heightPerTextSize < widthPerTextSize) {
                setTextSize(TypedValue.COMPLEX_UNIT_PX, heightPerTextSize);
            } else {
                setTextSize(TypedValue.COMPLEX_UNIT_PX, widthPerTextSize);
            }
        } else if (preference == FULL_WIDTH) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, widthPerTextSize);
        } else if (preference == FULL_HEIGHT) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, heightPerTextSize);
        }
        // The view takes the spec sizes as given, whatever the spec mode.
        setMeasuredDimension(viewWidth, viewHeight);
    }

    /**
     * Scales the current size by how far the text's measured height can grow. The limit is the
     * height minus vertical padding, less a quarter. Example: height 100 with padding 10 and 10
     * gives 80, then 60; at size 40, text 30 px tall gives 40/30*60 = 80. Empty text measures zero
     * and keeps the current size.
     */
    private float getMaxTextSizeForHeight(int viewHeight) {
        int heightLimit = viewHeight - (getPaddingTop() + getPaddingBottom());
        // keep a quarter of the available height free
        heightLimit -= (heightLimit / 4);
        TextPaint textPaint = getPaint();
        textPaint.getTextBounds(getText().toString(), 0, length(), bounds);
        int textHeight = bounds.height();
        return textHeight == 0 ? getTextSize() : (getTextSize() / textHeight) * heightLimit;
    }

    /**
     * Same scaling across the width, with no reserve: width 200 with no padding, size 40 and text
     * 100 px wide give 40/100*200 = 80.
     */
    private float getMaxTextSizeForWidth(int viewWidth) {
        int widthLimit = viewWidth - (getPaddingRight() + getPaddingLeft());
        TextPaint textPaint = getPaint();
        textPaint.getTextBounds(getText().toString(), 0, length(), bounds);
        int textwidth = bounds.width();
        return textwidth == 0 ? getTextSize() : (getTextSize() / textwidth) * widthLimit;
    }
}
