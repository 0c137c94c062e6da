package app.track2;

/**
 * Plain mutable holder; every field starts at zero.
 */
public final class TrackGraphTotals {
    public double totalDistance;
    public long startTime;
    public long endTime;
	public double maxSpeed;
}
