/*
 * Draws a mask around the selected layer's area. It takes the start and end points of the layer's
 * parentSource, projects them to map pixels and fills the rectangle between them with fillPaint.
 * It then clips that rectangle out and paints the visible map area with outlinePaint, so only the
 * area outside the rectangle gets that paint. The projected corners are cached in the four anchor
 * fields and recomputed only when the zoom or the layer key changes. Hit testing, attach and
 * dispose do nothing.
 */
package app.map.overlay;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Region;

import java.util.Vector;

import app.map.LayerManager;
import app.map.GeoPoint;
import app.map.MapLayer;
import app.map.MidpointCalculator;
import app.map.layers.MapLayerHelper;
import app.geometry.Coordinate;
import no.soldetec.ApplicationController;
import no.soldetec.ui.views.map.MapView;

public final class ClipOverlay implements Overlay {

    /**
     * Zoom at which the anchors were last computed; a different zoom in draw forces recomputation.
     */
    public int lastZoom;
    public Paint fillPaint;
    public Paint outlinePaint;
    public MapLayer lastLayer;
    /**
     * anchorA and anchorB hold the corners' projected pixels; anchorC and anchorD hold the same
     * corners relative to the view origin, which is what gets drawn. draw writes into all four, so
     * they must be allocated before the first draw.
     */
    public Coordinate anchorA;
    public Coordinate anchorB;
    public Coordinate anchorC;
    public Coordinate anchorD;

    @Override
    public final void dispose() {
    }

    @Override
    public final void findHits(Coordinate position, Point point, Vector hits, int radius) {
    }

    @Override
    public final synchronized void draw(Canvas canvas, Rect bounds, MapView mapView, boolean simplified, boolean zooming, boolean panning, int pointerOffsetX, int pointerOffsetY, com.bumptech.glide.ZoomTransform zoomInfo, long time, double scale) {
        // Stroke width is 20 divided by the float in zoomInfo.f; for example, f = 2 gives a width
        // of 10.
        fillPaint.setStrokeWidth(20 / ((Float) zoomInfo.f).floatValue());
        MapLayerHelper layerHelper = ApplicationController.instance.getServiceRegistry().syncState;
        MapLayer layer = LayerManager.getCurrent().selectedLayer;
        GeoPoint topRight = null;
        GeoPoint bottomLeft = null;

        MidpointCalculator calculator2;

        if (layer != null && (calculator2 = layer.parentSource) != null) {
            topRight = calculator2.start;
        }

        MidpointCalculator calculator;
        if (layer != null && (calculator = layer.parentSource) != null) {
            bottomLeft = calculator.end;
        }

        // Both points are non-null only when layer and its parentSource are non-null, so layer can
        // be dereferenced safely inside this block.
        if (topRight != null && bottomLeft != null) {
            try {
                canvas.save();

                // A null lastLayer happens on the first draw, or after a draw where no layer was
                // selected; either case recomputes the anchors.
                boolean needsRecalc = (mapView.getZoom() != this.lastZoom) || this.lastLayer == null || !this.lastLayer.key.equals(layer.key);

                if (needsRecalc) {
                    mapView.projection.toPixels(topRight, mapView.zoom, this.anchorA);
                    mapView.projection.toPixels(bottomLeft, mapView.zoom, this.anchorB);
                    // The origin-relative conversion runs only alongside reprojection, so anchorC
                    // and anchorD keep their cached values between zoom or layer changes.
                    mapView.toOrigoRelative(this.anchorA, this.anchorC);
                    mapView.toOrigoRelative(this.anchorB, this.anchorD);
                    this.lastZoom = mapView.getZoom();
                }

                mapView.applyCanvasTransform(canvas);
                // The start corner supplies left and bottom, and the end corner supplies right and
                // top.
                canvas.drawRect((int) this.anchorC.x, (int) this.anchorD.y, (int) this.anchorD.x, (int) this.anchorC.y, this.fillPaint);
                // DIFFERENCE removes this rectangle from the clip, so the outlinePaint fill below
                // covers only the area around it.
                canvas.clipRect((int) this.anchorC.x, (int) this.anchorD.y, (int) this.anchorD.x, (int) this.anchorC.y, Region.Op.DIFFERENCE);

                Rect localRect = new Rect(mapView.getVisibleRectOWP());
                // When zoomInfo.e is set and zoomInfo.f is below the permanent scale factor, the
                // rectangle is widened on every side. For example, a width of 1000 and f = 0.5
                // give an overdraw of 2000 on each side, 5000 in total.
                if (zoomInfo.e && (Float) zoomInfo.f < mapView.getPermanentScaleFactor()) {
                    int overdraw = (int) (localRect.width() / (Float) zoomInfo.f);
                    int vOverdraw = (int) (localRect.height() / (Float) zoomInfo.f);
                    localRect.left -= overdraw;
                    localRect.right += overdraw;
                    localRect.top -= vOverdraw;
                    localRect.bottom += vOverdraw;
                }

                canvas.drawRect(localRect, this.outlinePaint);
            } finally {
                // Restoring in finally drops the transform and the DIFFERENCE clip even if drawing
                // throws, so later drawing on this canvas is not masked.
                canvas.restore();
            }
        }

        // Recorded on every call, including null and the no-draw path, so the next draw compares
        // against the layer seen now.
        this.lastLayer = layer;
    }

    @Override
    public final void onAttach(Activity activity) {
    }
}
