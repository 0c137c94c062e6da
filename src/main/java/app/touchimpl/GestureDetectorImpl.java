/*
 * Builds one platform GestureDetector from the given listener and passes double-tap and long-press
 * settings straight through to it.
 */
package app.touchimpl;

import android.content.Context;
import android.view.GestureDetector;

/**
 * Wraps the platform GestureDetector that does the work for a TouchGestureDetector.
 */
public final class GestureDetectorImpl {
    public final GestureDetector detector;

    public GestureDetectorImpl(Context context, GestureDetector.OnGestureListener listener) {
        this.detector = new GestureDetector(context, listener);
    }

    /**
     * Passing null stops double-tap reporting.
     */
    public final void setOnDoubleTapListener(GestureDetector.OnDoubleTapListener listener) {
        detector.setOnDoubleTapListener(listener);
    }

    /**
     * Passing false stops the detector from reporting long presses.
     */
    public final void setIsLongpressEnabled(boolean enabled) {
        detector.setIsLongpressEnabled(enabled);
    }
}
