/*
 * Looks up the notification service from a context and returns it as a NotificationManager, so
 * callers need no cast of their own.
 */
package compat;

import android.app.NotificationManager;
import android.content.Context;

/**
 * Typed access to system services.
 */
public final class SystemServices {

    private SystemServices() {
    }

    public static NotificationManager getNotificationService(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
