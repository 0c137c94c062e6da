package map.orientation;

/** Told of each new compass heading, in degrees (CompassController.headingListeners). */
public interface OrientationListener {
    void onHeadingChanged(float heading);
}
