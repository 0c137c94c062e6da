package app.map.gesture;

/**
 * Told when a value of the map changes (zoom level, scale); the map view keeps these in its
 * scale listeners.
 */
public interface ValueChangeListener {
    void onValueChanged(int value);
}
