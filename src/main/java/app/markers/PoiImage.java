/*
 * Holds a marker drawable, the bitmap rendered from it, and bounds centered on the origin.
 */
package app.markers;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public final class PoiImage {
    public Bitmap bitmap;
    public Rect bounds;
    public Drawable drawable;
}
