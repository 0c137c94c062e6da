/*
 * Single-method callback through which location fixes, possibly null, reach the app.
 */
package location;

import android.location.Location;

public interface LocationCallback {
    void onLocationUpdate(Location newLocation);
}
