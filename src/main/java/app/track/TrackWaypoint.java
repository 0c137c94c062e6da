/*
 * Stores one saved track point, its position and timestamp, and through computeOffset its offset
 * from a reference coordinate after projection and scaling.
 */
package app.track;

import app.geometry.Coordinate;
import app.map.GeoPoint;
import projection.Projection;

import java.io.Serializable;

public final class TrackWaypoint implements Serializable
{
    public final Coordinate offset;
    public GeoPoint         position;
    public Coordinate       projected;
    public long             timestamp;

    public TrackWaypoint()
    {
        projected = null;
        offset = new Coordinate(0.0D, 0.0D, 0.0D);
    }

    /**
     * Projects position with the argument 19 only once and caches the result in projected, so
     * later calls reuse it even if position changes. Example: projected x 1000, divisor 4 and
     * reference x 200 give offset x 50.
     */
    public final void computeOffset(Projection paramProjection, double paramDouble, Coordinate paramGeoPoint)
    {
        if (projected == null)
        {
            projected = new Coordinate();
            paramProjection.project(position, 19, projected);
        }
        Coordinate geopoint = offset;
        Coordinate geopoint1 = projected;
        geopoint.x = geopoint1.x / paramDouble - paramGeoPoint.x;
        geopoint.y = geopoint1.y / paramDouble - paramGeoPoint.y;
        geopoint.z = 0.0D;
    }
}
