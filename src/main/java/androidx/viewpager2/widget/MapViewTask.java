package androidx.viewpager2.widget;

import app.map.GeoPoint;
import no.soldetec.ui.views.map.MapView;

/**
 * The app's map view tasks taking a number (not a ViewPager2 class); kind 4 applies a new zoom
 * level on the UI thread (MapView.setZoomLevel).
 */
public final class MapViewTask implements Runnable {
    public final int kind;
    public final Object owner;
    public final int value;

    public MapViewTask(Object owner, int value, int kind) {
        this.owner = owner;
        this.value = value;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 4: {
                // The centre stays where it is: it is taken at the old level and projected again
                // at the new one. The next draw sees the changed zoom and rebuilds the tiles.
                MapView mapView = (MapView) owner;
                GeoPoint center = mapView.projection != null ? mapView.getMapCenterLatLon() : null;
                mapView.previousZoom = mapView.zoom;
                mapView.zoom = value;
                if (center != null) {
                    mapView.mapCenterLatLon = center;
                    mapView.projection.toWorldPoint(center, value, mapView.mapCenterWP);
                }
                if (mapView.currentZoomTextView != null) {
                    mapView.currentZoomTextView.setText(String.valueOf(value));
                }
                mapView.invalidate();
                break;
            }
            default:
                throw new IllegalStateException("Unknown kind " + kind);
        }
    }
}
