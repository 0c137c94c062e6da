package app.ui.gesture;

/**
 * Told by a RotationGestureDetector while two fingers turn the map.
 */
public interface OnRotationListener {
    void onRotation(RotationGestureDetector detector);
}
