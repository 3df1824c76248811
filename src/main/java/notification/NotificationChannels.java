package notification;

import android.app.NotificationChannel;

/**
 * Notification channels exist from Android 8.0 (API 26), so callers check the version first.
 */
public abstract class NotificationChannels {
    public static NotificationChannel create(String id, CharSequence name, int importance) {
        return new NotificationChannel(id, name, importance);
    }
}
