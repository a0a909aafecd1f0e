// Stand-in for the Android support library's android.support.v4.app.NotificationCompat: over the platform
// android.app.Notification.Builder.
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.RemoteViews;

public class NotificationCompat {

    public static final int PRIORITY_DEFAULT = Notification.PRIORITY_DEFAULT;

    public static class Builder {

        private final Notification.Builder mBuilder;

        /** A notification without a channel (as before Android O). */
        public Builder(Context context) {
            mBuilder = new Notification.Builder(context);
        }

        public Builder(Context context, String channelId) {
            // This goes straight to the platform constructor, which exists only from API 26; the
            // support library's builder takes a channel id on every API level.
            mBuilder = new Notification.Builder(context, channelId);
        }

        public Builder setSmallIcon(int icon) {
            mBuilder.setSmallIcon(icon);
            return this;
        }

        public Builder setWhen(long when) {
            mBuilder.setWhen(when);
            return this;
        }

        public Builder setAutoCancel(boolean autoCancel) {
            mBuilder.setAutoCancel(autoCancel);
            return this;
        }

        public Builder setDefaults(int defaults) {
            mBuilder.setDefaults(defaults);
            return this;
        }

        public Builder setContentIntent(PendingIntent intent) {
            mBuilder.setContentIntent(intent);
            return this;
        }

        public Builder setContentTitle(CharSequence title) {
            mBuilder.setContentTitle(title);
            return this;
        }

        public Builder setContentText(CharSequence text) {
            mBuilder.setContentText(text);
            return this;
        }

        public Builder setLargeIcon(Bitmap icon) {
            mBuilder.setLargeIcon(icon);
            return this;
        }

        public Builder setContent(RemoteViews views) {
            mBuilder.setContent(views);
            return this;
        }

        public Builder setPriority(int priority) {
            mBuilder.setPriority(priority);
            return this;
        }

        public Builder setSound(Uri sound) {
            mBuilder.setSound(sound);
            return this;
        }

        public Builder addAction(Action action) {
            mBuilder.addAction(action.mAction);
            return this;
        }

        public Builder setColor(int argb) {
            // Like setCustomBigContentView and the action builder calls, this goes to a platform
            // method that older API levels lack; the support library skips such calls on those
            // levels.
            mBuilder.setColor(argb);
            return this;
        }

        public Builder setStyle(Style style) {
            // A null style throws NullPointerException here; the support library accepts null and
            // clears the style.
            mBuilder.setStyle(style.mStyle);
            return this;
        }

        public Builder setCustomBigContentView(RemoteViews views) {
            mBuilder.setCustomBigContentView(views);
            return this;
        }

        public Notification build() {
            return mBuilder.build();
        }
    }

    public static class Action {

        final Notification.Action mAction;

        private Action(Notification.Action action) {
            mAction = action;
        }

        public static final class Builder {

            private final Notification.Action.Builder mBuilder;

            public Builder(int icon, CharSequence title, PendingIntent intent) {
                mBuilder = new Notification.Action.Builder(icon, title, intent);
            }

            public Builder addRemoteInput(RemoteInput remoteInput) {
                mBuilder.addRemoteInput(remoteInput.mRemoteInput);
                return this;
            }

            public Builder setAllowGeneratedReplies(boolean allowGeneratedReplies) {
                mBuilder.setAllowGeneratedReplies(allowGeneratedReplies);
                return this;
            }

            public Action build() {
                return new Action(mBuilder.build());
            }
        }
    }

    public abstract static class Style {

        final Notification.Style mStyle;

        Style(Notification.Style style) {
            mStyle = style;
        }
    }

    public static class BigPictureStyle extends Style {

        private final Notification.BigPictureStyle mPictureStyle;

        public BigPictureStyle() {
            this(new Notification.BigPictureStyle());
        }

        private BigPictureStyle(Notification.BigPictureStyle style) {
            super(style);
            mPictureStyle = style;
        }

        public BigPictureStyle setBigContentTitle(CharSequence title) {
            mPictureStyle.setBigContentTitle(title);
            return this;
        }

        public BigPictureStyle setSummaryText(CharSequence text) {
            mPictureStyle.setSummaryText(text);
            return this;
        }

        public BigPictureStyle bigPicture(Bitmap picture) {
            mPictureStyle.bigPicture(picture);
            return this;
        }

        public BigPictureStyle bigLargeIcon(Bitmap icon) {
            mPictureStyle.bigLargeIcon(icon);
            return this;
        }
    }

    public static class BigTextStyle extends Style {

        private final Notification.BigTextStyle mTextStyle;

        public BigTextStyle() {
            this(new Notification.BigTextStyle());
        }

        private BigTextStyle(Notification.BigTextStyle style) {
            super(style);
            mTextStyle = style;
        }

        public BigTextStyle bigText(CharSequence text) {
            mTextStyle.bigText(text);
            return this;
        }

        public BigTextStyle setBigContentTitle(CharSequence title) {
            mTextStyle.setBigContentTitle(title);
            return this;
        }
    }
}
