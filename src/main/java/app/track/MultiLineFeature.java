package app.track;

import java.util.List;

/**
 * A track read from a line or multi-line geometry: a stored track, a GPX route or a feature
 * from the data service.
 */
public class MultiLineFeature extends BaseTrack {

	public MultiLineFeature() {
		super();
	}

	/** A track of one segment holding the points in their order. */
	public MultiLineFeature(List<? extends TrackWaypoint> points) {
		this();
		for (TrackWaypoint point : points) {
			addPoint(point);
		}
	}
}
