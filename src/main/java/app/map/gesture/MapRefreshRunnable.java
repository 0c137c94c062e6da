/*
 * Recomputes the map centre and zoom after a gesture or menu action, then fits the zoom level to
 * the selected layer. When the map follows the position and a position is known, the centre is
 * that position. Otherwise the screen centre is mapped back through the inverse of the current
 * transform, rotated by the compass and added to the world centre. The zoom step then does one of
 * four things: it leaves or keeps over-zoom, applies a level computed by the zoom controller,
 * warns on the topowebsverige layer, or enters over-zoom at level 20.
 */
package app.map.gesture;

import android.graphics.Matrix;
import android.graphics.Rect;

import java.util.Vector;

import app.map.LayerManager;
import app.search.ViewValueCallback;
import app.selection.AlertDialogBuilder;
import app.geometry.Coordinate;
import no.soldetec.norgeskart.R;
import no.soldetec.ui.activities.MapActivity;
import no.soldetec.ui.views.map.MapView;

public final class MapRefreshRunnable implements Runnable {
    /**
     * Mode 3 triggers the pan-state reset, and mode 2 selects the scale-based zoom computation.
     * Other values take neither special path.
     */
    public final int mode;
    public final com.google.android.material.navigation.j_2 holder;
    public final boolean animated;
    /**
     * While over-zoomed, true keeps factor 2 and false returns to factor 1 and clears overZoomed.
     */
    public final boolean fromMenu;

    public MapRefreshRunnable(com.google.android.material.navigation.j_2 holder, int mode, boolean animated, boolean fromMenu) {
        this.holder = holder;
        this.mode = mode;
        this.animated = animated;
        this.fromMenu = fromMenu;
    }

    @Override
    public final void run() {
        // After a non-animated mode 3 run on an unlocked map, the activity's pan state is set to
        // false, keeping its current value and lock flag.
        if (mode == 3 && !animated) {
            MapView mapView = (MapView) holder.f;
            if (!mapView.panLocked) {
                MapActivity activity = mapView.mapActivity;
                MapView activityMapView = activity.mapView;
                if (activityMapView != null) {
                    activity.setPanState(false, activity.panState.value, activityMapView.panLocked);
                }
            }
        }

        MapView mapView = (MapView) holder.f;
        // Following the position needs a known position, and without one the code falls back to
        // the screen-centre computation.
        if (mapView.slaveToPosition && mapView.positionProvider.getCurrentPosition() != null) {
            mapView = (MapView) holder.f;
            mapView.mapCenterLatLon = mapView.positionProvider.getCurrentPosition();
            mapView = (MapView) holder.f;
            // The projected world point is written into mapCenterWP so that both centre fields
            // agree.
            mapView.projection.project(mapView.mapCenterLatLon, mapView.zoom, mapView.mapCenterWP);
        } else {
            mapView = (MapView) holder.f;
            com.bumptech.glide.ZoomTransform screenTransform = mapView.currentTransform;
            Rect viewRect = mapView.visibleRect;
            int x = viewRect.centerX();
            int y = viewRect.centerY();
            Matrix matrix = new Matrix();
            ((Matrix) screenTransform.h).invert(matrix);
            float[] coords = {(float) x, (float) y};
            matrix.mapPoints(coords);
            int currentX = (int) coords[0];
            int currentY = (int) coords[1];
            int deltaX = currentX - viewRect.centerX();
            int deltaY = currentY - viewRect.centerY();
            double angle = Math.toRadians((double) mapView.compass.getRotation());
            if (angle == 0.0D) {
                mapView.mapCenterWP = new Coordinate(mapView.mapCenterWP.x + (double) deltaX, mapView.mapCenterWP.y + (double) deltaY);
            } else {
                // Rotate the screen offset by the compass heading before moving the center
                double adjustedX = (double) deltaX * Math.cos(angle) - (double) deltaY * Math.sin(angle);
                // For a rotation of 90, the offset (20,-20) becomes x = 20·0 − (−20)·1 = 20 and y
                // = 20·1 + (−20)·0 = 20.
                double adjustedY = (double) deltaX * Math.sin(angle) + (double) deltaY * Math.cos(angle);
                mapView.mapCenterWP = new Coordinate(mapView.mapCenterWP.x + adjustedX, mapView.mapCenterWP.y + adjustedY);
            }

            mapView = (MapView) holder.f;
            // The lat/lon centre is derived back from the moved world point at the current zoom.
            mapView.mapCenterLatLon = mapView.projection.toLatLon(mapView.mapCenterWP, mapView.zoom);
        }

        mapView = (MapView) holder.f;
        int zoom;
        // Over-zoom is handled before any range check. From a gesture it resets the factor to 1
        // and clears the flag, and from the menu it keeps factor 2. Both paths tell the scale
        // listeners 19.
        if (mapView.overZoomed) {
            if (!fromMenu) {
                mapView.currentTransform = mapView.zoomController.applyZoomFactor(1.0F);
                mapView = (MapView) holder.f;
                mapView.overZoomed = false;
            } else {
                mapView.currentTransform = mapView.zoomController.applyZoomFactor(2.0F);
            }

            mapView = (MapView) holder.f;
            mapView.invalidate();
            for (ValueChangeListener listener : ((MapView) holder.f).scaleListeners) {
                ((ViewValueCallback) listener).onValueChanged(19);
            }
        } else {
            zoom = mapView.zoomController.computeZoomLevel();
            // The level must lie within the selected layer's minZoom to maxZoom range inclusive,
            // and computeZoomLevel is called once for each bound.
            if (zoom >= LayerManager.getCurrent().selectedLayer.minZoom && ((MapView) holder.f).zoomController.computeZoomLevel() <= LayerManager.getCurrent().selectedLayer.maxZoom) {
                if (mode == 2) {
                    mapView = (MapView) holder.f;
                    MapZoomController zoomController = mapView.zoomController;
                    com.bumptech.glide.ZoomTransform currentTransform = zoomController.currentTransform;
                    MapView controllerView = zoomController.mapView;
                    // When this condition fails, the view's current zoom is applied unchanged.
                    if (currentTransform != null && (Float) currentTransform.f != null) {
                        float scale = zoomController.scale;
                        float densityScale = zoomController.densityScale;
                        float unitScale = zoomController.unitScale;
                        // For example, scale 8 with densityScale, unitScale and zoomFactor all 1
                        // gives ratio 8, levels 3 and baseScale 8/8 × 1 = 1, so the zoom rises
                        // three levels. The int cast truncates toward zero, so a ratio of 0.75
                        // gives 0 levels.
                        float ratio = scale / (densityScale * unitScale * zoomController.zoomFactor);
                        int levels = (int) (Math.log(ratio) / Math.log(2.0D));
                        zoomController.baseScale = ratio / (float) Math.pow(2.0D, levels) * unitScale * zoomController.densityScale * zoomController.zoomFactor;
                        zoom = controllerView.getZoom() + levels;
                    } else {
                        zoom = controllerView.getZoom();
                    }
                    mapView.setZoomLevel(zoom);
                } else {
                    zoom = ((MapView) holder.f).zoomController.computeZoomLevel();
                    // A result of -1 from computeZoomLevel leaves the zoom as it is.
                    if (zoom != -1) {
                        ((MapView) holder.f).setZoomLevel(zoom);
                    }
                }
            } else if (LayerManager.getCurrent().selectedLayer.name.equals("topowebsverige")) {
                AlertDialogBuilder builder = new AlertDialogBuilder(((MapView) holder.f).mapActivity);
                builder.setMessage(R.string.swedishZoomWarning);
                builder.setPositiveButton(R.string.ok);
                builder.create();
            } else {
                zoom = ((MapView) holder.f).zoomController.computeZoomLevel();
                // Out of range at level 20 enters over-zoom with factor 2 and tells scale
                // listeners 19. Any other out-of-range level re-applies the view's current zoom.
                if (zoom == 20) {
                    mapView = (MapView) holder.f;
                    mapView.currentTransform = mapView.zoomController.applyZoomFactor(2.0F);
                    mapView = (MapView) holder.f;
                    mapView.overZoomed = true;
                    for (ValueChangeListener listener : mapView.scaleListeners) {
                        ((ViewValueCallback) listener).onValueChanged(19);
                    }
                } else {
                    mapView = (MapView) holder.f;
                    mapView.setZoomLevel(mapView.getZoom());
                }
            }
        }

    }
}
