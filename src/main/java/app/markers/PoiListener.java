package app.markers;

/**
 * Told of PoiController's changes (PoiController.listeners): the navigation target, a POI whose
 * marker comes off the map because it changed or was deleted (null: all of them), and the
 * selected POI.
 */
public interface PoiListener {
    void onNavigateChanged(Poi poi);

    void onPoiChanged(Poi poi);

    void onSelectionChanged(Poi poi);
}
