package oc;

import app.geometry.Coordinate;

/** A straight segment between two world points, for hit tests against drawn lines. */
public final class LineSegment {
    public final Coordinate start;
    public final Coordinate end;

    public LineSegment(Coordinate start, Coordinate end) {
        this.start = start;
        this.end = end;
    }

    /**
     * Plane distance from point to the nearest point of the segment. For example the segment
     * (0,0)-(10,0) is 5 from (5,5) and 5 from (13,4).
     */
    public double distanceTo(Coordinate point) {
        double dx = end.x - start.x;
        double dy = end.y - start.y;
        double lengthSq = dx * dx + dy * dy;
        if (lengthSq == 0.0) {
            return start.distanceTo(point);
        }
        // Position of the foot of the perpendicular along the segment, clamped to its ends.
        double t = ((point.x - start.x) * dx + (point.y - start.y) * dy) / lengthSq;
        t = Math.max(0.0, Math.min(1.0, t));
        double nearestX = start.x + t * dx;
        double nearestY = start.y + t * dy;
        double ex = point.x - nearestX;
        double ey = point.y - nearestY;
        return Math.sqrt(ex * ex + ey * ey);
    }
}
