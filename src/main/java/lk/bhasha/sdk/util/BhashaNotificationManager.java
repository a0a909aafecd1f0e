/*
 * Builds and posts Android notifications from the data held in a NotificationBuilder, either as a
 * standard compat notification with text, images and an optional inline reply, or as custom
 * RemoteViews, and posts a click statistic to a server. showNotification stores the builder, may
 * cancel existing notifications, then after one second on the main looper runs the default or
 * custom path. The default path loads the thumbnail and cover images through the shared image
 * loader, and the isThumbSet/isCoverSet flags hold the post back until both picture-style images
 * are in place. Every path ends in viewDefaultNotification, which posts under the push id. The
 * builder and flag fields are shared by all calls, so a second showNotification before pending
 * loads finish changes what their callbacks read.
 */
package lk.bhasha.sdk.util;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.app.RemoteInput;

import com.google.android.gms.iid.InstanceID;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import lk.bhasha.sdk.R;
import lk.bhasha.sdk.SupportActivity;
import lk.bhasha.sdk.model.DownloadDataBuilder;
import lk.bhasha.sdk.service.DownloadData;

import org.json.JSONException;
import org.json.JSONObject;

public class BhashaNotificationManager {

    /**
     * Type code written into the click acknowledgement payload built by getAppDataString.
     */
    private static final int NOTIFICATION_ACKNOWLEDGEMENT_CLICKED = 2;
    public static final String NOTIFICATION_REPLY_ACTION = "reply_action";
    private static final String NOTIFICATION_REPLY_LABEL = "REPLY";
    /**
     * Key under which the RemoteInput stores the typed reply; code that reads the reply from the
     * result intent must use this same key.
     */
    public static final String NOTIFICATION_REPLY_MESSAGE = "reply_message";
    /**
     * Reassigned on each showDefaultNotification call; the image-load callbacks in that method
     * read this field when they fire, not the value it held when the load started.
     */
    private NotificationCompat.Builder notificationBuilder;
    /**
     * Set by showNotification and read by every other method except createChannel,
     * getAppDataString and sendClickAcknowledgementToServer, so showNotification must run before
     * any of them.
     */
    private NotificationBuilder builder;

    /**
     * Showing a default notification
     *
     * @param context - {@link Context}
     */
    private void showDefaultNotification(Context context, PendingIntent pendingIntent) {
        // The image loader is shared and configured only once: a weak memory cache, ten download
        // threads, and one cached size per image.
        if (!AppHandler.imageLoader.isInited()) {
            AppHandler.imageLoader.init(new ImageLoaderConfiguration.Builder(context)
                    .memoryCache(new WeakMemoryCache())
                    .threadPoolSize(10)
                    .denyCacheImageMultipleSizesInMemory()
                    .imageDownloader(new BaseImageDownloader(context))
                    .build());
        }
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        //Create Notification
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // An empty channel id makes this code create a channel whose id is the package name
            // and whose label is the app_name resource; a non-empty id is used as given and is not
            // created here.
            if (builder.channelId.equals("")) {
                createChannel(context, context.getApplicationContext().getPackageName(), AppHandler.getResourceString(context, "app_name"), "");
                notificationBuilder = new NotificationCompat.Builder(context, context.getApplicationContext().getPackageName());
            } else {
                notificationBuilder = new NotificationCompat.Builder(context, builder.channelId);
            }
        } else {
            // Before Android O there are no channels, so the constructor without a channel id is
            // used.
            notificationBuilder = new NotificationCompat.Builder(context);
        }
        notificationBuilder.setSmallIcon(builder.icon)
                .setSound(soundUri);
        setDefaultSmallView(notificationBuilder);
        try {
            // The reply action is added only when the target activity's direct superclass is
            // SupportActivity; a class two levels below it does not match. A class name that
            // cannot be loaded is printed and the notification goes on without the action.
            if (builder.data.getActivity() != null && Class.forName(builder.data.getActivity()).getSuperclass() == SupportActivity.class) {
                // Inline reply actions need Android N or later; on older versions the notification
                // shows no reply button.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    notificationBuilder.addAction(createActionObject(context));
                }
                notificationBuilder.setSmallIcon(builder.icon);
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        notificationBuilder.setContentIntent(pendingIntent);
        notificationBuilder.setAutoCancel(true);

        //Notification loading icons
        if (builder.thumbBitmap != null) {
            checkIfBigViewAvailable(context, notificationBuilder, builder.thumbBitmap);
        } else {
            AppHandler.imageLoader.loadImage(builder.data.getThumb(), new CustomImageLoadListener(new CustomImageLoadListener.OnImageLoadListener() {
                @Override
                public void onImageLoad(Bitmap loadedImage) {
                    checkIfBigViewAvailable(context, notificationBuilder, loadedImage);

                }
            }));
        }
    }

    /**
     * Creating notification {@link NotificationChannel} for {@link Build.VERSION_CODES#O} devices.
     *
     * @param context            - {@link Context}
     * @param id                 - Channel id
     * @param name               - Notification name
     * @param notifyDescription- Notification description.
     */
    @TargetApi(Build.VERSION_CODES.O)
    static void createChannel(Context context, String id, String name, String notifyDescription) {
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Without a notification service there is nothing to register, so the method returns
        // quietly.
        if (mNotificationManager == null) {
            return;
        }
        // Create the channel only if it does not exist yet.
        NotificationChannel notificationChannel = mNotificationManager.getNotificationChannel(id);
        // An existing channel is left unchanged, so a later call with a different name or
        // description does not update it.
        if (notificationChannel == null) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            // Create the notification channel.
            NotificationChannel mChannel = new NotificationChannel(id, name, importance);
            mChannel.setDescription(notifyDescription);
            mNotificationManager.createNotificationChannel(mChannel);
        }
    }

    /**
     * Viewing the notification
     *
     * @param context             - {@link Context}
     * @param notificationBuilder - {@link NotificationCompat.Builder}
     */
    private void viewDefaultNotification(Context context, NotificationCompat.Builder notificationBuilder) {
        //Notifications background color
        notificationBuilder.setColor(AppHandler.getResourceColor(context, "colorPrimary"));
        //Creating the notification
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        // The push id is the notification id, so a second notification with the same push id
        // replaces the first instead of adding another.
        notificationManager.notify(builder.data.getPush_id(), notificationBuilder.build());
    }

    /**
     * Creating the action object for a remoteInput.
     *
     * @param context - {@link Context}
     * @return - {@link NotificationCompat.Action}
     */
    private NotificationCompat.Action createActionObject(Context context) {
        // The reply text is stored under NOTIFICATION_REPLY_MESSAGE, and the action's pending
        // intent is built per push id so the reply can be matched to this notification.
        RemoteInput remoteInput = new RemoteInput.Builder(NOTIFICATION_REPLY_MESSAGE).setLabel(NOTIFICATION_REPLY_LABEL).build();
        return new NotificationCompat.Action.Builder(R.drawable.send_icon, NOTIFICATION_REPLY_LABEL, AppHandler.createActionPendingIntent(context, builder.data.getPush_id()))
                .addRemoteInput(remoteInput)
                .setAllowGeneratedReplies(true)
                .build();
    }

    /**
     * Checking if the notification has a big view or not
     *
     * @param context             - {@link Context}
     * @param notificationBuilder - {@link NotificationCompat.Builder}
     * @param loadedImage         - {@link Bitmap}
     */
    private void checkIfBigViewAvailable(Context context, NotificationCompat.Builder notificationBuilder, Bitmap loadedImage) {
        // The large icon is set first so that both the plain and the big-view paths carry it.
        notificationBuilder.setLargeIcon(loadedImage);
        // Only when both description and cover are null or empty is the plain notification posted.
        // For example, a description of "" with a null cover posts at once; a non-empty cover goes
        // to the big view.
        if ((builder.data.getDesc() == null || builder.data.getDesc().equals("")) && (builder.data.getCover() == null || builder.data.getCover().equals(""))) {
            viewDefaultNotification(context, notificationBuilder);
        } else {
            setDefaultBigView(context, notificationBuilder);
        }
    }

    /**
     * Setting the default small view content.
     *
     * @param notificationBuilder - {@link NotificationCompat.Builder}
     */
    private void setDefaultSmallView(NotificationCompat.Builder notificationBuilder) {
        if (builder.data.getTitle() != null) notificationBuilder.setContentTitle(builder.data.getTitle());
        if (builder.data.getBody() != null) notificationBuilder.setContentText(builder.data.getBody());
    }

    private boolean isThumbSet = false, isCoverSet = false;

    /**
     * Setting the default big view content.
     *
     * @param context             - {@link Context}
     * @param notificationBuilder - {@link NotificationCompat.Builder}
     */
    private void setDefaultBigView(final Context context, final NotificationCompat.Builder notificationBuilder) {
        // Picture style is used only on Jelly Bean or later and when a cover URL is present; every
        // other case falls through to the big-text style with the description.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && builder.data.getCover() != null && !builder.data.getCover().equals("")) {
            // The flags are instance fields shared across calls, so they are reset here. The
            // notification is posted by whichever of the cover step or the thumbnail step finishes
            // second.
            isThumbSet = false;
            isCoverSet = false;

            final NotificationCompat.BigPictureStyle bigStyle = new NotificationCompat.BigPictureStyle();
            //Notification cover image
            if (builder.coverBitmap == null) {
                AppHandler.imageLoader.loadImage(builder.data.getCover(), new CustomImageLoadListener(new CustomImageLoadListener.OnImageLoadListener() {
                    @Override
                    public void onImageLoad(Bitmap loadedImage) {
                        setCoverImageOnBigStyle(context, notificationBuilder, bigStyle, loadedImage);
                    }
                }));
            } else {
                // With a preset cover this runs synchronously, but it cannot post yet because
                // isThumbSet was just reset to false, so the title and summary below still reach
                // the style.
                setCoverImageOnBigStyle(context, notificationBuilder, bigStyle, builder.coverBitmap);
            }
            //Assigning the title and description
            if (builder.data.getTitle() != null) bigStyle.setBigContentTitle(builder.data.getTitle());
            if (builder.data.getBody() != null) bigStyle.setSummaryText(builder.data.getBody());
            //Notification loading large icon
            if (builder.data.getThumb() != null) {
                if (builder.thumbBitmap == null) {
                    AppHandler.imageLoader.loadImage(builder.data.getThumb(), new CustomImageLoadListener(new CustomImageLoadListener.OnImageLoadListener() {
                        @Override
                        public void onImageLoad(Bitmap loadedImage) {
                            setThumbImageOnBigStyle(context, notificationBuilder, bigStyle, loadedImage);
                        }
                    }));
                } else {
                    setThumbImageOnBigStyle(context, notificationBuilder, bigStyle, builder.thumbBitmap);
                }
            } else {
                // A null image marks the thumbnail step done without setting a big large icon,
                // letting the cover step complete the post.
                setThumbImageOnBigStyle(context, notificationBuilder, bigStyle, null);
            }
        } else {
            final NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle();
            // Reached for a description without a cover, or when the picture style is unavailable.
            bigStyle.bigText(builder.data.getDesc());
            if (builder.data.getTitle() != null) {
                bigStyle.setBigContentTitle(builder.data.getTitle());
            }
            if (builder.data.getThumb() != null) {
                if (builder.thumbBitmap == null) {
                    AppHandler.imageLoader.loadImage(builder.data.getThumb(), new CustomImageLoadListener(new CustomImageLoadListener.OnImageLoadListener() {
                        @Override
                        public void onImageLoad(Bitmap loadedImage) {
                            setLargeIconOnBigStyle(context, notificationBuilder, bigStyle, loadedImage);
                        }
                    }));
                } else {
                    setLargeIconOnBigStyle(context, notificationBuilder, bigStyle, builder.thumbBitmap);
                }
            } else {
                // Without a thumbnail URL the big-text notification is posted at once with the
                // large icon already set by checkIfBigViewAvailable.
                setLargeIconOnBigStyle(context, notificationBuilder, bigStyle, null);
            }
        }
    }

    /**
     * Setting the cover image to the big view
     *
     * @param context             - {@link Context}
     * @param notificationBuilder - {@link NotificationCompat.Builder}
     * @param bigStyle            - {@link NotificationCompat.BigPictureStyle}
     * @param loadedImage         - {@link Bitmap}
     */
    private void setCoverImageOnBigStyle(Context context, NotificationCompat.Builder notificationBuilder, NotificationCompat.BigPictureStyle bigStyle, Bitmap loadedImage) {
        // The flag is set before checking isThumbSet so that the thumbnail step, if it finishes
        // later, sees the cover as done and posts.
        isCoverSet = true;
        bigStyle.bigPicture(loadedImage);
        notificationBuilder.setStyle(bigStyle);
        // Posting waits for the thumbnail step; if it has already run, this call is the second and
        // posts now.
        if (isThumbSet) {
            viewDefaultNotification(context, notificationBuilder);
        }
    }

    /**
     * Setting the large icon for the big view
     *
     * @param context             - {@link Context}
     * @param notificationBuilder - {@link NotificationCompat.Builder}
     * @param bigStyle            - {@link NotificationCompat.BigPictureStyle}
     * @param loadedImage         - {@link Bitmap}
     */
    private void setThumbImageOnBigStyle(Context context, NotificationCompat.Builder notificationBuilder, NotificationCompat.BigPictureStyle bigStyle, Bitmap loadedImage) {
        isThumbSet = true;
        // A null image leaves the big large icon unset, so the expanded view falls back to the
        // large icon set earlier.
        if (loadedImage != null)
            bigStyle.bigLargeIcon(loadedImage);
        notificationBuilder.setStyle(bigStyle);
        // Mirror of the cover step: post only once the cover has also been set.
        if (isCoverSet) {
            viewDefaultNotification(context, notificationBuilder);
        }
    }

    /**
     * Setting the large icon for the big view
     *
     * @param context             - {@link Context}
     * @param notificationBuilder - {@link NotificationCompat.Builder}
     * @param bigStyle            - {@link NotificationCompat.BigTextStyle}
     * @param loadedImage         - {@link Bitmap}
     */
    private void setLargeIconOnBigStyle(Context context, NotificationCompat.Builder notificationBuilder, NotificationCompat.BigTextStyle bigStyle, Bitmap loadedImage) {
        // A loaded image replaces the large icon set in checkIfBigViewAvailable; null keeps that
        // earlier icon.
        if (loadedImage != null)
            notificationBuilder.setLargeIcon(loadedImage);
        notificationBuilder.setStyle(bigStyle);
        // Big-text notifications wait on at most one image, so they post as soon as this runs.
        viewDefaultNotification(context, notificationBuilder);
    }

    /**
     * Showing a custom notification.
     *
     * @param context - {@link Context}
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void showCustomNotification(final Context context, PendingIntent pendingIntent) {
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        try {
            // The package name is used as the channel id, which is the same channel the default
            // path creates when no channel id is given; no channel is created on this path.
            final NotificationCompat.Builder compactBuilder = new NotificationCompat.Builder(context, context.getApplicationContext().getPackageName());
            compactBuilder.setWhen(System.currentTimeMillis());
            compactBuilder.setSmallIcon(builder.icon);
            compactBuilder.setAutoCancel(true);
            // Sound, vibration and lights
            compactBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
            compactBuilder.setContentIntent(pendingIntent);
            // The collapsed layout comes from builder.view; the expanded layout is added only when
            // builder.bigView is set.
            compactBuilder.setContent(builder.view);
            compactBuilder.setSound(soundUri);
            if (builder.bigView != null) {
                compactBuilder.setCustomBigContentView(builder.bigView);
            }

            // With a non-empty icon URL the post waits for the image load; otherwise the
            // notification is posted at once without a large icon.
            if (builder.data.getIcon() != null && !builder.data.getIcon().equals("")) {
                AppHandler.imageLoader.loadImage(builder.data.getIcon(), new CustomImageLoadListener(new CustomImageLoadListener.OnImageLoadListener() {
                    @Override
                    public void onImageLoad(Bitmap loadedImage) {
                        compactBuilder.setLargeIcon(loadedImage);
                        viewDefaultNotification(context, compactBuilder);
                    }
                }));
            } else {
                viewDefaultNotification(context, compactBuilder);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Showing the notification after a short delay
     *
     * @param context     - {@link Context}
     * @param showDefault - {@link Boolean}
     */
    void showNotification(final Context context, NotificationBuilder builder, PendingIntent pendingIntent, final boolean showDefault) {
        // The builder must be stored before the delayed runnable and the image callbacks run,
        // since they read this field rather than the parameter.
        this.builder = builder;
        /**
         * Acknowledge the user that the notification is showing.
         */
        if (builder.isSendStat()) sendViewAcknowledgementToServer(context, builder.data.getPush_id());

        // When override is set, cancelAll removes all of this app's notifications that are already
        // showing, before the new one is posted one second later.
        if (builder.data.getOverride()) {
            NotificationManager nMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (nMgr != null) {
                nMgr.cancelAll();
            }
        }

        // The work is posted to the main looper with a one-second delay, so the notification
        // appears after this method has returned, whichever thread called it.
        final Handler handler = new Handler(Looper.getMainLooper());
        final Runnable r = new Runnable() {
            public void run() {
                // Devices older than Jelly Bean always get the default path, whatever showDefault
                // says.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN || showDefault) {
                    showDefaultNotification(context, pendingIntent);
                } else {
                    showCustomNotification(context, pendingIntent);
                }
            }
        };
        handler.postDelayed(r, 1000);
    }

    private void sendViewAcknowledgementToServer(Context context, int pushId) {
    }

    /**
     * Acknowledge the user that the notification is clicked.
     */
    public void sendClickAcknowledgementToServer(Context context, int pushId) {
        // Sends a POST with the app's headers and a JSON body of type 2; this method reads only
        // its arguments, so it does not need showNotification to have run first.
        new DownloadData(context, new DownloadDataBuilder().init("https://sdk-host.example/api/core/2.1/stats/PushNotification", 0, "POST").setHeaders(AppHandler.getHeaders(context)).setRawData(getAppDataString(context, pushId, NOTIFICATION_ACKNOWLEDGEMENT_CLICKED))).execute();
    }

    /**
     * Creating the json String
     *
     * @param context - {@link Context}
     * @param pushId  - Push id
     * @param type    - Acknowledgement type
     * @return - {@link String}
     */
    private String getAppDataString(Context context, int pushId, int type) {
        // Gson uses the field names as JSON keys, so push id 17 gives a body like
        // {"AppData":{"PUSH_ID":17,"TYPE":2,"IID":"…","APP":"…"}}.
        AppData appData = new AppData();
        appData.PUSH_ID = pushId;
        appData.TYPE = type;
        appData.IID = InstanceID.getInstance(context).getId();
        appData.APP = context.getApplicationContext().getPackageName();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("AppData", new JSONObject(new Gson().toJson(appData)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * The field names are the payload keys sent to the server, so renaming a field changes the
     * request body.
     */
    private class AppData {
        int PUSH_ID;
        int TYPE;
        String IID;
        String APP;
    }
}
