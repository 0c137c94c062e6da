/*
 * Converts between geographic points, UTM coordinates and MGRS-style grid references. toUtm and
 * toLatLon first try the shared utmProjector for zones 31–36. If that path does not apply, or it
 * throws InvalidParameterException, they use the series formulas in toUtmFallback and
 * toLatLonFallback with an entry from the ellipsoids table. toMgrs builds on toUtm and reads
 * letters from mapTables and the band table in mgrsTable. fromMgrs reverses those steps and ends
 * in toLatLon. All shared state is static and set in field initializers and the static block, and
 * no method here assigns to it.
 */
package geo.utm;

import app.cluster.ClusterWorker;
import grid.LetterTables;
import app.map.GeoPoint;
import app.support.MultiPurposeHelper;
import app.geo.track.TrackPoint;
import app.upload.UploadLogger;
import util.ListUtils;

import java.security.InvalidParameterException;
import java.util.Map;

public abstract class GridConverter {
    /**
     * Shared projector tried first by toUtm and toLatLon for zones 31–36, before the series
     * fallbacks run.
     */
    public static final MultiPurposeHelper utmProjector = new MultiPurposeHelper(25);
    /**
     * Source of the 100 km square letters: toMgrs reads its int-keyed maps and fromMgrs searches
     * its string arrays.
     */
    public static final LetterTables mapTables = new LetterTables(12);

    public static final ClusterWorker mgrsTable = new ClusterWorker();

    /**
     * Each entry holds a semi-major axis in meters and a squared eccentricity, picked by the int
     * ellipsoid argument of the conversions. Every caller in this document passes 23. An index
     * outside 0–24 throws ArrayIndexOutOfBoundsException.
     */
    public static final Ellipsoid[] ellipsoids = new Ellipsoid[]{
            new Ellipsoid(0.0, 0.0),
            new Ellipsoid(6377563.0, 0.00667054),
            new Ellipsoid(6378160.0, 0.006694542),
            new Ellipsoid(6377397.0, 0.006674372),
            new Ellipsoid(6377484.0, 0.006674372),
            new Ellipsoid(6378206.0, 0.006768658),
            new Ellipsoid(6378249.0, 0.006803511),
            new Ellipsoid(6377276.0, 0.006637847),
            new Ellipsoid(6378166.0, 0.006693422),
            new Ellipsoid(6378150.0, 0.006693422),
            new Ellipsoid(6378160.0, 0.006694605),
            new Ellipsoid(6378137.0, 0.00669438),
            new Ellipsoid(6378200.0, 0.006693422),
            new Ellipsoid(6378270.0, 0.00672267),
            new Ellipsoid(6378388.0, 0.00672267),
            new Ellipsoid(6378245.0, 0.006693422),
            new Ellipsoid(6377340.0, 0.00667054),
            new Ellipsoid(6377304.0, 0.006637847),
            new Ellipsoid(6378155.0, 0.006693422),
            new Ellipsoid(6378160.0, 0.006694542),
            new Ellipsoid(6378165.0, 0.006693422),
            new Ellipsoid(6378145.0, 0.006694542),
            new Ellipsoid(6378135.0, 0.006694318),
            new Ellipsoid(6378137.0, 0.00669438),
            new Ellipsoid(6378137.0, 0.00667054)
    };

    // Latitude band letters with the latitude of their southern edge, all bands and split by hemisphere
    static {
        mgrsTable.queue = new char[]{'A', 'C', 'D', 'E', 'F', 'G', 'H', 'J', 'K', 'L', 'M', 'N', 'P', 'Q', 'R', 'S',
                'T', 'U', 'V', 'W', 'X', 'Z'};
        mgrsTable.owner = new int[]{-90, -84, -72, -64, -56, -48, -40, -32, -24, -16, -8, 0, 8, 16, 24, 32, 40, 48,
                56, 64, 72, 84};
        mgrsTable.layer = new char[]{'A', 'C', 'D', 'E', 'F', 'G', 'H', 'J', 'K', 'L', 'M'};
        mgrsTable.dataSource = new int[]{-90, -84, -72, -64, -56, -48, -40, -32, -24, -16, -8};
        mgrsTable.listener = new char[]{'N', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Z'};
        mgrsTable.mapView = new int[]{0, 8, 16, 24, 32, 40, 48, 56, 64, 72, 84};
        // generation is the length of queue and owner, and fromMgrs uses it as its loop bound, so
        // it must change together with those arrays.
        mgrsTable.generation = 22;
    }

    /**
     * Only a caller-given zone from 31 to 36 reaches utmProjector. A null zone or any other zone
     * goes straight to the fallback, and so does a projector InvalidParameterException.
     */
    public static UtmCoordinate toUtm(int ellipsoid, GeoPoint geoPoint, Integer zone) {

        if (zone != null && zone >= 31 && zone <= 36) {
            try {
                // The projector takes latitude (coordinate.y) before longitude (coordinate.x).
                TrackPoint p = utmProjector.toUtm(geoPoint.coordinate.y, geoPoint.coordinate.x, zone);

                // distance becomes the northing, correction the easting and count the zone, while
                // the band always comes from latitudeBand.
                return new UtmCoordinate(p.distance, p.correction, latitudeBand(geoPoint.coordinate.y), p.count);
            } catch (InvalidParameterException e) {
                return toUtmFallback(ellipsoid, geoPoint, zone);
            }
        }

        return toUtmFallback(ellipsoid, geoPoint, zone);
    }

    /**
     * Forward transverse Mercator series on the chosen ellipsoid. A given zone is used as is, even
     * outside its 6° strip.
     */
    public static UtmCoordinate toUtmFallback(int ellipsoid, GeoPoint geoPoint, Integer zone) {
        double lat = geoPoint.coordinate.y;
        double long1 = geoPoint.coordinate.x;

        Ellipsoid e = ellipsoids[ellipsoid];
        double a = e.semiMajorAxis;
        double ecc = e.eccentricitySq;
        // Wraps the longitude, for example 190 → (370 − 360) − 180 = −170. Values from −180 up to
        // but not including 180 come out unchanged.
        long1 = (((long1 + 180) - ((int) ((long1 + 180) / 360)) * 360) - 180);
        double latRad = Math.toRadians(lat);
        double longRad = Math.toRadians(long1);
        // longZone is zero-based, so the returned zone is longZone + 1.
        int longZone;
        if (zone != null) {
            longZone = zone - 1;
        } else if (56 <= lat && lat < 64 && 3 <= long1 && long1 < 12) {
            longZone = 31;
        } else if (72 <= lat && lat < 84) {
            if (0 <= long1 && long1 < 9) {
                longZone = 30;
            } else if (9 <= long1 && long1 < 21) {
                longZone = 32;
            } else if (21 <= long1 && long1 < 33) {
                longZone = 34;
            } else if (33 <= long1 && long1 < 42) {
                longZone = 36;
            } else {
                longZone = (int) ((long1 + 180) / 6);
            }
        } else {
            // Regular 6° strips: lon 10.7 → 190.7 / 6 = 31.78 → index 31 → zone 32.
            longZone = (int) ((long1 + 180) / 6);
        }
        // Central meridian of the strip: index 31 → 31·6 − 180 + 3 = 9°.
        double longOrigin = (longZone * 6 - 180) + 3;
        double lonOriginRad = Math.toRadians(longOrigin);
        // eccP2 is the second eccentricity squared and nu the prime vertical radius. B, C and D
        // are the series terms, with D the longitude offset from the central meridian times
        // cos(latitude).
        double eccP2 = ecc / (1 - ecc);
        double nu = a / Math.sqrt(1 - ((Math.sin(latRad) * ecc) * Math.sin(latRad)));
        double B = Math.cos(latRad) * (Math.cos(latRad) * eccP2);
        double C = Math.tan(latRad) * Math.tan(latRad);
        double D = (longRad - lonOriginRad) * Math.cos(latRad);
        // M is the meridian arc length from the equator: a series in ecc over latitude, scaled by
        // a after the last term.
        double M = (((1 - (ecc / 4)) - (((3 * ecc) * ecc) / 64)) - ((((5 * ecc) * ecc) * ecc) / 256)) * latRad;
        M -= Math.sin(2 * latRad) * ((((3 * ecc) * ecc) / 32) + ((3 * ecc) / 8) + ((((45 * ecc) * ecc) * ecc) / 1024));
        M += Math.sin(4 * latRad) * (((((15 * ecc) * ecc) / 256) + (((45 * ecc) * ecc) * ecc) / 1024));
        M -= Math.sin(6 * latRad) * (((((35 * ecc) * ecc) * ecc) / 3072));
        M = M * a;
        // Northing is M plus tan·nu times terms in D up to the sixth power, all times the 0.9996
        // central scale factor.
        double latIn = ((((B * 600 + (61 - C * 58 + C * C)) - eccP2 * 330) * D * D * D * D * D * D / 720
                + ((4 * B * B + (9 * B + (5 - C))) * D * D * D * D / 24 + D * D / 2))
                * (Math.tan(latRad) * nu) + M) * 0.9996;
        // Easting uses odd powers of D up to the fifth, scaled by 0.9996·nu. The 500,000 false
        // easting puts the central meridian at 500,000.
        double longInRad = ((72 * B + (5 - 18 * C + C * C) - eccP2 * 58) * D * D * D * D * D / 120
                + ((1 - C + B) * D * D * D / 6 + D)) * (0.9996 * nu) + 500000.0;
        // Southern latitudes get the 10,000,000 false northing so that northings stay positive.
        if (lat < 0) {
            latIn += 10000000.0;
        }
        return new UtmCoordinate(latIn, longInRad, latitudeBand(lat), longZone + 1);
    }

    /**
     * Bands are 8° wide from −80, with the lower edge inclusive. X covers 72 to 84 with both edges
     * included. Anything below −80, above 84 or NaN yields 'Z'. Examples: 59.9 → 'V', −0.1 → 'M'.
     */
    public static char latitudeBand(double lat) {
        return 84 >= lat && lat >= 72 ? 'X'
                : 72 > lat && lat >= 64 ? 'W'
                : 64 > lat && lat >= 56 ? 'V'
                : 56 > lat && lat >= 48 ? 'U'
                : 48 > lat && lat >= 40 ? 'T'
                : 40 > lat && lat >= 32 ? 'S'
                : 32 > lat && lat >= 24 ? 'R'
                : 24 > lat && lat >= 16 ? 'Q'
                : 16 > lat && lat >= 8 ? 'P'
                : 8 > lat && lat >= 0 ? 'N'
                : 0 > lat && lat >= -8 ? 'M'
                : -8 > lat && lat >= -16 ? 'L'
                : -16 > lat && lat >= -24 ? 'K'
                : -24 > lat && lat >= -32 ? 'J'
                : -32 > lat && lat >= -40 ? 'H'
                : -40 > lat && lat >= -48 ? 'G'
                : -48 > lat && lat >= -56 ? 'F'
                : -56 > lat && lat >= -64 ? 'E'
                : -64 > lat && lat >= -72 ? 'D'
                : -72 > lat && lat >= -80 ? 'C' : 'Z';
    }

    public static GeoPoint toLatLon(UtmCoordinate utm, int ellipsoid) {
        // The projector is used only for zones 31–36 in bands V, W or Z. Every other combination,
        // and any projector InvalidParameterException, uses the series fallback.
        if (utm.zone < 31 || utm.zone > 36 || !(utm.latBand == 'V' || utm.latBand == 'W' || utm.latBand == 'Z')) {
            return toLatLonFallback(utm, ellipsoid);
        }

        try {
            Ellipsoid c = utmProjector.toLatLon(utm.northing, utm.easting, utm.zone);
            // The returned Ellipsoid serves as a pair of doubles, and its two fields go to
            // GeoPoint in order.
            return new GeoPoint(c.semiMajorAxis, c.eccentricitySq);
        } catch (InvalidParameterException e) {
            return toLatLonFallback(utm, ellipsoid);
        }
    }

    public static GeoPoint toLatLonFallback(UtmCoordinate utm, int ellipsoid) {
        Ellipsoid e = ellipsoids[ellipsoid];
        double a = e.semiMajorAxis;
        double ecc = e.eccentricitySq;
        // e1 drives the footpoint-latitude series below.
        double e1 = (1 - Math.sqrt(1 - ecc)) / (Math.sqrt(1 - ecc) + 1);
        // Removes the 500,000 false easting so x is the signed offset from the central meridian.
        double x = utm.easting - 500000.0;
        // bands before 'N' lie on the southern hemisphere
        double y = utm.northing - (((int) utm.latBand) - 78 < 0 ? 10000000.0 : 0.0);
        // Central meridian from the zone: zone 33 → 32·6 − 180 + 3 = 15°.
        double longOrigin = (utm.zone - 1) * 6 - 180 + 3;
        double eccP2 = ecc / (1 - ecc);

        // Undoing the 0.9996 scale gives the meridian arc length. Dividing by a times the arc
        // series factor gives the rectifying latitude mu.
        double M = y / 0.9996;
        double mu = M / (a * (((1 - (ecc / 4)) - (((3 * ecc) * ecc) / 64)) - (((5 * ecc) * ecc) * ecc) / 256));

        // phi is the footpoint latitude in radians, corrected from mu by sin(2mu), sin(4mu) and
        // sin(6mu) terms in e1.
        double phi1 = mu + Math.sin(2 * mu) * (((3 * e1) / 2) - (27 * e1 * e1 * e1 / 32));
        double phi = phi1 + Math.sin(4 * mu) * ((((21 * e1) * e1) / 16) - ((((55 * e1) * e1) * e1) * e1) / 32);
        phi += Math.sin(6 * mu) * ((151 * e1 * e1 * e1) / 96);
        Math.toDegrees(phi);
        // N1, T1, C1 and R1 are evaluated at the footpoint latitude. D is the easting offset in
        // units of 0.9996·N1.
        double N1 = a / Math.sqrt(1 - ((Math.sin(phi) * ecc) * Math.sin(phi)));
        double T1 = Math.tan(phi) * Math.tan(phi);
        double C1 = Math.cos(phi) * (Math.cos(phi) * eccP2);
        double R1 = (a * (1 - ecc)) / Math.pow(1 - ((Math.sin(phi) * ecc) * Math.sin(phi)), 1.5d);
        double D = x / (N1 * 0.9996);

        // Latitude in degrees is phi minus tan(phi)·N1/R1 times even-power terms in D.
        double latEnd = Math.toDegrees(phi - ((45 * T1 * T1 + (298 * C1 + (90 * T1 + 61)) - 252 * eccP2 - 3 * C1 * C1)
                * D * D * D * D * D * D / 720 + (D * D / 2
                - (10 * C1 + (T1 * 3 + 5) - 4 * C1 * C1 - 9 * eccP2) * D * D * D * D / 24))
                * ((Math.tan(phi) * N1) / R1));
        // Longitude is the odd-power D series over cos(phi), converted to degrees and added to the
        // central meridian.
        double longEnd = Math.toDegrees(((24 * T1 * T1 + (eccP2 * 8 + (28 * T1 + (5 - C1 * 2) - 3 * C1 * C1)))
                * D * D * D * D * D / 120 + (D - (T1 * 2 + 1 + C1) * D * D * D / 6)) / Math.cos(phi)) + longOrigin;
        return new GeoPoint(latEnd, longEnd);
    }

    public static UploadLogger toMgrs(GeoPoint geoPoint) {
        // Always ellipsoid 23, with the zone picked by toUtm's automatic rules.
        UtmCoordinate utm = toUtm(23, geoPoint, null);
        LetterTables h = mapTables;
        int zone = utm.zone;
        // Column key is the zone set start ((zone − 1) % 3)·8 + 1, plus the 100 km easting count,
        // minus 1. Example for zone 32 and easting 597,000: 9 + 5 − 1 = 13.
        double n3 = (zone - 1) % 3 * 8 + 1;
        double n = (int) (utm.easting / 100000.0);
        n = Math.floor(n3 + n - 1.0);

        // Row key is ((zone − 1) % 2)·5 + 1 plus the 100 km northing count, taken mod 20. Example
        // for zone 32 and northing 6,642,000: 6 + 66 = 72 → 12.
        double n2 = (zone - 1) % 2 * 5 + 1;
        double n1 = (int) (utm.northing / 100000.0);
        n2 += n1;
        n2 = Math.floor(n2 % 20.0);
        if (n2 < 0.0) {
            n2 += 19.0;
        }

        // Keeps the last five digits of the truncated easting and left-pads shorter values:
        // 597,123.8 → "597123" → "97123".
        String s2 = String.valueOf((int) utm.easting);
        String s4 = "00000";
        if (s2.length() < 5) {
            s2 = s4 + s2;
        }
        String substring2 = s2.substring(s2.length() - 5);

        // Same for the northing, where four zeros suffice because a value always has at least one
        // digit: 6,642,345 → "42345", 5 → "00005".
        s2 = String.valueOf((int) utm.northing);
        s4 = "0000";
        if (s2.length() < 5) {
            s2 = s4 + s2;
        }
        String substring3 = s2.substring(s2.length() - 5);

        // Both letters come from int-keyed maps, and a key missing from a map yields null.
        String substring = (String) ((Map) h.columnLetterMap).get((int) n);

        String substring1 = (String) ((Map) h.rowLetterMap).get((int) n2);

        ClusterWorker mgrsTable1 = mgrsTable;
        // The band comes from the latitude rounded down. For example 59.9 → 59 falls
        // between 56 and 64 → 'V'.
        int i = (int) Math.floor(geoPoint.coordinate.y);
        // −2 means the latitude lies above every listed edge.
        int res = -2;

        // band index: exact edge match, otherwise the band below the first larger edge; -2 when past the last edge
        if (i >= 0) {
            // Northern latitudes search listener/mapView and southern ones layer/dataSource. Each
            // edge list is ascending, so the first larger edge ends the scan.
            int len = ((char[]) mgrsTable1.listener).length;
            for (int index = 0; index < len; index++) {
                int item = ((int[]) mgrsTable1.mapView)[index];
                if (i == item) {
                    res = index;
                    break;
                } else if (i < item) {
                    res = index - 1;
                    break;
                }
            }
        } else {
            int len = ((char[]) mgrsTable1.layer).length;
            for (int index = 0; index < len; index++) {
                int item = ((int[]) mgrsTable1.dataSource)[index];
                if (i == item) {
                    res = index;
                    break;
                } else if (i < item) {
                    res = index - 1;
                    break;
                }
            }
        }

        // A latitude below the first edge, for example −91 → −1, is clamped to the first band.
        if (res == -1) {
            res = 0;
        }

        String band;
        if (i >= 0) {
            // Above the last edge the last band is used, so 85 → 'Z' and −1 → 'M' (above the −8
            // edge).
            if (res == -2) {
                res = ((char[]) mgrsTable1.listener).length - 1;
            }
            band = String.valueOf(((char[]) mgrsTable1.listener)[res]);

        } else {
            if (res == -2) {
                res = ((char[]) mgrsTable1.layer).length - 1;
            }
            band = String.valueOf(((char[]) mgrsTable1.layer)[res]);

        }
        return new UploadLogger(zone, ListUtils.join(band, substring, substring1), substring2, substring3);
    }

    /**
     * Expects target to hold the band letter, the column letter and then the row letters. prefix
     * and tag hold the easting and northing digits, which Double.parseDouble turns into numbers or
     * throws NumberFormatException. logLevel holds the zone number.
     */
    public static GeoPoint fromMgrs(UploadLogger mgrsCoordinate) {

        String ud = ((String) mgrsCoordinate.target).substring(0, 1);
        String s1 = ((String) mgrsCoordinate.target).substring(1, 2);
        String s3 = ((String) mgrsCoordinate.target).substring(2);
        double ed = Double.parseDouble((String) mgrsCoordinate.prefix);
        double nd = Double.parseDouble((String) mgrsCoordinate.tag);
        ClusterWorker t = mgrsTable;
        int index;
        // val stays −100 when the band letter is not in queue.
        int val = -100;
        for (index = 0; index < t.generation; index++) {
            if (((char[]) t.queue)[index] == ud.charAt(0)) {
                val = ((int[]) t.owner)[index];
                break;
            }
        }

        // Turns the band's southern edge into a base northing rounded down to a multiple of
        // 2,000,000. Band V (56) gives 56·4E07/360 ≈ 6,222,222, which becomes 6,000,000.
        double z = val * 4E07 / 360.0;

        z = Math.floor(z / 2E06) * 2E06;

        // index stays −1 if the row letters are not found.
        index = -1;

        LetterTables map = mapTables;

        String[] rowLetters = map.rowLetters;
        for (int i = 0; i < rowLetters.length; i++) {
            if (rowLetters[i].equals(s3)) {
                index = i;
                break;
            }
        }
        // Subtracts 6 for even zones and 1 for odd ones, matching the row start in toMgrs. Values
        // below zero wrap by 10,000,000.
        double y = 100000 * (index - (mgrsCoordinate.logLevel % 2 + 1 == 1 ? 6 : 1)) + z;
        y = y < 0 ? y + 10000000 : y;
        y += nd;

        // lowest northing of each latitude band
        switch (ud) {
            case "C":
                z = 1100000;
                break;
            case "D":
                z = 2000000;
                break;
            case "E":
                z = 2800000;
                break;
            case "F":
                z = 3700000;
                break;
            case "G":
                z = 4600000;
                break;
            case "H":
                z = 5500000;
                break;
            case "J":
                z = 6400000;
                break;
            case "K":
                z = 7300000;
                break;
            case "L":
                z = 8200000;
                break;
            case "M":
                z = 9100000;
                break;
            case "N":
                z = 0;
                break;
            case "P":
                z = 800000;
                break;
            case "Q":
                z = 1700000;
                break;
            case "R":
                z = 2600000;
                break;
            case "S":
                z = 3500000;
                break;
            case "T":
                z = 4400000;
                break;
            case "U":
                z = 5300000;
                break;
            case "V":
                z = 6200000;
                break;
            case "W":
                z = 7000000;
                break;
            case "X":
                z = 7900000;
                break;
            default:
                z = -1;
        }

        // Row letters repeat every 2,000,000 m (20 rows of 100 km, the mod 20 in toMgrs), so a
        // northing below the band's minimum is moved up one cycle. With the default of −1 no
        // adjustment happens.
        if (y < z) {
            y += 2000000;
        }

        index = -1;

        String[] columnLetters = map.columnLetters;
        for (int i = 0; i < columnLetters.length; i++) {
            if (columnLetters[i].equals(s1)) {
                // Column positions count from 1, which matches the keys toMgrs looks up.
                index = i + 1;
                break;
            }
        }
        // The column offset depends on zone % 3. For zone 32 the offset is 8, so a letter at array
        // position 12 gives 13 − 8 = 5, which is 500,000 plus the easting digits.
        double x = 100000 * (index - new double[] { 16,0,8}[mgrsCoordinate.logLevel%3]) + ed;

        // Goes through toLatLon, so zones 31–36 in bands V, W or Z use utmProjector.
        return toLatLon(new UtmCoordinate(y, x, ud.charAt(0), mgrsCoordinate.logLevel), 23);
    }
}
