// Stand-in for androidx.core.app.NotificationCompat (AndroidX Core library, not served here): its
// Builder hands the called members on to the framework's android.app.Notification.Builder, with
// the channel id given.
package androidx.core.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

public class NotificationCompat {

    public static class Builder {

        private final Notification.Builder framework;

        public Builder(Context context, String channelId) {
            // This stub calls the framework constructor that takes a channel id, which exists only
            // from API 26; NotificationCompat also builds on older releases.
            framework = new Notification.Builder(context, channelId);
        }

        public Builder setSmallIcon(int icon) {
            framework.setSmallIcon(icon);
            return this;
        }

        public Builder setContentTitle(CharSequence title) {
            framework.setContentTitle(title);
            return this;
        }

        public Builder setContentText(CharSequence text) {
            framework.setContentText(text);
            return this;
        }

        public Builder setContentIntent(PendingIntent intent) {
            framework.setContentIntent(intent);
            return this;
        }

        public Builder setOngoing(boolean ongoing) {
            framework.setOngoing(ongoing);
            return this;
        }

        public Builder setColor(int argb) {
            framework.setColor(argb);
            return this;
        }

        public Notification build() {
            return framework.build();
        }
    }
}
