/*
 * Receives LocationManager updates for one of LocationTracker's providers and writes back into
 * that tracker's shared state. Each fix is forwarded to the callback and stored as lastLocation. A
 * fix from the primary provider while secondary updates are on sets hasFix and unregisters the
 * secondary listener. When the primary provider is disabled or reports status 0, secondary updates
 * are requested again as a fallback.
 */
package location;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

public final class ProviderListener implements LocationListener {
    public final LocationTracker owner;

    public ProviderListener(LocationTracker locationTracker) {
        owner = locationTracker;
    }

    /**
     * Ignored when the primary and secondary names are the same, since falling back would change
     * nothing.
     */
    public final void onProviderChange(String providerName) {
        LocationTracker lt = owner;
        if (providerName.equals(lt.primaryProvider) && !lt.primaryProvider.equals(lt.secondaryProvider)) {
            lt.hasFix = false;
            // hasFix is cleared even when no fallback can be registered.
            if (lt.locationManager == null || lt.gpsOnly) return;
            lt.networkRequested = true;
            lt.locationManager.removeUpdates(lt.networkListener);
            lt.locationManager.requestLocationUpdates(lt.secondaryProvider, lt.minTime, lt.minDistance, lt.networkListener);
        }
    }

    @Override
    public final void onLocationChanged(Location newLocation) {
        LocationTracker lt = owner;
        lt.callback.onLocationUpdate(newLocation);
        lt.lastLocation = newLocation;
        // Only a fix from the primary provider ends the fallback; fixes from the secondary
        // provider keep it running.
        if (lt.networkRequested && newLocation.getProvider().equals(lt.primaryProvider)) {
            lt.hasFix = true;
            if (lt.locationManager != null) {
                lt.locationManager.removeUpdates(lt.networkListener);
            }
            lt.networkRequested = false;
        }
    }

    @Override
    public final void onProviderDisabled(String providerName) {
        onProviderChange(providerName);
    }

    @Override
    public final void onProviderEnabled(String providerName) {
        LocationTracker lt = owner;
        if (lt.locationManager != null && providerName.equals(lt.primaryProvider)) {
            Location newLocation = lt.locationManager.getLastKnownLocation(lt.primaryProvider);
            // Only a strictly newer fix replaces lastLocation, so re-enabling a provider does not
            // roll back to an older position.
            if (newLocation != null && (lt.lastLocation == null || newLocation.getTime() > lt.lastLocation.getTime())) {
                lt.lastLocation = newLocation;
                lt.callback.onLocationUpdate(newLocation);
            }
        }
    }

    @Override
    public final void onStatusChanged(String providerName, int status, Bundle extras) {
        LocationTracker lt = owner;
        // Status 0 is LocationProvider.OUT_OF_SERVICE; other statuses are ignored.
        if (providerName.equals(lt.primaryProvider) && status == 0) {
            onProviderChange(providerName);
        }
    }
}
