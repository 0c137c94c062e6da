/*
 * Contract shared by map overlays: draw once per frame with the view's zoom and pan state, attach
 * to an activity, release in dispose, and append hit results to a vector.
 */
package app.map.overlay;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;

import java.util.Vector;

import app.geometry.Coordinate;
import no.soldetec.ui.views.map.MapView;

public interface Overlay {
    void draw(Canvas canvas, Rect bounds, MapView mapView, boolean simplified, boolean zooming, boolean panning, int pointerOffsetX, int pointerOffsetY, com.bumptech.glide.ZoomTransform zoomInfo, long time, double scale);

    void dispose();

    void onAttach(Activity activity);

    void findHits(Coordinate position, Point screenPoint, Vector out, int radius);
}
