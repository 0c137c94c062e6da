/*
 * Stores a track as an ordered list of segments of timestamped waypoints, with screen-space paths
 * and bounds for drawing and a SyncRecord view for syncing. addPoint appends to the current
 * segment and marks the point pending. updateBounds then projects just that point through
 * Segment.addProjectedPoint, while projectTrack rebuilds every segment path once per projection
 * version and clears pending points. Both addPoint and projectTrack lock on the segment, so
 * recording and projecting can run on different threads. The running totalDistance is kept up only
 * after computeDistance has run once.
 */
package app.track;

import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.location.Location;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import app.geometry.Coordinate;
import app.map.GeoPoint;
import projection.Projection;
import app.sync.SyncRecord;
import app.sync.SyncState;
import util.ListUtils;
import no.soldetec.ApplicationController;
import no.soldetec.data.model.metadata.Field;
import no.soldetec.norgeskart.R;
import no.soldetec.ui.views.map.MapView;

public class BaseTrack implements Serializable, SyncRecord {

	/**
	 * Read from resources when the class initializes, so ApplicationController.instance must exist
	 * before BaseTrack is first used.
	 */
	public static final int DEFAULT_COLOR = ApplicationController.instance.getResources().getColor(R.color.theme_primary_color);

	public Long trackId;

    public String name;

    public String description;

	public Field.LineStyle lineStyle;

	public long startTime;

	/** 1 stopped, 2 recording, 3 paused (the tracks table's recordingstate). */
	public int recordingState;

	/**
	 * Doubles as the SyncRecord sort order through getSortOrder and setSortOrder.
	 */
	public int opacity;

	public int color;

	public File file;

	public ArrayList<Segment> segments;

	public Segment currentSegment;

	public transient ArrayList pendingPoints;

	public boolean evenOdd;

	public String label;

	public boolean selected;

	public transient Rect bounds;

	public transient Paint paint;

	@Override
	public final int getSortOrder() {
		return opacity;
	}

	@Override
	public final Rect getBounds() {
		return bounds;
	}

	/**
	 * Deserialization skips transient fields and runs neither constructor, so bounds would be
	 * null. It is recreated empty here, while pendingPoints and paint stay null.
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		bounds = new Rect();
	}

	@Override
	public final void setTitle(String title) {
		this.name = title;
	}

	@Override
	public final void setSortOrder(int z) {
		// The cached paint is dropped only when the value really changes; setting the same value
		// keeps it.
		if(this.opacity != z) {
			this.paint = null;
			this.opacity = z;
		}
	}

	@Override
	public final String getTitle() {
		return label;
	}

	/**
	 * Tracks compare by trackId only, so two null ids are equal. Anything that is not a BaseTrack is
	 * unequal.
	 */
	@Override
	public final boolean equals(Object obj) {
		if(obj instanceof BaseTrack) {
			return Objects.equals(((BaseTrack) obj).trackId, this.trackId);
		}
		return false;

	}

	/**
	 * Hashes the same trackId that equals compares, so equal tracks hash alike; every freshly
	 * constructed track has -1 and so shares one hash.
	 */
	@Override
	public final int hashCode() {
		return Objects.hashCode(this.trackId);
	}

	@Override
	public final long getId() {
		return trackId;
	}

	public boolean needsProjection;

	public boolean visible;


	public boolean editable;

	public List<Location> pendingUploads;

	public SyncState state;

	public BaseTrack()
	{
		pendingPoints = new ArrayList();
		segments = new ArrayList();
		recordingState = 1;
		opacity = 0;
		color = DEFAULT_COLOR;
		lineStyle = Field.LineStyle.SOLID;
		file = null;
		bounds = new Rect();
		needsProjection = true;
		label = "";
		trackId = -1L;
		evenOdd = false;
		selected = false;
		this.visible = true;
		this.editable = true;
		startTime = 0L;
		this.state = SyncState.LOCAL_ONLY;
		distanceComputed = false;
		totalDistance = 0.0;
		lastProjectionTime = 0L;
		pendingUploads = Collections.synchronizedList(new ArrayList());
	}

	// Leaves every field at its default value.
	public BaseTrack(int unused) {}

	@Override
	public final SyncState getState() {
		return state;
	}

	public final void addPoint(TrackWaypoint trackWaypoint) {
		// Measured before the point is appended, so getLastLocation still returns the previous
		// point; the gap in meters is added to the running total.
		if(this.distanceComputed) {
			GeoPoint lastLocation = getLastLocation();
			if (lastLocation != null) {
				float[] pDistance = new float[1];
				Coordinate geoPoint = lastLocation.coordinate;
				Coordinate geoPoint2 = trackWaypoint.position.coordinate;
				Location.distanceBetween(geoPoint.y, geoPoint.x, geoPoint2.y, geoPoint2.x, pDistance);
				this.totalDistance += pDistance[0];
			}
		}

		// The first point creates a segment of kind 1, copies the track's fill mode into it and
		// sets startTime from its timestamp.
		if(currentSegment == null) {
			currentSegment = new Segment(1);
			currentSegment.evenOdd = evenOdd;
			segments.add(currentSegment);
			startTime = trackWaypoint.timestamp;
		}
		Segment seg = currentSegment;
		// This is the same lock that projectTrack holds while it reads the points and clears
		// pendingPoint.
		synchronized (seg) {
			seg.points.add(trackWaypoint);
			seg.pendingPoint = trackWaypoint;
		}
	}

	public final synchronized void updateBounds(MapView mapView, double scale, Coordinate offset) {
		if (currentSegment != null) {
			Coordinate projectedPoint = currentSegment.addProjectedPoint(mapView, scale, offset);
			// Bounds only grow: for bounds (0,0,10,10), a point at (15,3) makes them (0,0,15,10).
			if(projectedPoint != null && !bounds.contains((int) projectedPoint.x, (int) projectedPoint.y)) {
				bounds.union((int) projectedPoint.x, (int) projectedPoint.y);
			}
		}
	}


	// TRACK SEGMENTS

	public final double getLength() {
		double length = 0;
		// Sums each segment's own length, so the gap between the end of one segment and the start
		// of the next is not counted.
		for(Segment segment : segments) {
			length += segment.getLength();
		}
		return length;
	}

	public final long getTimeSpan() {
		long startTime=0, endTime=0;
		if(segments.size() > 0) {
			Segment firstSegment = segments.get(0);
			Segment lastSegment = ListUtils.getFromEnd(segments, 1);
			// An empty first or last segment contributes 0. Example: a first point at 1000 and a
			// last point at 61000 give 60000.
			startTime = firstSegment.points.size() > 0 ? firstSegment.points.get(0).timestamp : 0;
			endTime = lastSegment.points.size() > 0 ? ListUtils.getFromEnd(lastSegment.points, 1).timestamp : 0;
		}

		return endTime - startTime;
	}

	public final GeoPoint getLastLocation() {
		TrackWaypoint waypoint;
		if(this.segments != null && this.segments.size() > 0) {
			// Only the last segment is checked, so if it is empty the result is null even when
			// earlier segments hold points. getFirstLocation instead scans forward.
			Segment segment = ListUtils.getFromEnd(this.segments, 1);
			if (segment.points.size() > 0) {
				waypoint = ListUtils.getFromEnd(segment.points, 1);
				return waypoint.position;
			}
		}

		return null;
	}

	public final int getPointCount() {
		int pointCount = 0;
		for (Segment segment : segments) {
			if(segment.points != null) {
				pointCount += segment.points.size();
			}
		}
		return pointCount;
	}

	public final GeoPoint getFirstLocation() {
		TrackWaypoint waypoint;
		if(this.segments != null) {
			for(Segment segment : segments) {
				waypoint = (segment.points.size() > 0) ? segment.points.get(0) : null;
				if(waypoint != null) return waypoint.position;
			}
		}

		return null;
	}

	public final void mergeSegments() {
		// The points of every later segment are appended in order to the first segment object,
		// which becomes the only one; with zero or one segment nothing changes.
		if(segments.size() > 1) {
			Segment segment = segments.get(0);
			for(int i=1; i<segments.size(); i++) {
				Segment nextSegment = segments.get(i);
				segment.points.addAll(nextSegment.points);
			}
			this.segments.clear();
			this.segments.add(segment);
		}
	}

	public final void projectTrack(Projection projection, double scale, long version, Coordinate offset) {
		// Runs once per version value. lastProjectionTime starts at 0, so version 0 does nothing
		// on a freshly constructed track.
		if (this.lastProjectionTime != version) {
			this.lastProjectionTime = version;

			// When the first segment has no points, nothing is projected and the error is logged,
			// even if later segments have points; needsProjection is still cleared.
			if(segments.size() > 0 && segments.get(0).points.size() > 0) {
				for (int i = 0; i < this.segments.size(); i++) {
					Segment segment = segments.get(i);

					synchronized (segment) {
						int size = segment.points.size();
						if (size > 0) {
							Path path = new Path();

							if (segment.evenOdd) {
								path.setFillType(Path.FillType.EVEN_ODD);
							}

							segment.lastProjectedPoint = segment.points.get(0);
							segment.lastProjectedPoint.computeOffset(projection, scale, offset);

							segment.startPoint = segment.lastProjectedPoint.offset;
							path.moveTo((float)segment.startPoint.x, (float)segment.startPoint.y);

							// Points within 5 px of the last drawn point are skipped, except the final one.
							for (int j = 1; j < segment.points.size(); j++) {
								TrackWaypoint waypoint = segment.points.get(j);
								waypoint.computeOffset(projection, scale, offset);

								double distE = Math.abs(segment.lastProjectedPoint.offset.x - waypoint.offset.x);
								double distF = Math.abs(segment.lastProjectedPoint.offset.y - waypoint.offset.y);

								// Example: with the reference point at (100,100), a point at
								// (103,104) is within both limits and skipped unless it is last. A
								// point at (107,100) is 7 px away in x, so it is drawn and becomes
								// the new reference.
								if (!(distE > 5.0d) && !(distF > 5.0d)) {
									if(j==segment.points.size()-1) {
										path.lineTo((float)waypoint.offset.x, (float)waypoint.offset.y);
									}
								} else {
									path.lineTo((float)waypoint.offset.x, (float)waypoint.offset.y);
									segment.lastProjectedPoint = waypoint;
								}
							}
							if(segment.lastProjectedPoint != null)
								segment.endPoint = segment.lastProjectedPoint.offset;
							else
								segment.endPoint = segment.startPoint;

							segment.path = path;

							size = segment.points.size();

							RectF rectF = new RectF();
							segment.path.computeBounds(rectF, true);
							if (segment.bounds == null) {
								segment.bounds = new Rect();
							}

							rectF.roundOut(segment.bounds);
						}

						// The full rebuild already covers every point, so the pending point is
						// cleared to keep addProjectedPoint from appending it again.
						segment.pendingPoint = null;
					}

					int size = segment.points.size();

					if(segment.bounds != null) {
						// Segment 0 replaces the track bounds, dropping areas left from older
						// projections, and later segments are unioned in.
						if (i == 0) {
							this.bounds.set(segment.bounds);
						} else {
							this.bounds.union(segment.bounds);
						}
					}
				}
			} else {
				Log.e("Track", "Tried to project track " + trackId + " with no segments or no points => segments not projected");
			}
			this.needsProjection = false;
		}
	}

	public final void collapseToFirstPoint() {
		// Requires at least one segment, since get(0) on an empty list throws. Only the first
		// segment and its first waypoint are kept.
		Segment segment = segments.get(0);
		if(segment != null) {
			segments.clear();
			segments.add(segment);
			// Cleared so that the next computeDistance sums again instead of keeping the old
			// total.
			distanceComputed = false;

			if (segment.points.size() > 1) {
				TrackWaypoint waypoint = segment.points.get(0);
				segment.points.clear();
				segment.points.add(waypoint);
				needsProjection = true;
			}
		}
	}

	public boolean distanceComputed;
	public double totalDistance;

	public final void computeDistance() {
		// Computed once. Afterwards addPoint keeps totalDistance current, and within this class
		// only collapseToFirstPoint clears the flag.
		if(!this.distanceComputed) {
			this.distanceComputed = true;
			this.totalDistance = 0;

			for (int i = 0; i < this.segments.size(); i++) {
				Segment segment = this.segments.get(i);
				this.totalDistance = totalDistance + segment.getLength();
			}
		}
	}

	public final void setEvenOddFill() {
		// Also set on the track so that segments created later by addPoint inherit even-odd fill;
		// existing paths change in place.
		this.evenOdd = true;
		for (Segment segment : this.segments) {
			segment.evenOdd = true;
			if (segment.path != null) {
				segment.path.setFillType(Path.FillType.EVEN_ODD);
			}
		}
	}

	public final void hide() {
		this.visible = false;
	}

	public long lastProjectionTime;
}
