package app.touch;

import android.content.Context;

import app.touchimpl.GestureDetectorImpl;
import app.ui.gesture.GestureCallback;

/**
 * Recognises taps, scrolls, flings and double taps for a view and reports them to its callback.
 */
public final class TouchGestureDetector {
    public final GestureDetectorImpl impl;

    public TouchGestureDetector(Context context, GestureCallback callback) {
        this.impl = new GestureDetectorImpl(context, callback);
    }
}
