package compat;

import android.app.Notification;
import android.app.Service;
import android.content.pm.ServiceInfo;
import android.os.Build;

/**
 * Puts a service in the foreground with its notification, giving the service type that newer
 * Android versions require, and shows that notification without delay.
 */
public final class ForegroundHelper {

    /** Notification ids: the GPS tracker's and the tile download's. */
    public static final int TRACKER_NOTIFICATION_ID = 1;
    public static final int TILE_DOWNLOAD_NOTIFICATION_ID = 2;

    private ForegroundHelper() {
    }

    /** Starts the tracker {@code service} in the foreground with {@code notification} (id 1). */
    public static void startForeground(Service service, Notification notification) {
        startForeground(service, TRACKER_NOTIFICATION_ID, notification);
    }

    /** Starts the tile download {@code service} in the foreground with {@code notification} (id 2). */
    public static void startTileDownloadForeground(Service service, Notification notification) {
        startForeground(service, TILE_DOWNLOAD_NOTIFICATION_ID, notification);
    }

    private static void startForeground(Service service, int id, Notification notification) {
        if (Build.VERSION.SDK_INT >= 29) {
            int type = service.getForegroundServiceType();
            if (type == ServiceInfo.FOREGROUND_SERVICE_TYPE_NONE) {
                type = ServiceInfo.FOREGROUND_SERVICE_TYPE_MANIFEST;
            }
            service.startForeground(id, notification, type);
        } else {
            service.startForeground(id, notification);
        }
    }

    /** Makes the notification show at once rather than after the platform's short delay. */
    public static void setImmediate(Notification.Builder builder) {
        if (Build.VERSION.SDK_INT >= 31) {
            builder.setForegroundServiceBehavior(Notification.FOREGROUND_SERVICE_IMMEDIATE);
        }
    }
}
