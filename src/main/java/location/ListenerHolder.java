package location;

import android.location.Location;

import com.google.android.gms.location.LocationListener;

/**
 * Wraps the callback passed to the client's update registration and removal calls.
 */
public final class ListenerHolder implements LocationListener {
    public final LocationCallback callback;
    public final boolean active = true;

    public ListenerHolder(LocationCallback callback) {
        this.callback = callback;
    }

    // Each fix from the client goes to the wrapped callback.
    @Override
    public final void onLocationChanged(Location location) {
        callback.onLocationUpdate(location);
    }
}
