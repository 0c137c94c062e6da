package app.ui.gesture;

import android.view.GestureDetector;

/**
 * Receives the gestures that a TouchGestureDetector recognises.
 */
public interface GestureCallback extends GestureDetector.OnGestureListener {
}
