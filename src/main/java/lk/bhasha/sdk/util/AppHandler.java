/*
 * Static helpers shared across the SDK. They build request headers from shared preferences, check
 * connectivity, and render text into transparent bitmaps as wide as the screen, using an asset
 * font and a color read from the notification title style. Other helpers resolve resources by name
 * with version-specific calls, load images through the Universal Image Loader singleton, and send
 * support chat messages. A message goes from sendNewMessage through an optional append to the
 * serialized history file (saveChat over readChatHistory), then into an AppData object with device
 * and instance ids, which is posted as JSON through DownloadData. Shared state is the lazily built
 * settRenderingEngine and the public imageLoader singleton, which whichever image method runs
 * first initializes.
 */
package lk.bhasha.sdk.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.text.Spanned;
import android.text.TextPaint;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.iid.InstanceID;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import lk.bhasha.sdk.AuthManager;
import lk.bhasha.sdk.R;
import lk.bhasha.sdk.SettRenderingEngine;
import lk.bhasha.sdk.SupportActivity;
import lk.bhasha.sdk.configs.Constantz;
import lk.bhasha.sdk.model.AuthenticationData;
import lk.bhasha.sdk.model.DownloadDataBuilder;
import lk.bhasha.sdk.model.SupportChat;
import lk.bhasha.sdk.service.DownloadData;
import lk.bhasha.sdk.service.NotificationBroadcastReceiver;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This utility class is available publicly
 */

@SuppressWarnings({"unused", "deprecation"})
public class AppHandler {

    // Resource type passed to getIdentifier; getIcLauncher tries this type before
    // DRAWABLE_RESOURCE.
    private static final String MIPMAP_RESOURCE = "mipmap";

    // Alignment values for drawText. CENTER sizes the bitmap from the line count, while TOP and
    // BOTTOM force a fixed 32dp height, and BOTTOM also moves the baseline near the bottom edge.
    public static final int ALIGNMENT_CENTER = 0;
    public static final int ALIGNMENT_TOP = 1;
    public static final int ALIGNMENT_BOTTOM = 2;

    private static final String STRING_RESOURCE = "string";
    private static final String COLOR_RESOURCE = "color";
    private static final String DRAWABLE_RESOURCE = "drawable";
    // Id written into the update alert data built by getUpdateAlertDataObject.
    private static final int UPDATE_ALERT_ID = 1005;
    // Built lazily by getString(Context, String) on pre-Lollipop devices only, using the context
    // of the first call, and reused for every later call.
    private static SettRenderingEngine settRenderingEngine;

    // Library singleton shared by getImageBitmap and getImageOption; whichever of them first sees
    // it uninitialized applies its own configuration.
    public static ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * This method will return headers of the backend request
     *
     * @param context this is required for shared preference reference
     * @return map of headers
     */
    public static HashMap<String, String> getHeaders(Context context) {
        // A new map is returned on every call, so callers may add their own headers without
        // affecting others.
        HashMap<String, String> headers = new HashMap<>();
        headers.put("api-key", "YOUR_API_KEY");
        SharedPreferences preferences = context.getSharedPreferences("my_preference", Context.MODE_PRIVATE);
        // When no auth key has been saved yet, the header is still sent, with an empty string
        // value.
        headers.put("auth-key", preferences.getString("pref_auth_key", ""));
        return headers;
    }

    /**
     * Check if connected
     *
     * @param context application context
     * @return is connected flag
     */
    public static boolean isConnected(Context context) {
        // Returns true if any known network is CONNECTED, not only the default one.
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        // From Lollipop the Network list is walked; older levels fall back to getAllNetworkInfo.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? isConnectedLollipop(connectivityManager) :
                isConnectedPreLollipop(connectivityManager);
    }

    private static boolean isConnectedPreLollipop(ConnectivityManager connectivityManager) {
        // A missing connectivity service is treated as offline.
        if (connectivityManager != null) {
            NetworkInfo[] info = connectivityManager.getAllNetworkInfo();
            if (info != null) {
                for (NetworkInfo networkInfo : info) {
                    if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static boolean isConnectedLollipop(ConnectivityManager connectivityManager) {
        if (connectivityManager != null) {
            Network[] networks = connectivityManager.getAllNetworks();
            if (networks != null) {
                for (Network network : networks) {
                    // getNetworkInfo can return null for a network that disappeared after
                    // getAllNetworks, so such entries are skipped.
                    NetworkInfo info = connectivityManager.getNetworkInfo(network);
                    if (info != null && info.getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    // Renders text as a screen-wide, transparent ARGB_8888 bitmap. The text is first passed
    // through SettRenderingEngine and then word-wrapped to the screen width. It is drawn with the
    // SDK font, the notification title color and a size scaled by getDefaultTextSize. A null text
    // is drawn as empty.
    public static Bitmap drawText(Context context, String text, int textSize, boolean bold, int alignment) {
        if (text == null) {
            text = "";
        }
        // A fresh engine is created here rather than the static one, so the conversion runs on
        // every API level, not only pre-Lollipop.
        SettRenderingEngine settRenderingEngine = new SettRenderingEngine(context);
        text = settRenderingEngine.getSettString(text);
        int padding = 0;
        int width = getWidth(context);
        TextPaint textPaint = getCustomTextPaint(context, bold, textSize);
        ArrayList<String> lines = getTextLineArray(textPaint, text, width);
        float baseline = textPaint.getTextSize();
        // Each line is given the text size plus one third. For example, a paint size of 30 px and
        // 3 lines gives (30 + 10) * 3 = 120 px.
        double totalHeight = (baseline + baseline / 3) * lines.size();
        if (alignment != ALIGNMENT_CENTER) {
            // TOP and BOTTOM ignore the line count; at density 2.0 the height becomes 64 px
            // whatever the text length.
            totalHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32f, context.getResources().getDisplayMetrics());
        }

        // Bitmap.createBitmap throws on a zero dimension, so both sizes are forced to at least 1
        // (for example, empty text gives no lines and a zero height).
        if (width == 0) {
            width = 1;
        }
        if (totalHeight == 0d) {
            totalHeight = 1;
        }
        Bitmap.Config conf = Bitmap.Config.ARGB_8888;

        Bitmap bmp = Bitmap.createBitmap(width, (int) Math.round(totalHeight), conf); // this creates a MUTABLE bitmap
        Canvas canvas = new Canvas(bmp);
        canvas.drawColor(android.graphics.Color.TRANSPARENT);
        if (alignment == ALIGNMENT_BOTTOM) {
            // The baseline is placed one sixth above the bottom edge. With a 64 px height it
            // becomes 64 - 10.67 = 53.33.
            baseline = (float) (totalHeight - totalHeight / 6d);
        }
        Rect textBounds = new Rect();

        int y = 0;
        for (String line : lines) {
            canvas.drawText(line, padding, y + baseline, textPaint);
            textPaint.getTextBounds(line, 0, line.length(), textBounds);
            // The step uses each line's own measured bounds plus a third, not the paint size used
            // for totalHeight, so a line with short glyphs advances less.
            y += textBounds.height() + (textBounds.height() / 3);
        }
        return bmp;
    }

    // Builds the paint used by drawText. The typeface may be null when the asset font failed to
    // load, in which case the platform default family is used, in bold when requested.
    private static TextPaint getCustomTextPaint(Context context, boolean bold, float textSize) {
        Typeface tf = getCustomFont(context);
        TextPaint paint = new TextPaint();
        if (bold) {
            paint.setTypeface(Typeface.create(tf, Typeface.BOLD));
        } else {
            paint.setTypeface(tf);
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(1);
        // The color comes from a sample notification layout, so the rendered text follows the
        // device's notification title color.
        paint.setColor(extractColors(context));
        paint.setTextSize(getDefaultTextSize(context, textSize));
        paint.setAntiAlias(true);
        return paint;
    }


    // Reads the default color of the Material notification title text appearance from a dummy
    // TextView. The NotificationTitle resource is only the starting value. Requires API 23 because
    // of the int-only setTextAppearance overload.
    @RequiresApi(api = Build.VERSION_CODES.M)
    private static int getDefaultTextColor(Context context) {
        LayoutInflater vi = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        TextView dummyTextView = (TextView) vi
                .inflate(R.layout.dummy_textview, null);
        dummyTextView.setTextAppearance(android.R.style.TextAppearance_Material_Notification_Title);
        int defaultColor = context.getResources().getColor(R.color.NotificationTitle);

        if (dummyTextView != null) {
            ColorStateList textColors = dummyTextView.getTextColors();
            defaultColor = textColors.getDefaultColor();
        }
        return defaultColor;
    }

    // Walks a view tree depth-first for a TextView whose text is exactly "Sample Title", the title
    // set by extractColors, and returns that view's default text color.
    private static int recurseGroup(Context context, ViewGroup gp) {
        int notification_text_color = R.color.news_description_font_colour;
        final int count = gp.getChildCount();
        for (int i = 0; i < count; ++i) {
            Log.d("Test", "Some other View" + gp.getChildAt(i).toString());

            if (gp.getChildAt(i) instanceof TextView) {
                TextView text = (TextView) gp.getChildAt(i);
                String szText = text.getText().toString();
                if ("Sample Title".equals(szText)) {
                    notification_text_color = text.getTextColors().getDefaultColor();
                    break;
                }
            } else if (gp.getChildAt(i) instanceof ViewGroup) {
                // The first child ViewGroup ends the loop at this level with whatever its subtree
                // returned, so later siblings are not visited.
                notification_text_color = recurseGroup(context, (ViewGroup) gp.getChildAt(i));
                break;
            }
        }
        return notification_text_color;
    }

    // Builds a throwaway notification and inflates its contentView into a temporary LinearLayout.
    // It then reads the default color of the view with id android.R.id.title.
    private static int extractColors(Context context) {

        int textColor;
        // The package name doubles as the channel id; the notification is only built, never
        // posted.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context,
                context.getApplicationContext().getPackageName()).setContentTitle("Sample Title")
                .setContentText("Sample message")
                .setPriority(NotificationCompat.PRIORITY_DEFAULT);

        Notification notification = mBuilder.build();
        try {
            LinearLayout group = new LinearLayout(context);
            // Any failure here, such as a null contentView or a missing title view, lands in the
            // catch block and uses the fallbacks below.
            ViewGroup gp = (ViewGroup) notification.contentView.apply(context, group);
            TextView txt = (TextView) gp.findViewById(android.R.id.title);
            textColor = txt.getTextColors().getDefaultColor();
            // Detaches the inflated views from the temporary parent once the color has been read.
            group.removeAllViews();
        } catch (Exception ex) {
            ex.printStackTrace();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // On API 23 and above the color comes from the Material notification title style;
                // older levels use the platform's dark-theme primary text color.
                textColor = getDefaultTextColor(context);
            } else {
                textColor = getColor(context, android.R.color.primary_text_dark);
            }
        }

        return textColor;
    }

    /**
     * This will return the default text size. Based on devices default text appearance
     *
     * @param context     application context
     * @param defaultSize requested size
     * @return based on android default text size
     */
    private static float getDefaultTextSize(Context context, float defaultSize) {

        LayoutInflater vi = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        TextView dummyTextView = (TextView) vi
                .inflate(R.layout.dummy_textview, null);

        if (dummyTextView != null) {
            float textSize = dummyTextView.getTextSize();
            defaultSize = defaultSize * (textSize / 14f);
        }
        return defaultSize;
    }

    /**
     * get a color
     *
     * @param context application context
     * @param color   color xml id
     * @return color value
     */
    @SuppressLint("ObsoleteSdkInt")
    public static int getColor(Context context, int color) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? context.getColor(color) :
                context.getResources().getColor(color);

    }

    // Same API 23 split as getColor, applied to string resources.
    private static String getResourceString(Context context, int res) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? context.getString(res) :
                context.getResources().getString(res);
    }

    /**
     * This will render the text for SDK < 5.0
     */
    public static String getString(Context context, String toRender) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            if (settRenderingEngine == null) {
                settRenderingEngine = new SettRenderingEngine(context);
            }

            return settRenderingEngine.getSettString(toRender);
        }
        return toRender;
    }

    // Resolves the resource, then applies the same pre-Lollipop conversion as the String overload.
    public static String getString(Context context, int res) {

        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ? getString(context, getResourceString(context, res)) :
                getResourceString(context, res);
    }


    // From Lollipop the theme-aware overload is used so themed attributes in the drawable resolve;
    // older levels use the deprecated overload.
    public static Drawable getDrawable(Context context, int resource) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ?
                context.getResources().getDrawable(resource, context.getTheme()) :
                context.getResources().getDrawable(resource);
    }

    // Greedy word wrap. breakText gives how many characters fit in the width, and the line is cut
    // at the last space within that count plus one. For example, if 10 characters fit in "hello
    // big world", then checkLength is 11, the last space is at 9, the line is "hello big" and
    // "world" remains. "world" fits completely, so it becomes the last line and the text becomes
    // empty.
    private static ArrayList<String> getTextLineArray(Paint textPaint, String text, int width) {
        ArrayList<String> textArray = new ArrayList<String>();
        while (!text.isEmpty()) {
            int newLength = textPaint.breakText(text, true, width, null);
            //Finding the accurate length of the string
            int checkLength = newLength + 1 > text.length() ? newLength : newLength + 1;
            int accurateLength = text.substring(0, checkLength).lastIndexOf(" ");
            //No usable space or rest fits: break at the measured length
            if (accurateLength == -1 || accurateLength == 0 || text.length() == newLength) {
                accurateLength = newLength;
            }
            textArray.add(text.substring(0, accurateLength));
            // Skips the space the line was cut at, unless the cut is already at the end of the
            // text.
            text = text.substring(accurateLength + 1 > text.length() ? accurateLength : accurateLength + 1);
        }
        return textArray;
    }

    // Display.getSize needs API 13, hence this separate target-annotated method.
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private static int getWidthInNewVersions(Display display) {
        Point size = new Point();
        display.getSize(size);
        return size.x;
    }

    // Returns the default display width in pixels. Levels above API 12 use getSize; older ones use
    // the deprecated Display.getWidth.
    public static int getWidth(Context mContext) {
        int width;
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR1) {
            width = getWidthInNewVersions(display);
        } else {
            width = display.getWidth();
        }
        return width;
    }

    // Loads the font asset named by SettRenderingEngine. Any failure is logged and null is
    // returned, and callers fall back to the default typeface.
    private static Typeface getCustomFont(Context context) {
        String fontName = SettRenderingEngine.getFontName(context);
        Typeface tf = null;
        try {
            tf = Typeface.createFromAsset(context.getAssets(), fontName);
        } catch (Exception e) {
            Log.e("Notification", "Could not get typeface: ", e);
        }
        return tf;
    }

    // Loads an image synchronously after URL-decoding the link, so the calling thread blocks until
    // the download finishes. Any Exception or Error, such as running out of memory while decoding,
    // returns the SDK launcher icon instead.
    public static Bitmap getImageBitmap(Context context, String link) {
        Bitmap bm;
        try {
            // If decoding fails, including a null link, the link is used as given.
            link = URLDecoder.decode(link, "UTF-8");
        } catch (UnsupportedEncodingException | NullPointerException e) {
            e.printStackTrace();
        }
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();

        try {
            if (!imageLoader.isInited()) {
                // The first caller initializes the shared loader with a weak memory cache, 10
                // threads and one cached size per image; later calls reuse it.
                ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                        .memoryCache(new WeakMemoryCache())
                        .threadPoolSize(10)
                        .denyCacheImageMultipleSizesInMemory()
                        .imageDownloader(new BaseImageDownloader(context))
                        .build();
                imageLoader.init(config);
            }
            bm = imageLoader.loadImageSync(link);
        } catch (Exception | Error e) {
            e.printStackTrace();
            bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher, bmOptions);
        }
        return bm;
    }

    // Returns display options that cache in memory and on disc and scale exactly, as ARGB_8888. As
    // a side effect it initializes the given loader if needed, with the same settings as
    // getImageBitmap except the explicit downloader.
    public static DisplayImageOptions getImageOption(ImageLoader imageLoader, Context context) {
        final DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .displayer(new SimpleBitmapDisplayer())

                .build();

        if (!imageLoader.isInited()) {
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                    .memoryCache(new WeakMemoryCache())
                    .threadPoolSize(10)
                    .denyCacheImageMultipleSizesInMemory()
                    .build();
            imageLoader.init(config);
        }

        return options;
    }

    /**
     * This method will generate a {@link AuthenticationData.NotificationData}
     *
     * @param context android context
     * @return {@link AuthenticationData.NotificationData}
     */
    public static AuthenticationData.NotificationData getUpdateAlertDataObject(Context context) {
        String pkgName = context.getApplicationContext().getPackageName();
        AuthenticationData.NotificationData data = new AuthenticationData().new NotificationData();
        data.setId(UPDATE_ALERT_ID);
        data.setTitle(context.getResources().getString(R.string.update_title));
        data.setDescription(context.getResources().getString(R.string.update_message));
        data.setButton(context.getResources().getString(R.string.update_button));
        data.setIcon(String.valueOf(getIcLauncher(context)));
        // Uses the host app's colorPrimary if it defines one, otherwise the SDK's
        // updateAlertButtonColor.
        data.setButtonColor(String.valueOf(getResourceColor(context, "colorPrimary")));

        String url = "https://play.google.com/store/apps/details?id=%s&hl=en";
        // Only %s is substituted, so the default locale does not change the resulting URL.
        url = String.format(Locale.getDefault(), url, pkgName);
        data.setURL(url);
        return data;
    }

    // Looks up ic_launcher in the host app's mipmap resources, then its drawables; returns 0 when
    // neither exists.
    public static int getIcLauncher(Context context) {
        String pkgName = context.getApplicationContext().getPackageName();
        int id = context.getResources().getIdentifier("ic_launcher", MIPMAP_RESOURCE, pkgName);
        if (id == 0) {
            id = context.getResources().getIdentifier("ic_launcher", DRAWABLE_RESOURCE, pkgName);
        }
        return id;
    }

    /**
     * Get a color by resource name
     *
     * @param context appcontext
     * @param resName resource name
     * @return color value
     */
    public static int getResourceColor(Context context, String resName) {
        String pkgName = context.getApplicationContext().getPackageName();
        int colorId = context.getResources().getIdentifier(resName, COLOR_RESOURCE, pkgName);
        return colorId != 0 ? getColor(context, colorId) : getColor(context, R.color.updateAlertButtonColor);
    }

    /**
     * get color from string
     *
     * @param context      appcontext
     * @param color        color html string
     * @param defaultColor default color resource
     * @return color value
     */
    public static int getColor(Context context, String color, int defaultColor) {
        try {
            return Color.parseColor(color);
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
            return AppHandler.getColor(context, defaultColor);
        }
    }

    /**
     * Get a string by resource name
     *
     * @param context appcontext
     * @param resName resource name
     * @return string value
     */
    public static String getResourceString(Context context, String resName) {
        String pkgName = context.getApplicationContext().getPackageName();
        int resCode = context.getResources().getIdentifier(resName, STRING_RESOURCE, pkgName);
        return context.getResources().getString(resCode);
    }

    // True for anything Double.parseDouble accepts, which includes "1e3", "NaN" and text with
    // surrounding whitespace such as " 12 ".
    public static boolean isNumeric(String str) {
        try {
            Double.parseDouble(str);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    // True as soon as one character lies strictly between the two Constantz bounds; the bounds
    // themselves do not match. Null or empty text gives false.
    public static boolean checkIfSinhala(String msg) {
        if (msg != null) {
            for (char c : msg.toCharArray()) {
                if (c < Constantz.UNICODE_MAX_VALUE && c > Constantz.UNICODE_MIN_VALUE) {
                    return true;
                }
            }
        }

        return false;
    }

    // On API 24 and above the legacy flag keeps the same parsing as the deprecated single-argument
    // call used on older levels.
    public static Spanned getHtmlString(String msg) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(msg, Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(msg);
    }

    // The message is not escaped, so any markup inside it is parsed together with the bold tag.
    public static Spanned getBoldString(String msg) {
        return AppHandler.getHtmlString("<b>" + msg + "</b>");
    }

    // Posts to the default support endpoint. A non-zero pushId also records the message in the
    // local history.
    public static void sendNewMessage(Context context, String msg, int pushId) {
        sendNewMessage(context, "https://support.example/api/core/2.1/support/PostMsg", msg, pushId);
    }

    // With pushId 0 the message is sent but not added to the local chat history.
    public static void sendNewMessage(Context context, String msg) {
        sendNewMessage(context, "https://support.example/api/core/2.1/support/PostMsg", msg, 0);
    }

    // Only a non-zero pushId saves the raw message locally as an APP_USER entry before sending.
    // The copy sent to the backend is URI-encoded. When offline, nothing is saved or sent and a
    // toast is shown instead.
    public static void sendNewMessage(Context context, String url, String msg, int pushId) {
        if (isConnected(context)) {
            if (pushId != 0) {
                saveChat(context, createChatObject(context, msg, SupportActivity.APP_USER));
            }
            SupportActivity.AppData data = createAppData(context, Uri.encode(msg));
            sendToBackend(context, data, url, pushId);
        } else {
            Toast.makeText(context, "No Internet Connection!", Toast.LENGTH_LONG).show();
        }
    }

    // Read-modify-write of the whole history: the current list is loaded, the item appended, and
    // the full list serialized back over the file.
    public static void saveChat(Context context, SupportChat item) {
        File file = new File(context.getFilesDir(), "support_history");
        try {
            List<SupportChat> items = readChatHistory(context);
            items.add(item);
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(fileOutputStream);
            objectOutputStream.writeObject(items);
            objectOutputStream.flush();
            objectOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();

        }
    }

    // Deserializes the chat list from the app's private files and never returns null. A missing
    // file is created empty, and reading an empty or unreadable file throws, which is caught and
    // yields an empty list.
    public static List<SupportChat> readChatHistory(Context context) {
        List<SupportChat> items = null;
        File file = new File(context.getFilesDir(), "support_history");
        FileInputStream fileInputStream = null;
        try {
            if (!file.exists()) {
                if (!file.createNewFile()) {
                    return new ArrayList<SupportChat>();
                }
            }
            fileInputStream = new FileInputStream(file);
            ObjectInputStream objectInputStream = new ObjectInputStream(fileInputStream);
            Object obj = objectInputStream.readObject();
            // Only a non-empty list whose first element is a SupportChat is accepted; anything
            // else falls through to a new empty list.
            if (obj instanceof List) {
                if (((List) obj).size() > 0) {
                    if (((List) obj).get(0) instanceof SupportChat) {
                        items = (ArrayList<SupportChat>) obj;
                    }
                }
            }
            objectInputStream.close();
            fileInputStream.close();
            if (items == null) {
                items = new ArrayList<>();
            }
        } catch (Exception e) {
            e.printStackTrace();
            items = new ArrayList<>();
        } finally {
            try {
                if (fileInputStream != null) {
                    fileInputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return items;
    }

    @SuppressLint("HardwareIds")
    private static SupportActivity.AppData createAppData(Context context, String msg) {
        SupportActivity.AppData data = new SupportActivity.AppData();
        data.setAPP(context.getApplicationContext().getPackageName());
        String DID = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        data.setDID(DID);
        InstanceID instanceID = InstanceID.getInstance(context);
        data.setIID(instanceID.getId());
        data.setFEEDBACK(msg);
        return data;
    }

    // Serializes AppData with Gson, nests it under "AppData" and POSTs the result through
    // DownloadData with pushId as the request code.
    private static void sendToBackend(final Context context, SupportActivity.AppData appData, String url, final int pushId) {
        JSONObject requestObj = new JSONObject();
        try {
            requestObj.put("AppData", new JSONObject(new Gson().toJson(appData)));
        } catch (JSONException e) {
            // If the Gson output cannot be parsed, the request is still sent, with an empty JSON
            // object.
            e.printStackTrace();
        }
        new DownloadData(context, new DownloadDataBuilder().init(
                url,
                pushId, "POST").setRawData(requestObj.toString()))
                .setOnDownloadListener(AuthManager.class.getSimpleName(), new DownloadData.DownloadListener() {
                    @Override
                    public void onDownloadSuccess(String data, int what, int requestCode) {
                        Log.d(AppHandler.class.getSimpleName(), "Message sent to Support " + data);
                        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                        // Success and failure both cancel every notification this app has posted,
                        // including the one the reply came from.
                        manager.cancelAll();

                    }

                    @Override
                    public void onDownloadFailed(String error, int what, int requestCode) {
                        Log.e(AppHandler.class.getSimpleName(), "Failed to send the message " + error);
                        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                        manager.cancelAll();
                    }
                })
                .execute();
    }

    // Stores the message after SettRenderingEngine conversion, stamped with the current time in
    // milliseconds and tagged with the given user type.
    public static SupportChat createChatObject(Context context, String feedback, int user) {
        SupportChat item = new SupportChat();
        item.setMessage(new SettRenderingEngine(context).getSettString(feedback));
        item.setTimeStamp(System.currentTimeMillis());
        item.setUser(user);
        return item;
    }

    // From API 24 a reply goes to NotificationBroadcastReceiver as a broadcast; older levels open
    // SupportActivity in a new task. Using pushID as the request code gives each push its own
    // PendingIntent, and FLAG_UPDATE_CURRENT refreshes the extras when the same id is reused.
    public static PendingIntent createActionPendingIntent(Context context, int pushID) {
        PendingIntent pendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Intent myIntent = new Intent(context, NotificationBroadcastReceiver.class);
            myIntent.setAction("reply_action");
            myIntent.putExtra("notification_push_id", pushID);
            pendingIntent = PendingIntent.getBroadcast(context, pushID, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            Intent myIntent = new Intent(context, SupportActivity.class);
            myIntent.setAction("reply_action");
            myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            myIntent.putExtra("notification_push_id", pushID);
            pendingIntent = PendingIntent.getActivity(context, pushID, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        return pendingIntent;
    }

    // An empty result array counts as not granted, since it can mean the request was interrupted;
    // otherwise every entry must be PERMISSION_GRANTED.
    public static boolean verifyPermissions(int[] grantResults) {
        if (grantResults.length < 1) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

}
