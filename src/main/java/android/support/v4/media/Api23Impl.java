package android.support.v4.media;

import android.text.Layout;
import android.widget.TextView;

/**
 * TextView and notification calls of API 23 and later, kept apart so that older devices never
 * load them.
 */
public final class Api23Impl {
    private Api23Impl() {
    }

    /** The icon of the tile download notification's stop action (API 23 and later). */
    public static android.graphics.drawable.Icon stopActionIcon(android.content.Context context) {
        return android.graphics.drawable.Icon.createWithResource(context, no.soldetec.norgeskart.R.drawable.ic_stop);
    }

    /** A notification action with an icon (API 23 and later); TileDownloadService builds it. */
    public static android.app.Notification.Action.Builder newActionBuilder(android.graphics.drawable.Icon icon, CharSequence title, android.app.PendingIntent intent) {
        return new android.app.Notification.Action.Builder(icon, title, intent);
    }

    /** Balances the lines of a wrapped, centred text (LocationInfoViewOpaque's placeholder). */
    public static void setBalancedBreakStrategy(TextView view) {
        view.setBreakStrategy(Layout.BREAK_STRATEGY_BALANCED);
    }
}
