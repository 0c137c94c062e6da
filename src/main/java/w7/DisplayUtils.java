package w7;

import android.content.Context;
import android.location.Location;
import android.location.altitude.AltitudeConverter;
import android.os.Build;
import android.util.Log;
import android.util.TypedValue;
import android.widget.Toast;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

import no.soldetec.ApplicationController;
import no.soldetec.norgeskart.R;

/**
 * Display units (dp, sp), distance texts, the geoid offset of a position and the monthly
 * cache-deletion schedule (the last Thursday of each month).
 */
public final class DisplayUtils {

    private DisplayUtils() {
    }

    /** {@code dp} density-independent pixels in pixels. */
    public static float dpToPx(float dp, Context context) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /** Same as {@link #dpToPx(float, Context)}. */
    public static float dpToPixels(float dp, Context context) {
        return dpToPx(dp, context);
    }

    /** {@code sp} scaled pixels in pixels. */
    public static float spToPx(float sp, Context context) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }

    /** A distance in metres as text: whole metres below 1 km, else kilometres with one decimal. */
    public static String formatDistance(double meters) {
        if (meters < 1000.0D) {
            return String.format(Locale.getDefault(), "%d m", Math.round(meters));
        }
        return String.format(Locale.getDefault(), "%.1f km", meters / 1000.0D);
    }

    /** Same as {@link #formatDistance(double)}. */
    public static String format(double meters) {
        return formatDistance(meters);
    }

    /**
     * The height of the geoid above the WGS84 ellipsoid at the position, in metres: what a GPS
     * altitude is above sea level subtracted from it. 0 when the platform's geoid model
     * (API 34+) can't tell.
     */
    public static double computeGeoidOffset(Context context, double latitude, double longitude) {
        if (Build.VERSION.SDK_INT < 34) {
            return 0.0D;
        }
        Location location = new Location("geoid");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAltitude(0.0D);
        location.setVerticalAccuracyMeters(1.0F);
        try {
            new AltitudeConverter().addMslAltitudeToLocation(context, location);
        } catch (Exception e) {
            Log.e("DisplayUtils", "Could not look up the geoid height", e);
            return 0.0D;
        }
        // Ellipsoid height 0 lies this far below (or above) sea level
        return location.hasMslAltitude() ? -location.getMslAltitudeMeters() : 0.0D;
    }

    /** Same as {@link #computeGeoidOffset(Context, double, double)}. */
    public static double getAltitudeOffset(Context context, double latitude, double longitude) {
        return computeGeoidOffset(context, latitude, longitude);
    }

    /** Midnight at the start of the last Thursday of the month that {@code day} lies in. */
    private static Calendar lastThursdayOf(Calendar day) {
        Calendar c = (Calendar) day.clone();
        c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        while (c.get(Calendar.DAY_OF_WEEK) != Calendar.THURSDAY) {
            c.add(Calendar.DAY_OF_MONTH, -1);
        }
        return c;
    }

    /** The time of the next automatic deletion: the start of the next month's last Thursday. */
    public static long getNextAutoDeleteTime() {
        Calendar now = Calendar.getInstance();
        Calendar next = lastThursdayOf(now);
        if (next.getTimeInMillis() <= now.getTimeInMillis()) {
            Calendar nextMonth = (Calendar) now.clone();
            nextMonth.set(Calendar.DAY_OF_MONTH, 1);
            nextMonth.add(Calendar.MONTH, 1);
            next = lastThursdayOf(nextMonth);
        }
        return next.getTimeInMillis();
    }

    /** On the last Thursday of the month, tells the user about that day's cache deletion. */
    public static void showLastThursdayWarning() {
        Calendar now = Calendar.getInstance();
        Calendar last = lastThursdayOf(now);
        if (now.get(Calendar.DAY_OF_YEAR) == last.get(Calendar.DAY_OF_YEAR)) {
            Toast.makeText(ApplicationController.instance, R.string.last_thursday_warning, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Drops the stack frames up to and including the last one of class {@code className}, so the
     * trace starts where that class was called.
     */
    public static <T extends Throwable> T trimStackTrace(String className, T throwable) {
        StackTraceElement[] trace = throwable.getStackTrace();
        int last = -1;
        for (int i = 0; i < trace.length; i++) {
            if (className.equals(trace[i].getClassName())) {
                last = i;
            }
        }
        throwable.setStackTrace(Arrays.copyOfRange(trace, last + 1, trace.length));
        return throwable;
    }
}
