package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

/**
 * Stand-in for the support library's notification compat class (served only as an AAR, not under
 * this name). Its builder d hands on to android.app.Notification.Builder.
 */
public class x {
    public static class d {
        private final Notification.Builder builder;

        public d(Context context) {
            builder = new Notification.Builder(context);
        }

        /** Small icon. */
        public d a(int icon) {
            builder.setSmallIcon(icon);
            return this;
        }

        /** Content text. */
        public d b(CharSequence text) {
            builder.setContentText(text);
            return this;
        }

        /** Auto cancel. */
        public d a(boolean autoCancel) {
            builder.setAutoCancel(autoCancel);
            return this;
        }

        /** Content intent. */
        public d a(PendingIntent intent) {
            builder.setContentIntent(intent);
            return this;
        }

        /** Content title. */
        public d a(CharSequence title) {
            builder.setContentTitle(title);
            return this;
        }

        public Notification a() {
            return builder.build();
        }
    }
}
