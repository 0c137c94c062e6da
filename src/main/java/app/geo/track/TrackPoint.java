/*
 * Plain holder for the sample count and two totals that PathTracker.finish returns.
 */
package app.geo.track;

public final class TrackPoint {
    public int count;
    public double distance;
    public double correction;

    public TrackPoint(int i, double d, double d2) {
        this.count = i;
        this.distance = d;
        this.correction = d2;
    }

    public TrackPoint() {
    }
}
