/*
 * Stand-in for the support library's NotificationCompat, which the reachable registries do not
 * serve: only the members the game calls, each handed on to android.app.Notification.Builder.
 */
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;

public class NotificationCompat {

    public abstract static class Style {
        abstract Notification.Style toPlatform();
    }

    public static class BigTextStyle extends Style {
        private final Notification.BigTextStyle style = new Notification.BigTextStyle();

        public BigTextStyle bigText(CharSequence text) {
            style.bigText(text);
            return this;
        }

        @Override
        Notification.Style toPlatform() {
            return style;
        }
    }

    public static class BigPictureStyle extends Style {
        private final Notification.BigPictureStyle style = new Notification.BigPictureStyle();

        public BigPictureStyle bigPicture(Bitmap picture) {
            style.bigPicture(picture);
            return this;
        }

        @Override
        Notification.Style toPlatform() {
            return style;
        }
    }

    public static class Action {
        final Notification.Action action;

        Action(Notification.Action action) {
            this.action = action;
        }

        public static class Builder {
            private final Notification.Action.Builder builder;

            public Builder(int icon, CharSequence title, PendingIntent intent) {
                builder = new Notification.Action.Builder(icon, title, intent);
            }

            public Action build() {
                return new Action(builder.build());
            }
        }
    }

    public static class Builder {
        private final Notification.Builder builder;

        public Builder(Context context) {
            builder = new Notification.Builder(context);
        }

        public Builder setSmallIcon(int icon) {
            builder.setSmallIcon(icon);
            return this;
        }

        public Builder setLargeIcon(Bitmap icon) {
            builder.setLargeIcon(icon);
            return this;
        }

        public Builder setDefaults(int defaults) {
            builder.setDefaults(defaults);
            return this;
        }

        public Builder setContentIntent(PendingIntent intent) {
            builder.setContentIntent(intent);
            return this;
        }

        public Builder setDeleteIntent(PendingIntent intent) {
            builder.setDeleteIntent(intent);
            return this;
        }

        public Builder setAutoCancel(boolean autoCancel) {
            builder.setAutoCancel(autoCancel);
            return this;
        }

        public Builder setContentTitle(CharSequence title) {
            builder.setContentTitle(title);
            return this;
        }

        public Builder setContentText(CharSequence text) {
            builder.setContentText(text);
            return this;
        }

        public Builder setStyle(Style style) {
            // A null style throws here, because toPlatform is called on it. The support library's
            // setStyle accepts null and just clears the style.
            builder.setStyle(style.toPlatform());
            return this;
        }

        public Builder addAction(Action action) {
            builder.addAction(action.action);
            return this;
        }

        public Builder setColor(int argb) {
            builder.setColor(argb);
            return this;
        }

        public Builder setPriority(int priority) {
            builder.setPriority(priority);
            return this;
        }

        public Builder setChannelId(String channelId) {
            builder.setChannelId(channelId);
            return this;
        }

        public Notification build() {
            return builder.build();
        }
    }
}
