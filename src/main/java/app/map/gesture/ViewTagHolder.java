package app.map.gesture;

/**
 * A view the map view tells after each frame in which the map moved (ViewTagListener).
 */
public interface ViewTagHolder {
}
