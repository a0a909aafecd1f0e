/*
 * Text view whose typeface is loaded from an asset file named by SettRenderingEngine.getFontName.
 * The font is applied with a requested style, plus subpixel and linear text flags. The code-only
 * constructor uses the NORMAL style, while the XML constructors first read android:textStyle. The
 * public setCustomFont overloads can switch to another asset later. They return false and log when
 * the asset cannot be loaded, leaving the current typeface in place.
 */
package lk.bhasha.sdk.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

import lk.bhasha.sdk.SettRenderingEngine;

public class TextViewPlus extends AppCompatTextView {
    private static final String TAG = "TextViewPlus";
    private Rect bounds = new Rect();
    /**
     * Kept so setCustomFont(String, int) can reach the assets without a Context argument.
     */
    Context context;

    public TextViewPlus(Context context) {
        super(context);
        this.context = context;
        this.setCustomFont(context, SettRenderingEngine.getFontName(context) , Typeface.NORMAL);
    }

    public TextViewPlus(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setCustomFont(context, attrs);
    }

    public TextViewPlus(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        setCustomFont(context, attrs);
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        super.setText(text, type);
    }

    private void setCustomFont(Context ctx, AttributeSet attrs) {
        // Only textStyle is requested, so index 0 of the TypedArray is that attribute; when it is
        // absent, NORMAL is used.
        int[] attributeArray = new int[]{
                android.R.attr.textStyle
        };
        TypedArray typedArray = ctx.obtainStyledAttributes(attrs, attributeArray);
        int textStyle = typedArray.getInt(0, Typeface.NORMAL);
        // TypedArray instances are pooled, so it is recycled right after reading.
        typedArray.recycle();
        this.setCustomFont(ctx, SettRenderingEngine.getFontName(ctx), textStyle);
    }

    public boolean setCustomFont(Context ctx, String asset, int typeface){
        Typeface tf;
        try {
            // createFromAsset throws when the asset is missing or unreadable; the catch logs it
            // and returns false before any typeface or flag change.
            tf = Typeface.createFromAsset(ctx.getAssets(), asset);
        } catch (Exception e) {
            Log.e(TAG, "Could not get typeface: " + e.getMessage());
            return false;
        }
        setTypeface(tf, typeface);
        // OR keeps the existing paint flags and adds subpixel positioning and linear text scaling.
        setPaintFlags(getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG | Paint.LINEAR_TEXT_FLAG);
        return true;

    }

    public boolean setCustomFont(String asset, int textStyle){
        try {
            Typeface tf = Typeface.createFromAsset(context.getAssets(), asset);
            setTypeface(tf, textStyle);
            setPaintFlags(getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG | Paint.LINEAR_TEXT_FLAG);
            return true;
        } catch (Exception e) {
            Log.e(TAG, "Could not get typeface: " + e.getMessage());
        }
        return false;
    }
}
