package projection;

import android.graphics.Point;
import android.graphics.PointF;

import app.geometry.Coordinate;
import app.map.GeoPoint;

/**
 * A map projection on a pyramid of 256-pixel tiles. A world point (Coordinate) holds the pixel
 * position at a zoom level, counted from the top-left corner of the map, so at zoom z the map is
 * tileWidth × 2^z pixels wide. Tiles are addressed by quad keys: one digit per level, 0 top-left,
 * 1 top-right, 2 bottom-left, 3 bottom-right, so the key length is the zoom.
 *
 * Subclasses give the projection itself (project/unproject to map units, toTilePoint/fromTilePoint
 * between a GeoPoint and the pixel position). A projection on a fixed extent in map units (UTM)
 * sets it with setBounds.
 */
public abstract class Projection {
    public static final int TILE_SIZE = 256;
    public static final int MAX_ZOOM = 24;

    /** Width and height of the whole map in pixels at zoom 0. */
    public int tileWidth = TILE_SIZE;
    public int tileHeight = TILE_SIZE;

    /** Map units per pixel, lower-left corner of the extent in map units, and height in pixels, per zoom. */
    public double[] resolutions;
    public PointF[] origins;
    public double[] heights;

    /** Map units of a GeoPoint: {easting or x, northing or y}. */
    public abstract double[] project(GeoPoint point);

    public abstract GeoPoint unproject(double[] mapUnits);

    /** Writes the pixel position of point at zoom into result (z = 0). */
    public abstract void toTilePoint(GeoPoint point, int zoom, Coordinate result);

    /** The GeoPoint at the pixel position point at zoom. */
    public abstract GeoPoint fromTilePoint(Coordinate point, int zoom);

    /**
     * Sets the extent, from its lower-left to its upper-right corner in map units, which is
     * tilesWide tiles wide at zoom 0, lastColumn being the last tile column there. Each zoom level
     * halves the resolution.
     */
    public final void setBounds(PointF lowerLeft, PointF upperRight, int tilesWide, int lastColumn) {
        double width = upperRight.x - lowerLeft.x;
        double height = upperRight.y - lowerLeft.y;
        double resolution = width / (TILE_SIZE * tilesWide);
        resolutions = new double[MAX_ZOOM + 1];
        origins = new PointF[MAX_ZOOM + 1];
        heights = new double[MAX_ZOOM + 1];
        for (int zoom = 0; zoom <= MAX_ZOOM; zoom++) {
            resolutions[zoom] = resolution / (1 << zoom);
            origins[zoom] = lowerLeft;
            heights[zoom] = Math.round(height / resolutions[zoom]);
        }
        tileWidth = TILE_SIZE * tilesWide;
        tileHeight = (int) heights[0];
    }

    /** Map units per pixel at zoom. */
    public double getResolution(int zoom) {
        return resolutions[zoom];
    }

    /** A distance in metres (map units) as pixels at zoom, rounded. */
    public final int metersToPixels(float meters, int zoom) {
        return (int) Math.round(meters / getResolution(zoom));
    }

    // The same conversions under the names the callers use.

    public final void toPixels(GeoPoint point, int zoom, Coordinate result) {
        toTilePoint(point, zoom, result);
    }

    public final void toWorldPoint(GeoPoint point, int zoom, Coordinate result) {
        toTilePoint(point, zoom, result);
    }

    public final void project(GeoPoint point, int zoom, Coordinate result) {
        toTilePoint(point, zoom, result);
    }

    public final GeoPoint toLatLon(Coordinate point, int zoom) {
        return fromTilePoint(point, zoom);
    }

    /** The GeoPoint of a world point at zoom (the centre to move the map to). */
    public final GeoPoint getProjectedCenter(Coordinate point, int zoom) {
        return fromTilePoint(point, zoom);
    }

    /** World point of the top-left corner of a tile, in pixels at the tile's zoom. */
    public final Coordinate getGeoPointOfOrigin(Point tile) {
        return new Coordinate((double) tile.x * TILE_SIZE, (double) tile.y * TILE_SIZE, 0.0);
    }

    public final Coordinate pointToGeoPoint(Point tile) {
        return getGeoPointOfOrigin(tile);
    }

    public final Point quadKeyToPoint(String quadKey) {
        return fromKey(quadKey);
    }

    /** Quad key of a tile at zoom; for example tile (3, 5) at zoom 3 gives "213". */
    public final String getQuadKey(Point tile, int zoom) {
        StringBuilder key = new StringBuilder(zoom);
        for (int level = zoom; level > 0; level--) {
            int mask = 1 << (level - 1);
            int digit = 0;
            if ((tile.x & mask) != 0) digit += 1;
            if ((tile.y & mask) != 0) digit += 2;
            key.append((char) ('0' + digit));
        }
        return key.toString();
    }

    public final String toQuadKey(Point tile, int zoom) {
        return getQuadKey(tile, zoom);
    }

    public final String tileKey(Point tile, int zoom) {
        return getQuadKey(tile, zoom);
    }

    /** Tile column and row of a quad key, at the zoom given by its length. */
    public static Point fromKey(String quadKey) {
        int x = 0;
        int y = 0;
        int zoom = quadKey.length();
        for (int i = 0; i < zoom; i++) {
            int mask = 1 << (zoom - 1 - i);
            switch (quadKey.charAt(i)) {
                case '0':
                    break;
                case '1':
                    x |= mask;
                    break;
                case '2':
                    y |= mask;
                    break;
                case '3':
                    x |= mask;
                    y |= mask;
                    break;
                default:
                    throw new IllegalArgumentException("Invalid quad key digit in " + quadKey);
            }
        }
        return new Point(x, y);
    }

    public static Point toTile(String quadKey) {
        return fromKey(quadKey);
    }

    public static Point parseTileKey(String quadKey) {
        return fromKey(quadKey);
    }

    /** Column (x) and row (y) counted from the top, as WMTS TILECOL and TILEROW. */
    public static Point keyToPointYX(String quadKey) {
        return fromKey(quadKey);
    }

    /** Column and TMS row, which is counted from the bottom. */
    public static Point keyToPoint(String quadKey) {
        Point tile = fromKey(quadKey);
        tile.y = (1 << quadKey.length()) - 1 - tile.y;
        return tile;
    }

    /** The tile that holds a world point. */
    public static Point toTile(Coordinate worldPoint) {
        return new Point((int) Math.floor(worldPoint.x / TILE_SIZE), (int) Math.floor(worldPoint.y / TILE_SIZE));
    }

    public static Point toTilePoint(Coordinate worldPoint) {
        return toTile(worldPoint);
    }

    public static Point worldToTile(Coordinate worldPoint) {
        return toTile(worldPoint);
    }

    public static Point toPoint(Coordinate worldPoint) {
        return toTile(worldPoint);
    }

    public static Point keyOf(Coordinate worldPoint) {
        return toTile(worldPoint);
    }
}
