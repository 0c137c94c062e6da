/*
 * Accumulates the sums needed for a centroid from JTS geometries. Points add to a coordinate sum
 * and a count, line strings add length-weighted segment midpoints, and polygons add area-weighted
 * triangle vertex sums plus their rings as lines. Collections are walked recursively, so one
 * instance gathers totals over all parts. The Coordinate fields areaSum, scratch, sumPoint and
 * centroid must be assigned before accumulate runs, because the methods write into them.
 */
package app.geometry;

import org.locationtech.jts.algorithm.Orientation;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryCollection;
import org.locationtech.jts.geom.LineString;
import org.locationtech.jts.geom.Point;
import org.locationtech.jts.geom.Polygon;

public final class AreaAccumulator {
    /**
     * Running sum of the doubled signed triangle areas, each multiplied by its direction factor.
     */
    public double signedArea;
    public double totalWeight;
    public Coordinate areaSum;
    public Coordinate previous;
    public Coordinate scratch;
    public Coordinate sumPoint;
    public Coordinate centroid;
    public int pointCount;

    public final void accumulate(Geometry geometry) {
        if (geometry.isEmpty())
            return;
        if (geometry instanceof Point) {
            Coordinate p = geometry.getCoordinate();
            sumPoint.x += p.x;
            sumPoint.y += p.y;
            pointCount++;
        } else if (geometry instanceof LineString) {
            addRing(geometry.getCoordinates());
        } else if (geometry instanceof Polygon) {
            Polygon group = (Polygon) geometry;
            Coordinate[] ring = group.getExteriorRing().getCoordinates();
            // The fan anchor is the first exterior vertex, and interior rings reuse it. If the
            // exterior ring is empty, the earlier value of previous is kept.
            if (ring.length > 0)
                previous = ring[0];
            // The exterior factor negates Orientation.isCCW, while holes use it unchanged.
            boolean isCCW = !Orientation.isCCW(ring);
            for (int i = 0; i < ring.length - 1; i++) {
                addTriangle(previous, ring[i], ring[i + 1], isCCW);
            }
            addRing(ring);
            for (int i = 0; i < group.getNumInteriorRing(); i++) {
                ring = group.getInteriorRingN(i).getCoordinates();
                isCCW = Orientation.isCCW(ring);
                for (int j = 0; j < ring.length - 1; j++) {
                    addTriangle(previous, ring[j], ring[j + 1], isCCW);
                }
                addRing(ring);
            }
        } else if (geometry instanceof GeometryCollection) {
            GeometryCollection g = (GeometryCollection) geometry;
            for (int i = 0; i < g.getNumGeometries(); i++) {
                accumulate(g.getGeometryN(i));
            }
        }
    }

    // Adds the segment midpoints weighted by segment length; a ring without length counts as a point
    public final void addRing(Coordinate[] ring) {
        double length = 0;
        for (int i = 0; i < ring.length - 1; i++) {
            double l = ring[i].distance(ring[i + 1]);
            // Zero-length segments are skipped, so repeated vertices add nothing. For example,
            // segment (0,0)-(2,0) has l = 2 and adds (1,0)·2 = (2,0) to centroid.
            if (l != 0) {
                length += l;
                centroid.x += (ring[i].x + ring[i + 1].x) / 2 * l;
                centroid.y += l * ((ring[i].y + ring[i + 1].y) / 2);
            }
        }
        totalWeight += length;
        // A ring made only of repeated vertices counts its first vertex as a single point. An
        // empty ring adds nothing.
        if (length == 0 && ring.length > 0) {
            sumPoint.x += ring[0].x;
            sumPoint.y += ring[0].y;
            pointCount++;
        }
    }

    // Adds the vertex sum of the triangle weighted by its signed doubled area
    public final void addTriangle(Coordinate pointA, Coordinate pointB, Coordinate pointC, boolean isCCW) {
        double direction = isCCW ? 1.0 : -1;
        // scratch holds the vertex sum, which is three times the triangle centroid, and it is
        // overwritten on every call.
        scratch.x = pointA.x + pointB.x + pointC.x;
        scratch.y = pointA.y + pointB.y + pointC.y;
        // k is the cross product of AB and AC, which is twice the signed area. For A(0,0), B(1,0),
        // C(0,1), k = 1 and scratch = (1,1), so with isCCW true, areaSum gains (1,1) and
        // signedArea gains 1.
        double k = (pointB.x - pointA.x) * (pointC.y - pointA.y)
            - (pointB.y - pointA.y) * (pointC.x - pointA.x);
        areaSum.x += direction * k * scratch.x;
        areaSum.y += direction * k * scratch.y;
        signedArea += direction * k;
    }

}
