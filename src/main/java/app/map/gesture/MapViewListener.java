package app.map.gesture;

/**
 * Told when a zoom or pan animation of the map starts and ends, and when the map has changed.
 */
public interface MapViewListener {
    void onAnimationStart();

    void onAnimationEnd();

    void onMapChanged();
}
