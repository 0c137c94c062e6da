/*
 * Immutable UTM position: northing and easting in meters, latitude band letter and zone number.
 * Note that the constructor takes the northing first.
 */
package geo.utm;

public final class UtmCoordinate {
    public final int zone;
    public final char latBand;
    public final double northing;
    public final double easting;

    public UtmCoordinate(double northing, double easting, char latBand, int zone) {
        this.northing = northing;
        this.easting = easting;
        this.latBand = latBand;
        this.zone = zone;
    }
}
