/*
 * Edit text that hides its own text and shows a separate TextViewPlus overlay on top of it. Every
 * text change is copied into the overlay, through SettRenderingEngine before Lollipop. init()
 * loads the font and installs that watcher. onAttachedToWindow adds the overlay to the parent
 * once, with this view's layout params and padding. setLayoutParams keeps both views sharing
 * params.
 */
package lk.bhasha.sdk.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import lk.bhasha.sdk.SettRenderingEngine;

public class EditTextPlus extends AppCompatEditText {
    private static final String TAG = EditTextPlus.class.getSimpleName();
    /**
     * Overlay that displays the text; every constructor creates it before init(), because the
     * watcher writes to it.
     */
    private TextViewPlus textView;
    /**
     * Set after the first attach, so detaching and reattaching does not add the overlay again.
     */
    private boolean isAdded = false;
    private SettRenderingEngine sett;

    public EditTextPlus(Context context) {
        super(context);
        textView = new TextViewPlus(context);
        init();
    }

    public EditTextPlus(Context context, AttributeSet attrs) {
        super(context, attrs);
        textView = new TextViewPlus(context, attrs);
        init();
    }

    public EditTextPlus(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        textView = new TextViewPlus(context, attrs, defStyleAttr);
        init();
    }

    public void setText(CharSequence text, TextView.BufferType type) {
        super.setText(text, type);
    }

    public void addTextChangedListener(TextWatcher watcher) {
        super.addTextChangedListener(watcher);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
    }

    /**
     * Adds the overlay text view to the parent the first time this view is attached.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (textView != null && !isAdded) {
            isAdded = initTextView();
        }
    }

    private void init() {
        sett = new SettRenderingEngine(getContext());
        setCustomFont(getContext(), SettRenderingEngine.getFontName(getContext()));
        addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
                String str;
                // Older versions show the rendered form and newer ones copy the raw text. The
                // overlay colour is reset to black on every change.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    str = sett.getSettString(getText().toString());
                } else {
                    str = getText().toString();
                }
                textView.setText(str);
                textView.setTextColor(Color.BLACK);
            }
        });
    }

    public TextViewPlus getTextView() {
        return this.textView;
    }

    /**
     * Places the overlay text view over this edit text and hides this view's own text.
     *
     * @return always true
     */
    private boolean initTextView() {
        // The overlay is added with the same layout params, then this view is raised above it so
        // it still receives touches and keeps the cursor. Without a ViewGroup parent nothing is
        // added, and true is still returned.
        if (getParent() != null && getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).addView(textView, this.getLayoutParams());
            bringToFront();
        }
        // Hiding the text, hint and background leaves only the overlay visible.
        setTextColor(Color.TRANSPARENT);
        setBackgroundColor(Color.TRANSPARENT);
        setHintTextColor(Color.TRANSPARENT);
        // Padding is copied once, at attach; later padding changes are not mirrored.
        textView.setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom());
        // A tap that reaches the overlay moves focus to this edit text.
        textView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                setFocusableInTouchMode(true);
                requestFocus();
            }
        });
        return true;
    }

    /**
     * Returns false and keeps the current typeface when loading fails. On success it also turns on
     * the subpixel and linear text flags.
     */
    public boolean setCustomFont(Context ctx, String asset) {
        Typeface tf = null;
        try {
            tf = Typeface.createFromAsset(ctx.getAssets(), asset);
        } catch (Exception e) {
            Log.e(TAG, "Could not get typeface: " + e.getMessage());
            return false;
        }
        this.setTypeface(tf);
        this.setPaintFlags(this.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG | Paint.LINEAR_TEXT_FLAG);
        return true;
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        // Also applied to the overlay so both views stay the same size.
        textView.setLayoutParams(params);
    }
}
