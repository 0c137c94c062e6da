package app.track;

/** Shows the measures of the track, route or area being edited (TrackManager.cardViews). */
public interface TrackStatsListener {
    void updateScale(double distance, double area, double circumference);
}
