package db;

/**
 * Told of changes by the objects it registers with: the tracker (TrackerModel.listeners), the
 * track being edited (TrackManager.addListener), the POI controller's finished tasks
 * (PoiController.pendingTasks) and the map view's indicated area (MapView.areaListeners). Each
 * event passes to onMessage unless the listener handles it itself, so a listener that reacts the
 * same way to everything overrides only onMessage.
 */
public interface MessageListener {

    /** Any message. */
    default void onMessage() {
    }

    /** Tracking started, paused, resumed or stopped. */
    default void onTrackingChanged() {
        onMessage();
    }

    /** The track, route or area being edited changed. */
    default void onTrackStateChanged() {
        onMessage();
    }

    /** A POI load or update task finished. */
    default void getTaskFinished() {
        onMessage();
    }

    /** The map view's indicated area was set or cleared. */
    default void onAreaChanged() {
        onMessage();
    }
}
