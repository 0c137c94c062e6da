/*
 * Holds one run of waypoints and the screen path and bounds drawn from them. BaseTrack.addPoint
 * appends points and stores the newest in pendingPoint, and addProjectedPoint extends the path by
 * that one point. BaseTrack.projectTrack instead rebuilds path, bounds and the start and end
 * points from all points. path and bounds are transient and created on first use, so they are null
 * after deserialization until then.
 */
package app.track;

import android.graphics.Path;
import android.graphics.Rect;
import android.location.Location;

import java.io.Serializable;
import java.util.ArrayList;

import app.geometry.Coordinate;
import no.soldetec.ui.views.map.MapView;

public final class Segment implements Serializable {
	public transient Path path = null;
	public transient Rect bounds = null;

	public ArrayList<TrackWaypoint> points = new ArrayList();

	public TrackWaypoint pendingPoint = null;
	public TrackWaypoint lastProjectedPoint = null;

	public boolean evenOdd = false;

	public Coordinate startPoint = null;
	public Coordinate endPoint = null;

	public final int kind;

	public Segment(int kind) {
		this.kind = kind;
	}

	// Projects the pending point and extends the path and bounds with it.
	public final synchronized Coordinate addProjectedPoint(MapView view, double scale, Coordinate offset) {
		// Returns null when no point is pending, which BaseTrack.updateBounds uses to skip its
		// bounds update.
		if (pendingPoint == null) {
			return null;
		} else {
			if (path == null) {
				Path path = new Path();
				this.path = path;
				if (evenOdd) {
					path.setFillType(Path.FillType.EVEN_ODD);
				}
			}

			pendingPoint.computeOffset(view.getProjection(), scale, offset);

			// Example: a last point at (10,20) and a pending point at (13,25) add a relative line
			// of (3,5). Equal offsets add nothing, and with no previous point the path only moves
			// there.
			if (this.lastProjectedPoint != null) {
				if (!this.lastProjectedPoint.offset.equals(this.pendingPoint.offset)) {
					this.path.rLineTo((float) this.pendingPoint.offset.x - (float) this.lastProjectedPoint.offset.x, (float) this.pendingPoint.offset.y - (float) this.lastProjectedPoint.offset.y);
				}
			} else {
				this.path.moveTo((float) this.pendingPoint.offset.x, (float) this.pendingPoint.offset.y);
			}

			this.endPoint = this.pendingPoint.offset;

			if (this.bounds == null) {
				// The first point gives a zero-size rectangle that later points widen.
				this.bounds = new Rect((int) this.pendingPoint.offset.x, (int) this.pendingPoint.offset.y, (int) this.pendingPoint.offset.x, (int) this.pendingPoint.offset.y);
			} else if(!bounds.contains((int) this.pendingPoint.offset.x, (int) this.pendingPoint.offset.y)) {
				this.bounds.union((int) this.pendingPoint.offset.x, (int) this.pendingPoint.offset.y);
			}

			TrackWaypoint lastProjectedPoint = this.pendingPoint;
			this.lastProjectedPoint = lastProjectedPoint;
			this.pendingPoint = null;

			return lastProjectedPoint.offset;
		}
	}

	public final double getLength() {
		TrackWaypoint prevWaypoint = null;
		float[] pDistance = new float[1];


		double length = 0;

		for(TrackWaypoint trackWaypoint : points) {
			if(prevWaypoint != null) {
				Coordinate point = prevWaypoint.position.coordinate;
				Coordinate point2 = trackWaypoint.position.coordinate;

				// distanceBetween takes latitude before longitude, so y is the latitude and x the
				// longitude. Results are in meters, and fewer than two points give 0.
				Location.distanceBetween(point.y, point.x, point2.y, point2.x, pDistance);
				length += pDistance[0];
			}
			prevWaypoint = trackWaypoint;
		}
		return length;
	}
}
