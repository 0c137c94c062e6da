/*
 * Builds the 256-pixel bitmap shown for one grid cell by combining the selected layer's tile with
 * one tile per active overlay layer. The constructor resolves the base tile from a feature hit
 * test, the bitmap cache, a 512-pixel parent tile or a direct load, and records overlay tiles in
 * tilesByKey. Each load completion goes through onTileLoaded, which redraws. drawTiles renders
 * into a fresh bitmap and publishes it as currentBitmap only if no newer draw has started, judged
 * by the loadCount generation counter.
 */
package app.tiles;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import app.map.LayerManager;
import app.map.MapLayer;
import no.soldetec.ApplicationController;
import no.soldetec.ui.views.map.MapView;
import app.map.overlay.TileOverlay;
import projection.Projection;

public final class TileLayer {

  public final MapView mapView;
  public final TileOverlay listener;
  /**
   * Overlay tiles, one per layer, keyed by that layer's key; the base layer's own tile is not kept
   * here.
   */
  public final HashMap tilesByKey = new HashMap();
  public Bitmap currentBitmap;
  public Tile currentTile;
  public final Point origin;
  /**
   * Generation counter: each redraw takes ++loadCount, and drawTiles abandons its result once a
   * newer generation exists.
   */
  public int loadCount = 0;
  /**
   * Set only when the base layer uses 512-pixel tiles and the cell was not cached; it then
   * supplies the base image instead of currentTile.
   */
  public Tile parentTile;
  public int completedCount = 0;
  /**
   * Source and destination rectangle for drawing; covers exactly the 256-pixel output bitmap.
   */
  public final Rect tileBounds = new Rect(0, 0, 256, 256);
  public final Paint strokePaint = new Paint();
  public final Paint fillPaint = new Paint();

  public TileLayer(MapView mapView, TileOverlay listener, String quadKey, Point origin, int localTileLevel) {
    new Rect(0, 0, 255, 255);
    MapLayer quad = LayerManager.getCurrent().selectedLayer;
    this.currentTile = new Tile(quad);
    this.listener = listener;
    this.mapView = mapView;
    this.origin = origin;
    this.currentTile.key = quadKey;
    this.currentTile.gridOrigin = origin;
    this.currentTile.geoOrigin = mapView.getProjection().getGeoPointOfOrigin(origin);
    this.currentTile.zoom = mapView.getZoom();
    // Cells that fail the feature hit test get state 6 and loadState 2, which makes drawTiles
    // return without drawing; no overlay tiles are set up for them.
    if (!ApplicationController.instance.getServiceRegistry().syncState.hitTestFeature(currentTile.spec, mapView.getProjection(), currentTile)) {
      currentTile.state = 6;
      currentTile.loadState = 2;
      currentTile.bitmap = null;
    } else {
      // The cache key is the layer key followed by the quad key.
      currentBitmap = ApplicationController.instance.getServiceRegistry().bitmapCache.get(currentTile.spec.key + currentTile.key);
      if (currentBitmap != null) {
        // Bitmap from cache
        currentTile.bitmap = currentBitmap;
        currentTile.state = 5;
      } else if (currentTile.spec.tileMultiplier > 1) {
        // Not cached: the layer uses larger tiles, so set up the parent tile that covers this one
        parentTile = new Tile(currentTile.spec);
        // Keeps key length minus tileMultiplier plus one characters. Example: key "03121" with
        // multiplier 2 keeps "0312", the quad one level up that contains the cell.
        parentTile.key = currentTile.key.substring(0, currentTile.key.length() - currentTile.spec.tileMultiplier + 1);
        // Appending "0" yields the key of the parent's first child, whose origin is the parent's
        // top-left corner.
        parentTile.gridOrigin = Projection.fromKey(parentTile.key + "0");
        parentTile.geoOrigin = mapView.getProjection().getGeoPointOfOrigin(parentTile.gridOrigin);
        parentTile.size = 512;
        parentTile.state = 4;
        parentTile.zoom = mapView.getZoom() - 1;
        // The last key digit names which quadrant of the parent this cell is.
        if (currentTile.key.endsWith("0")) {
          parentTile.hasChild0 = true;
        } else if (currentTile.key.endsWith("1")) {
          parentTile.hasChild1 = true;
        } else if (currentTile.key.endsWith("2")) {
          parentTile.hasChild2 = true;
        } else if (currentTile.key.endsWith("3")) {
          parentTile.hasChild3 = true;
        }
      } else {
        currentTile.state = 4;
        if ( localTileLevel > 0 && localTileLevel > 0) {
          // When localTileLevel is positive the tile is loaded synchronously and drawn at once;
          // otherwise the base tile stays at state 4 until onTileLoaded.
          currentTile.bitmap = TileLoader.loadTile(quad, currentTile.key, 1);
          currentBitmap = currentTile.bitmap;
          drawTiles(++loadCount);
        }
      }
      // Extra tiles
      for ( MapLayer spec : LayerManager.getCurrent().activeLayers) {
        // Only the first tile per layer key is kept.
        if (tilesByKey.containsKey(spec.key)) continue;
        // Layers outside their minZoom..cacheMaxZoom range at the current zoom get no tile and are
        // skipped when drawing.
        if (mapView.getZoom() < spec.minZoom || mapView.getZoom() > spec.cacheMaxZoom) continue;
        Tile tile = new Tile(spec);
        tile.state = 4;
        if (spec.tileMultiplier > 1) {
          // Same truncation as for parentTile, but using this overlay layer's own multiplier.
          tile.key = currentTile.key.substring(0, currentTile.key.length() - spec.tileMultiplier + 1);
          tile.gridOrigin = Projection.fromKey(tile.key + "0");
          tile.geoOrigin = mapView.getProjection().getGeoPointOfOrigin(tile.gridOrigin);
          tile.size = 512;
          if (currentTile.key.endsWith("0")) {
            tile.hasChild0 = true;
          } else if (currentTile.key.endsWith("1")) {
            tile.hasChild1 = true;
          } else if (currentTile.key.endsWith("2")) {
            tile.hasChild2 = true;
          } else if (currentTile.key.endsWith("3")) {
            tile.hasChild3 = true;
          }
        } else {
          tile.key = currentTile.key;
          tile.gridOrigin = this.origin;
          tile.geoOrigin = currentTile.geoOrigin;
        }
        tile.zoom = mapView.getZoom();
        tilesByKey.put(spec.key, tile);
      }
    }
    strokePaint.setStrokeWidth(1);
    strokePaint.setStyle(Paint.Style.STROKE);
    fillPaint.setColor(Color.LTGRAY);
  }

  public synchronized void drawTiles(int localLoadCount) {
    Bitmap bitmap = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
    Canvas c = new Canvas(bitmap);
    boolean layerError = false;
    boolean layerLoading = false;
    MapLayer quad;
    // Checked before any drawing, so cells that failed the hit test never publish a bitmap.
    if (currentTile.loadState == 2) return;
    // A newer draw has already started; dropping this one keeps an older frame from overwriting
    // it.
    if (localLoadCount < loadCount) return;
    if (currentTile.state == 6) {
      layerError = true;
    }
    fillPaint.setAlpha(255);
    if (parentTile != null) {
      if (parentTile.bitmap != null) {
        // tileBounds is used as the source too, so only the top-left 256-pixel region of the
        // parent bitmap is copied, unscaled.
        c.drawBitmap(parentTile.bitmap, tileBounds, tileBounds, fillPaint);
      }
    } else if (currentTile.bitmap != null) {
      // A null source rectangle draws the whole base bitmap scaled into 256 pixels.
      c.drawBitmap(currentTile.bitmap, null, tileBounds, fillPaint);
    }
    // Extra tiles
    for ( MapLayer spec : (Set<MapLayer>) LayerManager.getCurrent().activeLayers) {
      Tile tile = (Tile) tilesByKey.get(spec.key);
      if (tile != null) {
        // 512-pixel overlay tiles are skipped here, so they add nothing to the composite.
        if (tile.size == 512) {
          continue;
        }
        if (tile.state == 5 && tile.bitmap != null) {
          // For example, opacity 50 with overlayOpacity 100 gives alpha 50.
          int alpha = (int) (tile.spec.opacity * ((double) mapView.overlayOpacity / 100.0D));
          fillPaint.setAlpha(alpha);
          // Re-checked for each layer so that a superseded draw stops early.
          if (localLoadCount != loadCount) return;
          c.drawBitmap(tile.bitmap, this.tileBounds, this.tileBounds, fillPaint);
        } else if (tile.state == 6) {
          // A failed tile still counts as loading only while loadState is 12 and attempts is below
          // the layer's minZoom; otherwise it is an error.
          if (tile.loadState != 12 || tile.attempts >= tile.spec.minZoom) {
            layerError = true;
          } else {
            layerLoading = true;
          }
        } else {
          layerLoading = true;
        }
      }
    }
    // Error takes precedence over loading. An error draws a red outline, plus the selection key
    // text when the base layer is loaded and wmsEnabled; pending tiles get a yellow outline
    // instead.
    if (layerError) {
      strokePaint.setColor(Color.RED);
      strokePaint.setTextAlign(Paint.Align.CENTER);
      strokePaint.setStyle(Paint.Style.STROKE);
      c.drawRect(tileBounds, strokePaint);
      if ((quad = currentTile.spec).loaded && quad.wmsEnabled) {
        c.drawText(LayerManager.getCurrent().selectionKey, 125f, 125f, strokePaint);
      }
    } else if (layerLoading) {
      strokePaint.setColor(Color.YELLOW);
      strokePaint.setStyle(Paint.Style.STROKE);
      c.drawRect(tileBounds, strokePaint);
    }
    // Final generation check right before publishing.
    if (localLoadCount < loadCount) return;
    currentBitmap = bitmap;
  }

  public void clearTiles() {
    // Every overlay tile's dirty flag is cleared, but load flags are reset only for 512-pixel
    // tiles, keyed by layer, tile key and this cell's key.
    for (Iterator<HashMap.Entry<String, Tile>> iter = tilesByKey.entrySet().iterator(); iter.hasNext(); ) {
      Tile tile = (Tile) ((HashMap.Entry) iter.next()).getValue();
      tile.dirty = false;
      if (tile.size != 512) {
        continue;
      }
      TileLoader.getInstance().resetLoadFlag(tile.spec.key, tile.key, currentTile.key);
    }
    // With a parent tile, its load flag is reset instead of clearing the base tile's dirty flag.
    if (parentTile != null) {
      TileLoader.getInstance().resetLoadFlag(parentTile.spec.key, parentTile.key, currentTile.key);
    } else {
      currentTile.dirty = false;
    }
  }

  public void onTileLoaded(MapLayer quad, Tile tile) {
    // Layers with credentials are stored as overlay tiles. Otherwise the tile replaces parentTile
    // only when one exists, and is not kept in any other case.
    if (quad.hasCredentials) {
      tilesByKey.put(quad.key, tile);
    } else if (parentTile != null) {
      parentTile = tile;
    }
    // Every completion is counted and triggers a redraw with a new generation.
    completedCount++;
    drawTiles(++loadCount);
  }
}
