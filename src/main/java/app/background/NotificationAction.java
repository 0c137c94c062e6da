/*
 * Holds one notification action: an icon, a length-limited title, a PendingIntent and an empty
 * extras bundle, with allowsInteraction and allowGeneratedReplies set true. The constructor wraps
 * a nonzero resource id in an IconCompat and keeps the id only when the icon turns out to be a
 * resource icon. getIcon rebuilds the icon from that id whenever the public icon field is null.
 */
package app.background;

import android.app.PendingIntent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.graphics.drawable.IconCompat;

import java.lang.reflect.InvocationTargetException;

import background.CompatNotificationBuilder;
import android.graphics.drawable.Icon;

/**
 * An action that can be executed by an app's notification ui.
 */
public final class NotificationAction {
    public final int iconResId;

    public IconCompat icon;
    public final CharSequence title;
    public final PendingIntent actionIntent;

    /**
     * Holder for any application specific extras.
     */
    public final Bundle extras;

    public final boolean allowsInteraction;
    public boolean allowGeneratedReplies;

    public NotificationAction(int icon, String title, PendingIntent intent) {
        // Zero means no icon, so icon stays null and iconResId stays 0.
        IconCompat iconCompat = icon == 0 ? null : IconCompat.createWithResource(null, "", icon);
        Bundle extras = new Bundle();
        this.allowGeneratedReplies = true;
        this.icon = iconCompat;
        int resId = 0;
        if (iconCompat != null) {
            int type = iconCompat.mType;
            // The type of a wrapped platform icon is read from the platform
            if (type == -1 && Build.VERSION.SDK_INT >= 23) {
                Object platformIcon = iconCompat.toIcon();
                if (Build.VERSION.SDK_INT >= 28) {
                    type = ((Icon) platformIcon).getType();
                } else {
                    try {
                        // Before API 28, Icon.getType is not public, so it is called by
                        // reflection. Any failure leaves type at -1, so the resource id stays 0.
                        type = (Integer) platformIcon.getClass().getMethod("getType").invoke(platformIcon);
                    } catch (IllegalAccessException e) {
                        Log.e("IconCompat", "Unable to get icon type " + platformIcon, e);
                    } catch (InvocationTargetException e) {
                        Log.e("IconCompat", "Unable to get icon type " + platformIcon, e);
                    } catch (NoSuchMethodException e) {
                        Log.e("IconCompat", "Unable to get icon type " + platformIcon, e);
                    }
                }
            }
            // Only resource icons keep their resource id
            if (type == 2) {
                resId = iconCompat.getResId();
            }
        }
        this.iconResId = resId;
        this.title = CompatNotificationBuilder.limitLength(title);
        this.actionIntent = intent;
        this.extras = extras;
        this.allowsInteraction = true;
        this.allowGeneratedReplies = true;
    }

    /**
     * Returns the icon, creating it from the stored resource id when needed.
     */
    public IconCompat getIcon() {
        if (icon == null && iconResId != 0) {
            icon = IconCompat.createWithResource(null, "", iconResId);
        }
        return icon;
    }
}
