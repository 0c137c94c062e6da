package app.track;

/** Told when a track, route or area is selected on the map (null when the selection is cleared). */
public interface TrackListener {
    void onTrackSelected(BaseTrack track);
}
