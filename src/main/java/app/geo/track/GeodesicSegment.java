/*
 * Holds the four results AreaMethod.computeSegment copies from one inverse geodesic solution.
 */
package app.geo.track;

public final class GeodesicSegment {
    public double first;
    public double second;
    public double third;
    public double fourth;

    public GeodesicSegment() {
    }
}
