/*
 * Registers a ListenerHolder with a FusedLocationProviderClient for location updates, and acts as
 * the Google API client connection callback that starts that request on connect. The callback,
 * client, request and registration fields are not assigned in this class. requestLocationUpdates()
 * does nothing while client is null or while neither location permission is granted, and
 * removeLocationUpdates() unregisters the same holder.
 */
package location;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.material.navigation.j_2;

import no.soldetec.ApplicationController;

/**
 * Requests location updates through the client. onConnected() re-requests them each time it is
 * called.
 */
public final class LocationUpdater implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    public static final int NO_FLAGS = 0;

    public LocationCallback callback;
    public FusedLocationProviderClient client;
    public LocationRequest request;
    public ListenerHolder registration;

    public final void requestLocationUpdates() {
        if (client != null) {
            // checkSelfPermission returns 0 (PERMISSION_GRANTED) on a grant, so the method goes on
            // when either fine or coarse permission is held.
            if (androidx.core.content.ContextCompat.checkSelfPermission(ApplicationController.instance.getApplicationContext(), android.Manifest.permission.ACCESS_FINE_LOCATION) != 0 && androidx.core.content.ContextCompat.checkSelfPermission(ApplicationController.instance.getApplicationContext(), android.Manifest.permission.ACCESS_COARSE_LOCATION) != 0) return;

            try {
                FusedLocationProviderClient lc = client;
                // Asks for the last cached location; the result goes to a success listener built
                // from this instance.
                lc.getLastLocation().addOnSuccessListener(new j_2(this, 9));
            } catch (SecurityException unlikely) {
                Log.e("b", "Lost location permission." + unlikely);
            }
            // Removes any earlier registration of the same holder first, so repeated onConnected
            // calls do not stack registrations.
            client.removeLocationUpdates(registration);

            // Registers the holder for updates on the current looper.
            FusedLocationProviderClient locationClient = client;
            LocationRequest locationRequest = request;
            ListenerHolder holder = registration;

            // On a thread without a looper, checkNotNull throws, so this must be called from a
            // thread that has a looper, such as the main thread.
            Looper looper = Looper.myLooper();
            if (looper == null) {
                looper = Looper.myLooper();
                Preconditions.checkNotNull(looper, "invalid null looper");
            }
            Preconditions.checkNotNull(holder, "Listener must not be null");
            // The holder is the key for the later removal. The registration completes after this
            // method returns.
            locationClient.requestLocationUpdates(locationRequest, holder, looper);
        }
    }

    /**
     * Removes updates keyed by the same holder and skips the call while client is null.
     */
    public final void removeLocationUpdates() {
        FusedLocationProviderClient lc = client;
        if (lc != null) {
            lc.removeLocationUpdates(registration);
        }
    }

    /**
     * Connection failures are ignored; updates start again only through a later onConnected.
     */
    @Override
    public final void onConnectionFailed(ConnectionResult connectionresult) {
    }

    /**
     * Suspensions are ignored as well and leave the current registration untouched.
     */
    @Override
    public final void onConnectionSuspended(int i) {
    }

    @Override
    public final void onConnected(Bundle bundle) {
        requestLocationUpdates();
    }
}
