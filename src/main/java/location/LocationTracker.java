/*
 * Chooses a primary and a secondary Android location provider and registers a ProviderListener for
 * each with the system LocationManager. The constructor picks the providers, start() registers the
 * listeners and replays the last known fixes to the callback, setUpdateInterval() re-registers
 * with new limits, and stop() unregisters both. The gpsRequested, networkRequested, hasFix and
 * lastLocation fields are shared with ProviderListener. That listener updates them as fixes
 * arrive, so secondary updates stop once the primary provider delivers.
 */
package location;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.widget.Toast;

import no.soldetec.ApplicationController;
import no.soldetec.norgeskart.R;

public final class LocationTracker {
    public final LocationManager locationManager;
    public final LocationCallback callback;

    public final boolean gpsOnly;
    public String primaryProvider = "gps";
    public String secondaryProvider = "network";

    public final ProviderListener gpsListener = new ProviderListener(this);
    public final ProviderListener networkListener = new ProviderListener(this);

    public boolean gpsRequested = false;
    public boolean networkRequested = false;
    public boolean hasFix = false;
    public int minDistance;
    public int minTime;
    public Location lastLocation = null;

    public LocationTracker(Context context, LocationCallback locationCallback, boolean onlyGps) {
        callback = locationCallback;
        // Defaults of 2000 ms and 2 metres apply until setUpdateInterval changes them.
        minTime = 2000;
        minDistance = 2;

        gpsOnly = onlyGps;

        Object systemService = context.getSystemService(Context.LOCATION_SERVICE);
        locationManager = (LocationManager) systemService;
        // A null service leaves both provider names at their initial values.
        if (locationManager != null) {
            Criteria criteria1 = new Criteria();
            // Accuracy 1 is Criteria.ACCURACY_FINE and power 1 is POWER_LOW; these criteria matter
            // only when GPS is disabled.
            criteria1.setAccuracy(1);
            criteria1.setPowerRequirement(1);
            if (!locationManager.isProviderEnabled("gps")) {
                // getBestProvider may return null, and start() checks for that before it registers
                // the primary listener.
                primaryProvider = locationManager.getBestProvider(criteria1, false);
            }
            // In GPS-only mode the secondary name keeps its initial value; start() and
            // setUpdateInterval() still check gpsOnly before registering it.
            if (onlyGps) return;
            // Below API 23 an existing network provider is used directly; otherwise the best
            // low-power provider with coarse accuracy (2) is chosen.
            if (Build.VERSION.SDK_INT < 23 && locationManager.getProvider("network") != null) {
                secondaryProvider = "network";
                return;
            }
            Criteria criteria2 = new Criteria();
            criteria2.setAccuracy(2);
            criteria2.setPowerRequirement(1);
            secondaryProvider = locationManager.getBestProvider(criteria2, false);
        }
    }

    /**
     * Stores the new limits, then re-registers only the listeners that are currently requested,
     * removing each one before requesting it again.
     */
    public final void setUpdateInterval(int minimumTime, int minimumDistance) {
        minDistance = minimumDistance;
        minTime = minimumTime;
        if (locationManager == null) return;
        if (gpsRequested) {
            locationManager.removeUpdates(gpsListener);
            locationManager.requestLocationUpdates(primaryProvider, minimumTime, minimumDistance, gpsListener);
        }
        if (gpsOnly || !networkRequested) return;
        locationManager.removeUpdates(networkListener);
        locationManager.requestLocationUpdates(secondaryProvider, minimumTime, minimumDistance, networkListener);
    }

    public final void start() {
        try {
            // The gpsRequested flag keeps repeated start() calls from registering the primary
            // listener twice.
            if (primaryProvider != null && !gpsRequested) {
                locationManager.removeUpdates(gpsListener);
                locationManager.requestLocationUpdates(primaryProvider, minTime, minDistance, gpsListener);
                gpsRequested = true;
            }
            // The secondary listener is registered only when tracking is not GPS-only, no primary
            // fix is confirmed, the secondary provider exists and differs from the primary, and it
            // is not already requested.
            if (!gpsOnly && (lastLocation == null || !hasFix) && secondaryProvider != null && !secondaryProvider.equals(primaryProvider) && !networkRequested) {
                locationManager.removeUpdates(networkListener);
                locationManager.requestLocationUpdates(secondaryProvider, minTime, minDistance, networkListener);
                networkRequested = true;
            }
            if (primaryProvider != null) {
                // Replays the cached primary fix at once, even when it is null, so the callback
                // gets a value before the first live update.
                lastLocation = locationManager.getLastKnownLocation(primaryProvider);
                callback.onLocationUpdate(lastLocation);
            }
            // The secondary fix replaces the primary one only when that is missing or older by more than 30 minutes.
            if (!gpsOnly && secondaryProvider != null && !secondaryProvider.equals(primaryProvider)) {
                Location lastLocation2 = locationManager.getLastKnownLocation(secondaryProvider);
                // For example, a primary fix at minute 0 and a secondary fix at minute 45 differ
                // by more than 1800000 ms, so the secondary fix is used; a secondary fix at minute
                // 20 would not be used.
                if (lastLocation == null || (lastLocation2 != null && lastLocation.getTime() < lastLocation2.getTime() - 1800000)) {
                    lastLocation = lastLocation2;
                    callback.onLocationUpdate(lastLocation2);
                }
            }
        } catch (SecurityException ignored) {
            // A missing permission is reported by a long toast, and any flags set before the
            // exception stay set.
            util.StringUtils.showToast(ApplicationController.instance, R.string.missing_geolocation_permission, Toast.LENGTH_LONG);
        }
    }

    /**
     * Clears both request flags so that a later start() registers again.
     */
    public final void stop() {
        gpsRequested = false;
        locationManager.removeUpdates(gpsListener);
        networkRequested = false;
        locationManager.removeUpdates(networkListener);
    }
}
