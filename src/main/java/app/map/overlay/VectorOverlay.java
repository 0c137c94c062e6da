/*
 * Draws point markers and tracks over the map in two passes, each under the view's canvas
 * transform. The first pass draws the POI bitmaps in tiles, reprojecting them when the view needs
 * projection. The second pass reprojects tracks in features when needed and strokes each segment
 * that meets the visible area. onAttach registers featureSource with the controller and
 * featureListener with the track manager, and immediately reports the selected track; dispose
 * removes both.
 */
package app.map.overlay;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.Vector;

import app.map.buttons.MapEventListener;
import app.map.buttons.SelectionListener;
import app.markers.Poi;
import app.markers.PoiController;
import app.track.Segment;
import app.track.BaseTrack;
import app.track.TrackManager;
import app.geometry.Coordinate;
import no.soldetec.ui.views.map.MapView;
import projection.Projection;

public final class VectorOverlay implements Overlay {
    public Poi tile;
    public ArrayList tiles;
    public Paint bitmapPaint;
    public com.bumptech.glide.ZoomTransform zoomInfo;
    public MapEventListener featureSource;
    public SelectionListener featureListener;
    public PoiController controller;
    public Coordinate origin;
    public MapView mapView;
    public TrackManager layerManager;
    /**
     * Copied from mapView.projectionNeeded at the start of draw and reset to false at the end.
     */
    public boolean projecting;
    public Thread worker;
    public ArrayList features;
    public BaseTrack layer;
    public Paint strokePaint;
    /**
     * Reused for every scaled marker draw, so it must be allocated before draw.
     */
    public Rect dstRect;

    @Override
    public final void dispose() {
        controller.removeListener(featureSource);
        layerManager.selectionListeners.remove(featureListener);
    }

    @Override
    public final void findHits(Coordinate position, Point point, Vector hits, int radius) {
    }

    public final void drawTile(Canvas canvas, Poi tile) {
        // Markers that are hidden or have no draw data are skipped.
        if (!tile.visible || tile.drawData == null) return;

        Coordinate pos = tile.getCachedDrawData(mapView);

        // When zoomInfo.f is not 1, the marker's bounds offsets are divided by f and the bitmap is
        // scaled into dstRect. For example, pos.x = 100, bounds.left = -16 and f = 2 give left =
        // 92.
        if (((Float) zoomInfo.f).floatValue() != 1) {
            int l = (int) Math.round(pos.x + tile.bounds.left / ((Float) zoomInfo.f).floatValue());
            dstRect.left = l;
            int t = (int) Math.round(pos.y + tile.bounds.top / ((Float) zoomInfo.f).floatValue());
            dstRect.top = t;
            int r = (int) Math.round(pos.x + tile.bounds.right / ((Float) zoomInfo.f).floatValue());
            dstRect.right = r;
            int b = (int) Math.round(pos.y + tile.bounds.bottom / ((Float) zoomInfo.f).floatValue());
            dstRect.bottom = b;
            canvas.drawBitmap(tile.bitmap, null, dstRect, bitmapPaint);
        } else {
            // With f equal to 1, the bitmap is drawn at its own size and the position is truncated
            // to whole pixels.
            canvas.drawBitmap(tile.bitmap, (int) (pos.x + tile.bounds.left), (int) (pos.y + tile.bounds.top), bitmapPaint);
        }
    }

    @Override
    public final void onAttach(Activity activity) {
        controller.addListener(featureSource);
        layerManager.selectionListeners.add(featureListener);
        // Reporting the current selection at once lets the listener start from the present state
        // without waiting for a change.
        featureListener.onTrackSelected(layerManager.selectedTrack);
    }

    @Override
    public final void draw(Canvas canvas, Rect rect, MapView mapView, boolean pPump, boolean pPoi, boolean projectionNeeded, int pointerOffsetX, int pointerOffsetY, com.bumptech.glide.ZoomTransform zoomInfo, long time, double scale) {
        this.zoomInfo = zoomInfo;
        projecting = mapView.projectionNeeded;

        try {
            canvas.save();
            mapView.applyCanvasTransform(canvas);
            ((Float) zoomInfo.f).floatValue();

            for (Object o : this.tiles) {
                Poi tile = (Poi) o;

                // Markers are projected at the current zoom before drawing only when the view
                // flagged a projection change.
                if (projecting) {
                    Projection projection = mapView.getProjection();
                    tile.addToProjection(mapView.getZoom(), projection);
                }

                drawTile(canvas, tile);
            }
        } finally {
            canvas.restore();
        }

        Rect visibleRect = mapView.getVisibleRectOWP();

        if (!zoomInfo.e && !mapView.scrolling) {
            boolean flinging = mapView.flinging;
        }

        try {
            canvas.save();
            mapView.getZoom();
            mapView.applyCanvasTransform(canvas);
            // The visible rect is read again after the transform, and origin is passed on to the
            // track projection.
            visibleRect = mapView.getVisibleRectOWP();
            origin = mapView.getOrigoWorldPoint();

            for (Object o : this.features) {
                BaseTrack layer = (BaseTrack) o;

                // A track is reprojected when it asks for it, or when either flag passed to draw
                // as pPoi or projectionNeeded is set.
                boolean cond = layer.needsProjection || pPoi || projectionNeeded;
                if (cond) {
                    layer.projectTrack(mapView.getProjection(), scale, time, origin);
                }

                if (layer.segments.size() > 0) {
                    // Culling runs in two steps: tracks whose bounds miss the visible rect are
                    // skipped whole, then only segments with bounds inside it are stroked.
                    if (Rect.intersects(layer.bounds, visibleRect)) {
                        for (Object s : layer.segments) {
                            Segment segment = (Segment) s;
                            if (segment.bounds != null && Rect.intersects(segment.bounds, visibleRect)) {
                                canvas.drawPath(segment.path, strokePaint);
                            }
                        }
                    }
                }
            }
        } finally {
            canvas.restore();
        }

        // Cleared so the next frame starts unflagged until mapView sets projectionNeeded again.
        projecting = false;
    }
}
