/*
 * Maps geographic points to and from UTM-based tile pixels for one fixed zone. project and
 * toTilePoint convert through GridConverter.toUtm with the stored zone and ellipsoid 23. unproject
 * and fromTilePoint convert back through toLatLon with band 'V'. The pixel math reads per-zoom
 * resolutions, origins and heights from the Projection base, so it needs setBounds to have run in
 * the constructor.
 */
package geo.utm;

import android.graphics.Point;
import android.graphics.PointF;

import app.geometry.Coordinate;
import app.map.GeoPoint;
import projection.Projection;

public final class UtmTileProjection extends Projection {
    public final int zone;
    public final int projectionKind;

    /**
     * Zones 29–36 share a 5,545,984-wide extent shifted west by 500,000 per zone. The left edge is
     * −500,000·(zone − 28) and the right edge is the left edge plus 5,545,984. Northings run from
     * 3,500,000 to 9,045,984, so zone 33 spans −2,500,000 to 3,045,984. Other zones call no
     * setBounds.
     */
    public UtmTileProjection(int zone) {
        projectionKind = 1;
        this.zone = zone;

        if (zone == 29)
            setBounds(new PointF(-500000, 3500000), new PointF(5045984, 9045984), 1, 0);
        else if (zone == 30)
            setBounds(new PointF(-1000000, 3500000), new PointF(4545984, 9045984), 1, 0);
        else if (zone == 31)
            setBounds(new PointF(-1500000, 3500000), new PointF(4045984, 9045984), 1, 0);
        else if (zone == 32)
            setBounds(new PointF(-2000000, 3500000), new PointF(3545984, 9045984), 1, 0);
        else if (zone == 33)
            setBounds(new PointF(-2500000, 3500000), new PointF(3045984, 9045984), 1, 0);
        else if (zone == 34)
            setBounds(new PointF(-3000000, 3500000), new PointF(2545984, 9045984), 1, 0);
        else if (zone == 35)
            setBounds(new PointF(-3500000, 3500000), new PointF(2045984, 9045984), 1, 0);
        else if (zone == 36)
            setBounds(new PointF(-4000000, 3500000), new PointF(1545984, 9045984), 1, 0);
    }

    /**
     * Fixed zone 33 box with tl as its top-left corner. Its width is 512 and its height 256 times
     * the same scaled constant, rounded, so the box is twice as wide as tall.
     */
    public UtmTileProjection(PointF tl) {
        zone = 33;
        projectionKind = 2;
        double rightX = Math.round(512 * 7.740967862887134E07 * 0.00028 + tl.x);
        double bottomY = Math.round(tl.y - 7.740967862887134E07 * 256 * 0.00028);
        setBounds(new PointF(tl.x, (float) bottomY),
             new PointF((float) rightX, tl.y), 2, 1);
    }

    @Override
    public final double[] project(GeoPoint desired) {
        UtmCoordinate utm = GridConverter.toUtm(23, desired, zone);
        return new double[] { utm.easting, utm.northing };
    }

    @Override
    public final GeoPoint unproject(double[] result) {
        // Fixed band 'V' routes zones 31–36 through utmProjector in toLatLon. result holds
        // easting then northing, as project returns them.
        return GridConverter.toLatLon(new UtmCoordinate(result[1], result[0], 'V', zone), 23);
    }

    @Override
    public final void toTilePoint(GeoPoint start, int zoom, Coordinate point) {
        toTileCoords(GridConverter.toUtm(23, start, zone), zoom, point);
    }

    @Override
    public final GeoPoint fromTilePoint(Coordinate point, int zoom) {
        // Inverse of toTileCoords: pixel rows count down from heights[zoom], so y is flipped
        // before scaling. Example with resolution 10 and origin x 0: point.x 256 → easting 2,560.
        double dZ = resolutions[zoom];
        PointF c = origins[zoom];
        double x = point.x;
        double y = heights[zoom] - point.y;
        x = x * dZ;
        y = y * dZ;
        double easting = c.x + x;
        double northing = c.y + y;

        return GridConverter.toLatLon(new UtmCoordinate(northing, easting, 'V', zone), 23);
    }

    public final void toTileCoords(UtmCoordinate utm, int zoom, Coordinate point) {
        double dZ = resolutions[zoom];
        PointF c = origins[zoom];
        // Rounds to whole pixels and flips the vertical axis so that larger northings give smaller
        // rows.
        point.x = Math.round((utm.easting - c.x) / dZ);
        point.y = heights[zoom] - Math.round((utm.northing - c.y) / dZ);
        point.z = 0;
    }

    /**
     * The tile index times 256 gives its pixel corner. Corner 0 moves left by height and down by
     * width + height, and corner 1 moves right by width + height and up by height. Both are
     * converted to UTM in this zone with band 'V'.
     */
    public UtmCoordinate[] tileCorners(android.graphics.Point desired, int zoom, int width, int height) {
        UtmCoordinate[] xy = new UtmCoordinate[2];
        desired = new Point(desired.x * 256, desired.y * 256);

        double dZ = resolutions[zoom];
        PointF c = origins[zoom];
        double x = desired.x - height;
        double y = heights[zoom] - (desired.y + width + height);
        x = x * dZ;
        y = y * dZ;
        double easting1 = c.x + x;
        double northing1 = c.y + y;
        xy[0] = new UtmCoordinate(northing1, easting1, 'V', zone);

        dZ = resolutions[zoom];
        c = origins[zoom];
        x = desired.x + width +height;
        y = heights[zoom] - (desired.y - height);
        x = x * dZ;
        y = y * dZ;
        double easting2 = c.x + x;
        double northing2 = c.y + y;
        xy[1] = new UtmCoordinate(northing2, easting2, 'V', zone);

        return xy;
    }
}
