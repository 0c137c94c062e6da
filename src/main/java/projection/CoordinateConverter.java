package projection;

import android.graphics.Point;

import app.geometry.Coordinate;
import app.map.GeoPoint;

/**
 * Spherical (Web) Mercator, EPSG:3857/900913, on 256-pixel tiles: the map used by the
 * Google/OSM/WMTS "googlemaps" tile pyramids. Map units are metres.
 */
public class CoordinateConverter extends Projection {
    public static final double EARTH_RADIUS = 6378137.0;
    /** Half the width of the map in metres (π × radius). */
    public static final double ORIGIN_SHIFT = Math.PI * EARTH_RADIUS;
    public static final double MAX_LATITUDE = 85.05112877980659;

    /** Metres {x, y} of a GeoPoint. */
    @Override
    public double[] project(GeoPoint point) {
        double lat = Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, point.getLatitude()));
        double x = point.getLongitude() * ORIGIN_SHIFT / 180.0;
        double y = Math.log(Math.tan((90.0 + lat) * Math.PI / 360.0)) * EARTH_RADIUS;
        return new double[]{x, y};
    }

    @Override
    public GeoPoint unproject(double[] mapUnits) {
        return toGeoPoint(mapUnits[0], mapUnits[1]);
    }

    public final double[] toWebMercator(GeoPoint point) {
        return project(point);
    }

    /** The GeoPoint of Web Mercator metres (mx, my). */
    public static GeoPoint toGeoPoint(double mx, double my) {
        double lon = mx / ORIGIN_SHIFT * 180.0;
        double lat = Math.toDegrees(2.0 * Math.atan(Math.exp(my / EARTH_RADIUS)) - Math.PI / 2.0);
        return new GeoPoint(lat, lon);
    }

    public final GeoPoint mercatorToGeoPoint(double mx, double my) {
        return toGeoPoint(mx, my);
    }

    /** Metres per pixel at zoom (at the equator). */
    @Override
    public double getResolution(int zoom) {
        return 2.0 * ORIGIN_SHIFT / (TILE_SIZE * Math.pow(2.0, zoom));
    }

    @Override
    public void toTilePoint(GeoPoint point, int zoom, Coordinate result) {
        double[] metres = project(point);
        double resolution = getResolution(zoom);
        result.x = (metres[0] + ORIGIN_SHIFT) / resolution;
        result.y = (ORIGIN_SHIFT - metres[1]) / resolution;
        result.z = 0.0;
    }

    @Override
    public GeoPoint fromTilePoint(Coordinate point, int zoom) {
        double resolution = getResolution(zoom);
        return toGeoPoint(point.x * resolution - ORIGIN_SHIFT, ORIGIN_SHIFT - point.y * resolution);
    }

    /**
     * Bounds in metres of the span of size pixels from the top-left corner of tile at zoom,
     * widened by margin pixels on every side: {{minX, minY}, {maxX, maxY}}.
     */
    public final double[][] toLatLonBounds(Point tile, int zoom, int size, int margin) {
        double resolution = getResolution(zoom);
        double left = (double) tile.x * TILE_SIZE - margin;
        double right = (double) tile.x * TILE_SIZE + size + margin;
        double top = (double) tile.y * TILE_SIZE - margin;
        double bottom = (double) tile.y * TILE_SIZE + size + margin;
        return new double[][]{
                {left * resolution - ORIGIN_SHIFT, ORIGIN_SHIFT - bottom * resolution},
                {right * resolution - ORIGIN_SHIFT, ORIGIN_SHIFT - top * resolution}};
    }

    public final double[][] tileBounds(Point tile, int zoom, int size, int margin) {
        return toLatLonBounds(tile, zoom, size, margin);
    }
}
