/*
 * Renders Sinhala and Tamil text for places that cannot use the SDK's custom font directly,
 * notably notification titles. createNotification converts the title with SettRenderingEngine and,
 * when the conversion changes it, replaces the standard title with a bitmap produced by drawText.
 * drawText converts the text again, sizes a bitmap from the screen width, and paints the text
 * using the typeface from getCustomFont and the text color of an inflated TextView.
 * createNotification and drawText each build their own SettRenderingEngine, so a package outside
 * the allowed prefix can see the engine's alert more than once per notification.
 */
package lk.bhasha.sdk;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.app.NotificationCompat;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.RemoteViews;
import android.widget.TextView;

public class SettUtil {

    public static final String DEFAULT_ENCODING = "UTF8";

    /**
     * Loads the custom font typeface, or null if it could not be loaded.
     */
    public static Typeface getCustomFont(Context context) {
        // getFontName gives null for packages outside the prefix. Any failure in createFromAsset
        // is logged and null is returned, and drawText then paints with the default typeface.
        String fontName = SettRenderingEngine.getFontName(context);
        Typeface tf = null;
        try {
            tf = Typeface.createFromAsset(context.getAssets(), fontName);
        } catch (Exception e) {
            Log.e(SettUtil.class.getSimpleName(), "Could not get typeface: ", e);
        }
        return tf;
    }

    /**
     * Creates a notification.
     *
     * If the title changes when converted to SETT, it is drawn as a bitmap
     * with the custom font in a custom layout; otherwise a standard notification is built.
     *
     * @return the notification, or null if the title is null
     */
    public static Notification createNotification(Context context, Bitmap largeIcon, String title, String contentText, PendingIntent contentIntent) {
        if (title == null) {
            return null;
        }
        SettRenderingEngine sett = new SettRenderingEngine(context);
        String settTitle = sett.getSettString(title);
        // Equal strings mean the title needs no SETT form. From API 21, or for packages outside
        // the prefix, getSettString returns its input unchanged, so this is always true there and
        // the standard notification is built.
        boolean isEnglish = title.equals(settTitle);
        long when = System.currentTimeMillis();
        Notification notification;
        RemoteViews notiContentView = null;
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context)
                        .setSmallIcon(R.drawable.ic_launcher);
        mBuilder.setWhen(when);

        mBuilder.setSmallIcon(R.drawable.ic_launcher);
        mBuilder.setAutoCancel(true);
        mBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
        mBuilder.setContentIntent(contentIntent);

        if(isEnglish) {
            mBuilder.setContentTitle(title);
            mBuilder.setContentText(contentText);
            mBuilder.setLargeIcon(largeIcon);
        }
        else {
            // The custom layout holds the title as a bitmap in R.id.title, the content text as
            // plain text, and largeIcon in R.id.thumbnail.
            notiContentView = new RemoteViews(context.getPackageName(), R.layout.notification);

            // drawText is given the original title and converts it itself.
            Bitmap myLogo = drawText(context, title);
            notiContentView.setImageViewBitmap(R.id.title, myLogo);
            notiContentView.setTextViewText(R.id.subtitle, contentText);
            notiContentView.setImageViewBitmap(R.id.thumbnail, largeIcon);

            mBuilder.setContent(notiContentView);
        }
        notification = mBuilder.build();
        // Assigns the custom layout directly to the built notification's contentView, replacing
        // whatever view the builder produced.
        if (notiContentView != null) {
            notification.contentView = notiContentView;
        }
        return notification;
    }

    @SuppressLint("InflateParams")
    public static Bitmap drawText(Context context, String text) {
        SettRenderingEngine sett = new SettRenderingEngine(context);

        String settString = sett.getSettString(text);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displaymetrics);

        // limit the width to 1024
        int screenWidth = displaymetrics.widthPixels;
        // The width is capped at 1024 px, then 74 px are taken off as a margin: a 1080 px wide
        // screen gives 1024 - 74 = 950 px, and a 720 px screen gives 646 px.
        if(screenWidth > 1024) {
            screenWidth = 1024;
        }
        int textViewXSize = screenWidth - 74;

        float textSize = 18;
        // Converts 18 sp to pixels. At a scaled density of 2.0 this is 36 px, which makes the
        // bitmap 54 px tall (round(1.5 × 36)) with the baseline at y = 36, leaving 18 px below it
        // for descenders.
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize, context.getResources().getDisplayMetrics());

        // X size is screen orientation dependent, but not so the Y size
        Bitmap bitmap = Bitmap.createBitmap(textViewXSize, (int)Math.round(1.5 * textSize), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // LayoutInflater is needed for the getTextColors() of TextView
        LayoutInflater vi = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating a layout TextView picks up the theme's text color; when inflation returns a
        // view, its default color replaces the NotificationTitle resource color.
        TextView dummyTextView = (TextView) vi.inflate(R.layout.dummy_textview, null);
        int textColor = context.getResources().getColor(R.color.NotificationTitle);
        if(dummyTextView != null) {
            ColorStateList colorStateList = dummyTextView.getTextColors();
            textColor = colorStateList.getDefaultColor();
        }
        Typeface tf = getCustomFont(context);
        // Only the glyphs are painted; the rest of the bitmap stays transparent over the
        // notification background.
        canvas.drawColor(Color.TRANSPARENT);
        TextPaint textPaint = new TextPaint();
        textPaint.setTypeface(tf);
        //Default style is FILL still, use Paint.Style.STROKE if only the shape is needed
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setStrokeWidth(1);
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
        textPaint.setAntiAlias(true);
        int xPos = 0;
        float yPos = textSize;
        // The text is drawn as a single line from x = 0, without wrapping or measuring, so any
        // text wider than the bitmap is cut off at its right edge.
        canvas.drawText(settString, xPos, yPos, textPaint);

        return bitmap;
    }
}
