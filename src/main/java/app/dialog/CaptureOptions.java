package app.dialog;

/**
 * Marker type: passing a null of this type to CaptureMediaClickListener picks video capture.
 */
public final class CaptureOptions {

    private CaptureOptions() {
    }
}
