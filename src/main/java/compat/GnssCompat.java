package compat;

import android.location.GnssStatus;
import android.location.LocationManager;
import android.text.Html;
import android.text.Spanned;

/**
 * Platform calls that need a newer API level: GNSS status callbacks (API 24) and HTML text
 * (API 24 form).
 */
public final class GnssCompat {

    private GnssCompat() {
    }

    /** Registers {@code callback} for satellite status; needs the fine location permission. */
    @SuppressWarnings("MissingPermission")
    public static boolean registerGnssStatusCallback(LocationManager locationManager, GnssStatus.Callback callback) {
        return locationManager.registerGnssStatusCallback(callback);
    }

    /** {@code html} as styled text, in the legacy (pre-API 24) way of separating blocks. */
    public static Spanned fromHtml(String html) {
        return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
    }
}
