package app.track2;

/**
 * Plain holder for a track's distance, elapsed time, duration and speed.
 */
public final class TrackGraphTotals {
    public double distance;
    public long elapsedTime;
    public long duration;
	public double speed;
}
