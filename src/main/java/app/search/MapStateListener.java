/*
 * Listens to map view events for the map activity. It refreshes the map controls when an animation
 * ends, and after a map change while the map follows the position it picks a location mode from
 * the compass rotation.
 */
package app.search;

import app.map.gesture.MapViewListener;
import map.orientation.CompassController;
import no.soldetec.ui.activities.MapActivity;
import no.soldetec.ui.views.map.MapView;

public final class MapStateListener implements MapViewListener {
    public final MapActivity activity;

    public MapStateListener(MapActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAnimationEnd() {
        this.activity.refreshMapControls();
    }

    @Override
    public final void onMapChanged() {
        MapActivity activity = this.activity;
        MapView mapView = activity.mapView;

        // Acts only while the map follows the position and panning is not locked; otherwise the
        // location mode is left as it is.
        if (mapView.slaveToPosition && !mapView.panLocked) {
            CompassController compassController = activity.compassController;
            float rotation = compassController.getRotation();

            // Any non-zero rotation, for example 30 degrees, selects mode 4, and exactly 0 selects
            // mode 1; the other two arguments are false in both cases.
            if (rotation != 0.0F) {
                activity.updateLocationMode(false, 4, false);
            } else {
                activity.updateLocationMode(false, 1, false);
            }
        }
    }

    @Override
    public final void onAnimationStart() {
        MapActivity activity = this.activity;
        activity.mapView.getClass();
        CompassController compassController = activity.compassController;
        compassController.getClass();
        CompassController compassController2 = activity.compassController;
        compassController2.getClass();
    }
}
