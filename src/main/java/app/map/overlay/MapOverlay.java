/*
 * Draws small boxes over the map that mark where offline tiles exist at finer zooms beneath each
 * visible quadkey tile. draw keeps the tiles map in step with the view through updateTiles.
 * updateTiles creates a QuadKeyTile for each new quadkey, and that tile queues its own child
 * loading on executor. Removed tiles are cleared. draw then paints each tile's items for
 * currentZoom, stepping currentZoom toward maxZoom every five seconds. onAttach and setVisible
 * post an OverlayRepaintTask on handler, and dispose stops that work and unregisters the compass
 * listener.
 */
package app.map.overlay;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Vector;
import java.util.concurrent.ExecutorService;

import app.category.OverlayRepaintTask;
import app.geometry.Coordinate;
import app.map.MapLayer;
import app.map.LayerManager;
import projection.Projection;
import app.storage2.TileDao;

import map.orientation.CompassController;

import no.soldetec.ApplicationController;
import no.soldetec.ui.activities.MapActivity;
import no.soldetec.ui.views.map.MapView;

/**
 * Main map overlay where the quadkeys of the additional data are stored in a hashtable and the QuadKeyTiles are created
 * and destroyed dynamically according to visible part of the map.
 *
 */
public final class MapOverlay implements Overlay {
  /**
   * Quadkey tiles of the visible area, keyed by quadkey.
   */
  public LinkedHashMap tiles;
  public MapLayer layer;
  public Projection projection;
  /** Executes background tasks. */
  public ExecutorService executor;
  /** MapActivity that owns this map overlay. */
  public MapActivity activity;
  /**
   * The finer zoom whose boxes are drawn. It is reset to the view zoom plus one on a zoom change,
   * then stepped up every five seconds and wrapped back once it reaches maxZoom. For example, with
   * view zoom 10 and maxZoom 13, it shows 11, 12 and 13, then 11 again.
   */
  public int currentZoom;
  /** Last time the currentZoom was updated. */
  public long lastZoomChange;
  /** Max zoom for visible data. */
  public int maxZoom;
  /** Compass controller */
  public CompassController overlayManager;
  /**
   * Set by MapEventListener when the rotation mode changes, and cleared after the next draw
   * rebuilds the tiles.
   */
  public boolean needsRefresh;
  public TextView zoomLabel;
  public String zoomLabelPrefix;
  public boolean visible;
  public Handler handler;
  /**
   * Set by onAttach, so the first draw after attaching does a full rebuild of the tile set.
   */
  public boolean forceRefresh;
  /** Paint for drawing the tiles. */
  public Paint tilePaint;
  /** Listener registered with the compass controller for rotation mode changes. */
  public MapEventListener listener;
  /** TileDao for the offline tiles. */
  public TileDao tileDatabase;
  /** Milliseconds to wait for zoom level switch. */
  private static final long ZOOM_LEVEL_VISIBLE_TIME = 5 * 1000;
  /** Flag that will be enabled when the overlay is
   * destroyed. This flag prevents the painting of the
   * overlay.
   */
  public boolean destroyed;
  /**
   * Transform that last caused a tile update. A later transform whose f differs from this one
   * causes another update.
   */
  public com.bumptech.glide.ZoomTransform lastTransform;

  @Override
  public final synchronized void dispose() {
    // Pending repaint callbacks are removed before destroyed is set, and the rotation listener is
    // unregistered. draw returns early from now on, until onAttach clears the flag.
    handler.removeCallbacksAndMessages(null);
    destroyed = true;
    overlayManager.modeListeners.remove(listener);
    // Remove reference.
    activity = null;
  }

  /**
   * Caps maxZoom at five levels above the view zoom. For example, a layer cacheMaxZoom of 18 with
   * view zoom 10 gives 15. A zoom or forced refresh rebuilds every tile. Otherwise only the
   * quadkeys that came into view are added, and those that left are removed.
   */
  public final void updateTiles(MapView mapView, boolean zoomed) {
    maxZoom = LayerManager.getCurrent().selectedLayer.cacheMaxZoom;
    if ((mapView.getZoom()) + 5 < maxZoom) {
      maxZoom = mapView.getZoom() + 5;
    }
    LinkedHashMap newTiles = null;
    if (forceRefresh || zoomed) {
      // Get screen quadkeys
      for (QuadKeyTile tile : (Collection<QuadKeyTile>) tiles.values()) {
        // Children are cleared before the map is emptied, so no draw items stay in memory.
        tile.clearChildren();
      }
      tiles.clear();
      newTiles = mapView.getScreenQuadKeys();
      forceRefresh = false;
    } else {
      // Get difference between new and existing tiles
      newTiles = mapView.getNewQuadKeys();
      // Remove old tiles
      LinkedHashMap removedTiles = mapView.getRemovedQuadKeys();
      Collection<String> quadKeys = removedTiles.values();
      // The values of the removed map are quadkeys, which are the keys of tiles.
      for (String key : quadKeys) {
        QuadKeyTile tile = (QuadKeyTile) tiles.remove(key);
        if (tile != null) {
          tile.clearChildren();
        }
      }
    }
    if (newTiles.size() > 0) {
      new File(LayerManager.getCurrent().selectedLayer.cacheDirectory);
      Collection<Point> set = newTiles.keySet();
      for (Point point : set) {
        String key = (String) newTiles.get(point);
        // The constructor queues a TileChildrenTask on executor. The tile draws nothing until that
        // task sets its childTiles.
        QuadKeyTile overlayTile = new QuadKeyTile(this, key);
        tiles.put(key, overlayTile);
      }
    }
  }

  public final void setVisible(boolean visible) {
    this.visible = visible;
    if (visible) {
      // Showing the overlay schedules a repaint task after 500 ms. Hiding it removes every pending
      // callback and message on handler.
      handler.postDelayed(new OverlayRepaintTask(this), 500);
    } else {
      handler.removeCallbacksAndMessages(null);
    }
    if (activity != null && activity.mapView != null) {
      activity.mapView.postInvalidate();
    }
  }

  @Override
  public final synchronized void draw(Canvas canvas, Rect bounds,
                                      MapView mapView, boolean shift, boolean zoomed,
                                      boolean moved, int offx, int offy, com.bumptech.glide.ZoomTransform transform2, long when, double elapsed) {
    // Nothing is drawn without a layer, after dispose, or while the overlay is hidden.
    if (layer == null || destroyed || !visible) {
      return;
    }

    if (projection == null) {
       projection = ApplicationController.instance.getServiceRegistry().projection;
    }

    if (zoomed || forceRefresh) {
      currentZoom = mapView.getZoom() + 1;
      zoomLabel.setText(zoomLabelPrefix + currentZoom);
    }
    try {
      // Tiles are rebuilt after a shift, refresh or zoom. The other branch reruns updateTiles when
      // a transform is given, its e is false and its f differs from the one last recorded.
      if (shift || needsRefresh || zoomed || forceRefresh) {
        // Update needed
        updateTiles(mapView, zoomed);
        needsRefresh = false;
      } else if ((transform2 != null)
          && !transform2.e && (lastTransform == null
          || (Float) lastTransform.f != (Float) transform2.f)) {
        lastTransform = transform2;
        updateTiles(mapView, zoomed);
        needsRefresh = false;
      }
      try {
        // Update view
        canvas.save();
        if (transform2 != null) {
          canvas.translate(((Point) transform2.g).x,
              ((Point) transform2.g).y);
          canvas.scale((Float) transform2.f,
              (Float) transform2.f, 0, 0);
        }
        // When the map is not north-up, the overlay is rotated about the centre of bounds by the
        // negative compass rotation.
        if (!overlayManager.isNorthUp()) {
          canvas.rotate(-overlayManager.getRotation(),
              bounds.centerX(), bounds.centerY());
        }
        for (QuadKeyTile tile : (Collection<QuadKeyTile>) tiles.values()) {
          // On a tile's first draw, its geographic position is computed from its quadkey and
          // mapped to a screen origin. Later draws only move that origin by the pan offset.
          if (tile.bounds == null) {
            tile.bounds = projection
                .pointToGeoPoint(projection
                    .quadKeyToPoint(tile.quadKey));
            mapView.worldToScreen(mapView.getVisibleRect(),
                tile.bounds, null, tile.origin);
          } else {
            // Fast shift
            tile.origin.offset(-offx, -offy);
          }
          // childTiles stays null until the background task finishes, and it is set to null again
          // by clearChildren.
          if (tile.childTiles != null) {
            ArrayList<TileDrawItem> drawItems = tile.childTiles
                .get(currentZoom);
            if (drawItems != null) {
              canvas.save();
              canvas.translate(tile.origin.x, tile.origin.y);
              for (TileDrawItem item : drawItems) {
                // Avoid race condition
                if (item.paint != null) {
                  canvas.drawRect(item.bounds, item.paint);
                }
              }
              canvas.restore();
            }
          }
        }
        // Every five seconds the next finer zoom level is shown, and the label is updated to
        // match.
        if (System.currentTimeMillis() - lastZoomChange > ZOOM_LEVEL_VISIBLE_TIME) {
          lastZoomChange = System.currentTimeMillis();
          if (currentZoom < maxZoom) {
            currentZoom++;
          } else {
            currentZoom = mapView.getZoom() + 1;
          }
          zoomLabel.setText(zoomLabelPrefix + currentZoom);
        }
      } finally {
        canvas.restore();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public final void findHits(Coordinate position, Point touchPixels,
                       Vector hits, int radius) {}

  @Override
  public final void onAttach(Activity act) {
    // Clearing destroyed lets a disposed overlay be attached again. forceRefresh makes the next
    // draw rebuild every tile.
    destroyed = false;
    this.activity = (MapActivity) act;
    if (visible) {
      handler.postDelayed(new OverlayRepaintTask(this), 500);
    }
    overlayManager.addModeListener(listener);
    forceRefresh = true;
  }
}
