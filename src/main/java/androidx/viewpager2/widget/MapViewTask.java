package androidx.viewpager2.widget;

import app.map.GeoPoint;
import no.soldetec.ui.views.map.MapView;

/**
 * The app's map view tasks taking a number (not a ViewPager2 class); kind 4 applies a new zoom
 * level on the UI thread (MapView.setZoomLevel).
 */
public final class MapViewTask implements Runnable {
    public final int e;
    public final Object f;
    public final int g;

    public MapViewTask(Object owner, int value, int kind) {
        this.f = owner;
        this.g = value;
        this.e = kind;
    }

    @Override
    public void run() {
        switch (e) {
            case 4: {
                // The centre stays where it is: it is taken at the old level and projected again
                // at the new one. The next draw sees the changed zoom and rebuilds the tiles.
                MapView mapView = (MapView) f;
                GeoPoint center = mapView.projection != null ? mapView.getMapCenterLatLon() : null;
                mapView.previousZoom = mapView.zoom;
                mapView.zoom = g;
                if (center != null) {
                    mapView.mapCenterLatLon = center;
                    mapView.projection.toWorldPoint(center, g, mapView.mapCenterWP);
                }
                if (mapView.currentZoomTextView != null) {
                    mapView.currentZoomTextView.setText(String.valueOf(g));
                }
                mapView.invalidate();
                break;
            }
            default:
                throw new IllegalStateException("Unknown kind " + e);
        }
    }
}
