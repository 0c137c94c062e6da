/*
 * Renders a drawable resource into a marker bitmap with centered bounds, and leaves drawMarker to
 * subclasses.
 */
package app.markers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

public abstract class PoiMarkerFactory {
    public Context context;
    public abstract void drawMarker(Poi poi);
    public int width;

    public static PoiImage createMarker(final Context context, final int resId) {
        final PoiImage poiImage = new PoiImage();
        Object lock = androidx.core.content.ContextCompat.class;
        poiImage.drawable = androidx.core.content.ContextCompat.getDrawable(context, resId);
        // Each dimension is two pixels larger than the drawable's intrinsic size, and the drawable
        // is stretched to fill it. Example: a 24x24 drawable gives a 26x26 bitmap and bounds
        // (-13,-13,13,13).
        final int bitmapWidth = poiImage.drawable.getIntrinsicWidth() + 2;
        final int bitmapHeight = poiImage.drawable.getIntrinsicHeight() + 2;
        poiImage.bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(poiImage.bitmap);
        poiImage.drawable.setBounds(0, 0, bitmapWidth, bitmapHeight);
        poiImage.drawable.draw(canvas);
        final int halfWidth = bitmapWidth / 2;
        final int halfHeight = bitmapHeight / 2;
        // With an odd size, integer halving makes the bounds one pixel narrower than the bitmap:
        // 27 gives -13 to 13.
        poiImage.bounds = new Rect(-halfWidth, -halfHeight, halfWidth, halfHeight);
        return poiImage;
    }
}
