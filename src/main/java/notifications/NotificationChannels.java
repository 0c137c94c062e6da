package notifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;

/**
 * The app's notification channels (API 26+): the GPS tracker's and the tile download's. Their ids
 * are the ones the services post to.
 */
public final class NotificationChannels {

    public static final String TRACKER_CHANNEL_ID = "tracker_service";
    public static final String TILE_DOWNLOAD_CHANNEL_ID = "tile_download_service";

    private NotificationChannels() {
    }

    public static NotificationChannel createTrackerChannel(String name) {
        return new NotificationChannel(TRACKER_CHANNEL_ID, name, NotificationManager.IMPORTANCE_LOW);
    }

    public static NotificationChannel createTileDownloadChannel(String name) {
        return new NotificationChannel(TILE_DOWNLOAD_CHANNEL_ID, name, NotificationManager.IMPORTANCE_LOW);
    }

    /** Ongoing-service channels: no badge, no lights. */
    public static void applyChannelSettings(NotificationChannel channel) {
        channel.setShowBadge(false);
        channel.enableLights(false);
    }

    /** Silent: no sound, no vibration. */
    public static void applyChannelDefaults(NotificationChannel channel) {
        channel.setSound(null, null);
        channel.enableVibration(false);
    }
}
