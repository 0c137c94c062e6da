/*
 * Holds one point of the track being drawn: its map position, the matching android Location used
 * for distance sums, a timestamp and its index.
 */
package app.track;

import android.location.Location;

import app.geometry.Coordinate;
import app.map.GeoPoint;

public final class TrackPoint
{
    public Location         androidLocation;
    public long             timestamp;
    public Coordinate       pointMarker;
    public final Coordinate screenPoint;
    public int              index;
    public GeoPoint         position;

    public TrackPoint()
    {
        timestamp = 0L;
        pointMarker = null;
        screenPoint = new Coordinate();
        index = 0;
    }
}
