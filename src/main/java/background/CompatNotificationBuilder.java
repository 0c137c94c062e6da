package background;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

import java.util.ArrayList;

import app.background.NotificationAction;

/**
 * Builds a notification from plain fields on Android versions without notification channels
 * (below 8). {@link #notification} holds the settings that are copied as they are (icon, sound,
 * vibration, flags).
 */
public final class CompatNotificationBuilder {

    /** Longest text a notification takes; longer texts are cut. */
    private static final int MAX_CHARSEQUENCE_LENGTH = 5 * 1024;

    public final Context context;
    public final Notification notification = new Notification();
    public final ArrayList<NotificationAction> actions = new ArrayList<>();
    public CharSequence contentTitle;
    public CharSequence contentText;
    public CharSequence subText;
    public PendingIntent contentIntent;
    public int progressMax;
    public int progress;
    public boolean progressIndeterminate;
    public int color;

    public CompatNotificationBuilder(Context context) {
        this.context = context;
        notification.when = System.currentTimeMillis();
        notification.audioStreamType = -1;
    }

    /** {@code text} cut to the length a notification takes; null stays null. */
    public static CharSequence limitLength(CharSequence text) {
        if (text != null && text.length() > MAX_CHARSEQUENCE_LENGTH) {
            return text.subSequence(0, MAX_CHARSEQUENCE_LENGTH);
        }
        return text;
    }

    /** Sets or clears one of the Notification.FLAG_* bits. */
    public void setFlag(int flag, boolean on) {
        if (on) {
            notification.flags |= flag;
        } else {
            notification.flags &= ~flag;
        }
    }

    @SuppressWarnings("deprecation")
    public Notification build() {
        Notification.Builder builder = new Notification.Builder(context)
                .setWhen(notification.when)
                .setSmallIcon(notification.icon)
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setSubText(subText)
                .setContentIntent(contentIntent)
                .setProgress(progressMax, progress, progressIndeterminate)
                .setColor(color)
                .setSound(notification.sound, notification.audioStreamType)
                .setVibrate(notification.vibrate);
        for (NotificationAction action : actions) {
            builder.addAction(action.iconResId, action.title, action.actionIntent);
        }
        Notification built = builder.build();
        built.flags = notification.flags;
        if (notification.audioAttributes != null) {
            built.audioAttributes = notification.audioAttributes;
        }
        return built;
    }
}
