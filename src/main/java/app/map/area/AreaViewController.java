package app.map.area;

import app.geometry.Coordinate;
import app.map.GeoPoint;
import projection.Projection;

/**
 * Keeps the map centre inside the extent of the selected layer. defaultCenter, when set, is where
 * the map goes back to when the centre leaves the extent.
 */
public final class AreaViewController {
    public GeoPoint defaultCenter;

    /**
     * Whether the world point (x, y) at this zoom lies inside the extent from start (south-west)
     * to end (north-east). Without an extent every point is inside.
     */
    public final boolean isInsideArea(GeoPoint start, GeoPoint end, Projection projection, int zoom, int x, int y) {
        if (start == null || end == null) {
            return true;
        }
        Coordinate min = new Coordinate();
        projection.toWorldPoint(start, zoom, min);
        Coordinate max = new Coordinate();
        projection.toWorldPoint(end, zoom, max);
        return x >= min.x && x < max.x && y >= max.y && y < min.y;
    }
}
