package app.callback2;

import java.util.Observer;

import app.map.GeoPoint;

/**
 * Gives the map view the current position and lets it stop listening for positions.
 */
public interface PositionProvider {
    GeoPoint getCurrentPosition();

    void removeListener(Observer observer);
}
