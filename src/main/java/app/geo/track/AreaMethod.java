package app.geo.track;

import net.sf.geographiclib.Geodesic;
import net.sf.geographiclib.GeodesicData;

/**
 * The ellipsoid a PathTracker measures on: geodesic distance and area between two points
 * (GeographicLib's Geodesic), and the authalic radius squared that gives the ellipsoid's whole
 * area (4 pi times radiusSquared).
 */
public final class AreaMethod {
    public static final AreaMethod DEFAULT = new AreaMethod(Geodesic.WGS84);

    public final Geodesic geodesic;
    public final double radiusSquared;

    public AreaMethod(Geodesic geodesic) {
        this.geodesic = geodesic;
        double a = geodesic.EquatorialRadius();
        double f = geodesic.Flattening();
        double e2 = f * (2 - f);
        double b = a * (1 - f);
        double e = Math.sqrt(Math.abs(e2));
        double factor;
        if (e2 == 0) {
            factor = 1;
        } else if (e2 > 0) {
            factor = 0.5 * Math.log((1 + e) / (1 - e)) / e; // atanh(e) / e
        } else {
            factor = Math.atan(e) / e;
        }
        this.radiusSquared = (a * a + b * b * factor) / 2;
    }

    /**
     * The geodesic from (lat1, lon1) to (lat2, lon2), computed for the GeodesicMask bits in mask:
     * first the distance in metres, second and third the azimuths at both ends, fourth the area
     * between the geodesic and the equator in square metres.
     */
    public GeodesicSegment computeSegment(double lat1, double lon1, double lat2, double lon2, int mask) {
        GeodesicData data = geodesic.Inverse(lat1, lon1, lat2, lon2, mask);
        GeodesicSegment result = new GeodesicSegment();
        result.first = data.s12;
        result.second = data.azi1;
        result.third = data.azi2;
        result.fourth = data.S12;
        return result;
    }
}
