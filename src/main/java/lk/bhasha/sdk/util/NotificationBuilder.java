package lk.bhasha.sdk.util;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.widget.RemoteViews;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.util.Map;

import lk.bhasha.sdk.R;
import lk.bhasha.sdk.SupportActivity;
import lk.bhasha.sdk.model.NotificationData;
import lk.bhasha.sdk.model.SupportChat;

import org.json.JSONObject;

public class NotificationBuilder {

    public static final String NOTIFICATION_SUPPORT_REPLY = "reply";
    public static final String NOTIFICATION_PUSH_ID = "notification_push_id";

    Bitmap coverBitmap, thumbBitmap;
    NotificationData data;
    RemoteViews view = null, bigView = null;
    private PendingIntent pendingIntent = null;
    private Context context;
    private int default_thumb;
    String channelId = "";
    private int layoutId;
    int icon;
    private boolean sendStat = true;

    /**
     * Every value in the map is a String. The map is turned into JSON so Gson can bind it to
     * NotificationData, and primitive boolean fields go through the registered BooleanTypeAdapter.
     */
    public NotificationBuilder(Context context, Map<String, String> remoteData) {
        this.context = context;
        final GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(boolean.class, new BooleanTypeAdapter());
        Gson gson = builder.create();
        data = gson.fromJson(new JSONObject(remoteData).toString(), NotificationData.class);
        setDefaultItems();
    }

    public NotificationBuilder(Context context, NotificationData notificationData) {
        this.context = context;
        this.data = notificationData;
        setDefaultItems();
    }

    /**
     * The image loader is shared and configured only on first use. The pending intent is created
     * here, during construction, so its extras, and any saved support reply, happen even if
     * build() is never called or the title turns out empty.
     */
    private void setDefaultItems() {
        if (!AppHandler.imageLoader.isInited()) {
            AppHandler.imageLoader.init(new ImageLoaderConfiguration.Builder(context)
                    .memoryCache(new WeakMemoryCache())
                    .threadPoolSize(10)
                    .denyCacheImageMultipleSizesInMemory()
                    .imageDownloader(new BaseImageDownloader(context))
                    .build());
        }
        coverBitmap = null;
        thumbBitmap = null;
        // setPendingIntent replaces this later; the icon and default thumb both start as the
        // launcher icon until the setters override them.
        pendingIntent = createPendingIntent();
        default_thumb = AppHandler.getIcLauncher(context);
        icon = AppHandler.getIcLauncher(context);
    }

    public NotificationBuilder setIcon(int iconResource) {
        icon = iconResource;
        return this;
    }

    public NotificationBuilder setDefaultThumb(int iconResource) {
        default_thumb = iconResource;
        return this;
    }

    public NotificationBuilder setCollapsedView(RemoteViews view) {
        this.view = view;
        return this;
    }

    public NotificationBuilder setBigView(RemoteViews view) {
        this.bigView = view;
        return this;
    }

    public NotificationBuilder setPendingIntent(PendingIntent pendingIntent) {
        this.pendingIntent = pendingIntent;
        return this;
    }

    public NotificationBuilder sendNotificationStat(boolean shouldSend) {
        this.sendStat = shouldSend;
        return this;
    }

    public NotificationBuilder setChannelId(String channelId) {
        this.channelId = channelId;
        return this;
    }

    /**
     * Nothing is shown when the title is null or empty. Custom rendering applies only when some
     * text contains Sinhala, the device is below Android M (API 23) and the data is not marked
     * default. In every other case the platform notification is used, flagged by the last argument
     * true.
     */
    public void build() {
        if (data.getTitle() == null || data.getTitle().equals("")) {
            return;
        }
        if (checkIfSinhalaText() && android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M && !data.isDefault()) {
            // A caller-supplied collapsed view is shown as is. Without one, the default view is
            // built through image loads, so display can happen after build() returns.
            if (view == null)
                setDefaultCollapsedView();
            else
                new BhashaNotificationManager().showNotification(context, this, pendingIntent, false);
        } else {
            new BhashaNotificationManager().showNotification(context, this, pendingIntent, true);
        }
    }

    private boolean checkIfSinhalaText() {
        return AppHandler.checkIfSinhala(data.getTitle())
                || AppHandler.checkIfSinhala(data.getBody())
                || AppHandler.checkIfSinhala(data.getDesc());
    }

    private boolean checkIfBigViewAvailable(){
        return (data.getDesc() != null && !data.getDesc().equals(""))
                || (data.getCover() != null && !data.getCover().equals(""));
    }

    private void setDefaultCollapsedView() {
        if (data.getThumb() != null && !data.getThumb().equals("")) {
            if (thumbBitmap == null) {
                // The layout depends on whether the load produced a bitmap. A failed thumb load
                // falls back to the icon-only layout.
                AppHandler.imageLoader.loadImage(data.getThumb(), new CustomImageLoadListener(new CustomImageLoadListener.OnImageLoadListener() {
                    @Override
                    public void onImageLoad(Bitmap loadedImage) {
                        thumbBitmap = loadedImage;
                        if (thumbBitmap == null)
                            layoutId = R.layout.custom_notification_collapsed_icon;
                        else
                            layoutId = R.layout.custom_notification_collapsed;

                        processDefaultCollapseView(layoutId);
                    }
                }));
            } else {
                processDefaultCollapseView(R.layout.custom_notification_collapsed);
            }

        } else {
            processDefaultCollapseView(R.layout.custom_notification_collapsed_icon);
        }
    }

    private void processDefaultCollapseView(int layout) {
        layoutId = layout;
        view = setRemoteView(context, layout, thumbBitmap, data.getTitle(), data.getBody(), false);

        // With a caller-supplied big view, or no desc or cover, only the collapsed view is built
        // before showing.
        if (bigView == null && checkIfBigViewAvailable()) {
            if (coverBitmap == null && (data.getCover() != null && !data.getCover().equals(""))) {
                AppHandler.imageLoader.loadImage(data.getCover(), new CustomImageLoadListener(new CustomImageLoadListener.OnImageLoadListener() {
                    @Override
                    public void onImageLoad(Bitmap loadedImage) {
                        coverBitmap = loadedImage;
                        setDefaultBigView(context);
                    }
                }));
            } else
                setDefaultBigView(context);
        } else {
            new BhashaNotificationManager().showNotification(context, this, pendingIntent, false);
        }
    }

    private void setDefaultBigView(Context context) {
        // The cover layout is used only when the cover bitmap actually loaded. A missing or failed
        // cover falls back to the expanded layout with desc.
        if (data.getCover() != null && !data.getCover().equals("") && coverBitmap != null) {
            RemoteViews views = setRemoteView(context, R.layout.custom_notification_cover, null, data.getTitle(), data.getBody(), true);
            views.setImageViewBitmap(R.id.img_notification_cover, coverBitmap);
            bigView = views;
            new BhashaNotificationManager().showNotification(context, this, pendingIntent, false);
        } else {
            int expandedLayout = R.layout.custom_notification_expanded;
            if (data.getThumb() != null && !data.getThumb().equals("")) {
                // The thumb may be requested again here if the earlier collapsed-view load
                // returned null.
                if (thumbBitmap == null) {
                    AppHandler.imageLoader.loadImage(data.getThumb(), new CustomImageLoadListener(new CustomImageLoadListener.OnImageLoadListener() {
                        @Override
                        public void onImageLoad(Bitmap loadedImage) {
                            thumbBitmap = loadedImage;
                            showDefaultBigView(expandedLayout);
                        }
                    }));
                } else {
                    showDefaultBigView(expandedLayout);
                }

            } else {
                showDefaultBigView(expandedLayout);
            }
        }

    }

    private void showDefaultBigView(int layout) {
        layoutId = layout;
        bigView = setRemoteView(context, layout, thumbBitmap, data.getTitle(), data.getBody(), data.getDesc());
        new BhashaNotificationManager().showNotification(context, this, pendingIntent, false);
    }

    public static Bitmap loadBitmapFromView(View view) {
        // The layout params must hold explicit positive sizes. MATCH_PARENT (-1) or WRAP_CONTENT
        // (-2) makes createBitmap throw IllegalArgumentException.
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getLayoutParams().width, view.getLayoutParams().height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
        view.draw(canvas);
        return returnedBitmap;
    }

    private RemoteViews setRemoteView(Context context, int layout_id, Bitmap thumb, String title, String message, boolean isBigView) {
        RemoteViews views = setRemoteView(context, layout_id, thumb);

        // The title is drawn at size 20 and the message at size 16. Only the title receives the
        // big-view flag.
        views.setImageViewBitmap(R.id.img_notification_title, AppHandler.drawText(context, title, 20, isBigView, AppHandler.ALIGNMENT_BOTTOM));
        views.setImageViewBitmap(R.id.img_notification_message, AppHandler.drawText(context, message, 16, false, AppHandler.ALIGNMENT_TOP));
        return views;
    }

    private RemoteViews setRemoteView(Context context, int layout_id, Bitmap thumb, String title, String message, String desc) {
        RemoteViews views = setRemoteView(context, layout_id, thumb);

        // The expanded layout draws the title at 22 and desc at 18, both centered.
        views.setImageViewBitmap(R.id.img_notification_title, AppHandler.drawText(context, title, 22, true, AppHandler.ALIGNMENT_CENTER));
        views.setImageViewBitmap(R.id.img_notification_desc, AppHandler.drawText(context, desc, 18, false, AppHandler.ALIGNMENT_CENTER));
        return views;
    }

    /**
     * A null bitmap falls back to default_thumb, so the thumb slot is never left unset.
     */
    private RemoteViews setRemoteView(Context context, int layout_id, Bitmap bitmap) {
        RemoteViews views = new RemoteViews(context.getPackageName(), layout_id);
        if (bitmap != null)
            views.setImageViewBitmap(R.id.img_notification_thumb, bitmap);
        else
            views.setImageViewResource(R.id.img_notification_thumb, default_thumb);
        return views;
    }

    /**
     * create pending intent according to data
     *
     * @return PendingIntent
     */
    private PendingIntent createPendingIntent() {
        PendingIntent pendingIntent;
        Intent intent;
        PackageManager manager = context.getPackageManager();
        Class notificationActivity = null;
        // Precedence is: a non-empty url first, then an activity class name, otherwise the app's
        // launch intent. Either failure below keeps the previous intent.
        intent = manager.getLaunchIntentForPackage(context.getApplicationContext().getPackageName());
        if (data.getUrl() != null && !data.getUrl().equals("")) {
            try {
                // The url is percent-decoded before parsing, so "%2F" becomes "/".
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(URLDecoder.decode(data.getUrl(), "UTF-8")));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else if (data.getActivity() != null) {
            try {
                notificationActivity = Class.forName(data.getActivity());
                intent = new Intent(context, notificationActivity);
                intent.setAction(Intent.ACTION_SEND);
            } catch (ClassNotFoundException e1) {
                e1.printStackTrace();
            }
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(NOTIFICATION_PUSH_ID, data.getPush_id());

        // parameters must be a JSON object of string values. Each entry becomes a string extra.
        if (data.getParameters() != null && !data.getParameters().equals("")) {
            Type type = new TypeToken<Map<String, String>>() {
            }.getType();
            Map<String, String> myMap = new Gson().fromJson(data.getParameters(), type);
            for (String key : myMap.keySet()) {
                intent.putExtra(key, myMap.get(key));
            }

            // This matches only an activity whose direct superclass is SupportActivity;
            // SupportActivity itself or a deeper subclass does not match.
            if (notificationActivity != null && notificationActivity.getSuperclass() == SupportActivity.class && myMap.containsKey
                    (NOTIFICATION_SUPPORT_REPLY)) {
                saveSupportChat(context, myMap.get(NOTIFICATION_SUPPORT_REPLY));
            }
        }

        // push_id is the request code. With FLAG_UPDATE_CURRENT, notifications sharing a push_id
        // share one PendingIntent whose extras are replaced by the latest.
        pendingIntent = PendingIntent.getActivity(context,
                data.getPush_id(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        return pendingIntent;
    }

    /**
     * An open chat screen (non-null handler) gets the reply directly. Otherwise it is stored so it
     * appears later. arg1 marks the sender as the support user.
     */
    private void saveSupportChat(Context context, String message) {
        if (SupportActivity.chatHandler != null) {
            Message msgObj = new Message();
            msgObj.arg1 = SupportActivity.SUPPORT_USER;
            msgObj.obj = message;
            SupportActivity.chatHandler.sendMessage(msgObj);
        } else {
            SupportChat chat = AppHandler.createChatObject(context, message, SupportActivity.SUPPORT_USER);
            AppHandler.saveChat(context, chat);
        }
    }

    /**
     * Channels exist only from Android O (API 26). On older versions this does nothing.
     */
    public static void addChannel(Context context, String channelId, String name, String description) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            BhashaNotificationManager.createChannel(context, channelId, name, description);
        }
    }

    public boolean isSendStat() {
        return sendStat;
    }
}
