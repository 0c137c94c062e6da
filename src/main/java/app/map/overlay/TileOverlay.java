/*
 * Renders map tiles as bitmaps and keeps them in step with the view and the layer list. tilesByKey
 * maps each on-screen quad key to a TileLayer. draw rebuilds that map through updateQuadKeys when
 * the view reports added or removed keys, and then paints each layer's current bitmap. Tile loads
 * go to TileLoader and come back through onTileFinished, which retries, caches, hands the result
 * to the matching TileLayer and schedules a repaint. Layer added, removed and changed events
 * rebuild each TileLayer's per-layer tiles. onAttach must run before draw: it registers for layer
 * events and forces a full refresh, and dispose undoes this.
 */
package app.map.overlay;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Vector;

import app.category.OverlayRepaintTask;
import app.category.UiTaskRunnable;
import app.map.LayerListener;
import app.map.LayerManager;
import app.map.MapLayer;
import app.map.layers.MapLayerHelper;
import app.tiles.Tile;
import app.tiles.TileCallback;
import app.tiles.TileLayer;
import app.tiles.TileLoader;
import app.tiles.TileRequest;
import app.geometry.Coordinate;
import map.orientation.CompassController;
import no.soldetec.ApplicationController;
import no.soldetec.ui.activities.MapActivity;
import no.soldetec.ui.views.map.MapView;
import projection.Projection;

public final class TileOverlay implements Overlay, TileCallback, LayerListener {
    public String tileLabel;
    public Paint bitmapPaint;
    public Paint borderPaint;
    public MapLayer currentLayer;
    /**
     * Posted with a 200 ms delay by onTileFinished for layers with credentials; draw and dispose
     * cancel it.
     */
    public OverlayRepaintTask retryTask;
    public Handler handler;
    public LinkedHashMap float_tilesByKey; // Quad_key
    /**
     * Quad key to TileLayer for every tile currently on screen; onTileFinished finds layers here
     * by tile key, with a suffix from "0" to "3" for tiles that are not 256 px.
     */
    public LinkedHashMap tilesByKey;
    public CompassController tileSource;

    public MapActivity activity;
    public Projection projection;
    public boolean disposed;
    /**
     * When true, the next draw replaces all TileLayers with ones for every screen quad key instead
     * of applying only the added and removed keys.
     */
    public boolean needsRefresh;

    @Override
    public final synchronized void dispose() {
        // Set first so that a draw arriving afterwards returns immediately.
        disposed = true;
        tilesByKey.clear();
        LayerManager.getCurrent().listeners.remove(this);
        // null removes every pending callback and message, including a delayed retryTask.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public final void findHits(Coordinate pixel, Point point, Vector hits, int robustness) {
        Rect visibleRect = activity.mapView.getVisibleRect();
        Projection projection = this.projection;
        MapView mapView = activity.mapView;
        int x = point.x;
        int y = point.y;
        int width = visibleRect.width();
        int height = visibleRect.height();
        projection.getClass();
        // Screen point to world coordinates to tile coordinates, then to the quad key at level
        // robustness, which is how tilesByKey is keyed.
        Point tilePoint = Projection.worldToTile(mapView.screenToWorld(x, y, width, height, null));
        String quadKey = ApplicationController.instance.getServiceRegistry().projection.getQuadKey(tilePoint, robustness);

        TileLayer tileLayer = (TileLayer) tilesByKey.get(quadKey);
        if (tileLayer == null) {
            return;
        }

        // Hit position relative to the tile's top-left corner (geoOrigin).
        int pixelX = (int) Math.round(pixel.x - (tileLayer.currentTile.geoOrigin).x);
        int pixelY = (int) Math.round(pixel.y - (tileLayer.currentTile.geoOrigin).y);
        // Each per-layer tile with a source and a bitmap is tested on its own, so one point can
        // yield one hit per layer.
        for (Object tile1 : (tileLayer.tilesByKey).values()) {
            Tile tile = (Tile) tile1;
            if ((tile.spec).sourceInfo != null && tile.bitmap != null) {
                // Look for any non-transparent pixel within 10 px of the hit
                int left = Math.max(pixelX - 10, 0);
                int top = Math.max(pixelY - 10, 0);
                int right = Math.min(pixelX + 10, 256);
                int bottom = Math.min(pixelY + 10, 256);
                // A hit outside this tile leaves an empty window, which getPixels refuses.
                if (right <= left || bottom <= top) {
                    continue;
                }
                int[] array = new int[441];
                (tile.bitmap).getPixels(array, 0, right - left, left, top, right - left, bottom - top);
                for (int index = 0; index < 441; index++) {
                    // The first non-transparent pixel adds one FeatureHit, and break leaves only
                    // the pixel loop, so scanning continues with the next tile.
                    if (array[index] != 0) {
                        Point hitPoint = new Point(pixelX, pixelY);
                        FeatureHit feature = new FeatureHit();
                        feature.layer = (tile.spec);
                        feature.tile = tile;
                        feature.point = hitPoint;
                        hits.add(feature);
                        break;
                    }
                }
            }
        }
    }

    @Override
    public final void onLayersChanged() {
        // Every on-screen TileLayer gets a fresh current tile for the selected layer. The new tile
        // reuses the old tile's key, origins and zoom, so it sits in the same grid cell.
        for (Object object : this.tilesByKey.values()) {
            TileLayer tileLayer = (TileLayer) object;
            MapLayer selectedLayer = LayerManager.getCurrent().selectedLayer;
            MapLayerHelper layerHelper = ApplicationController.instance.getServiceRegistry().syncState;
            Tile previousTile = tileLayer.currentTile;
            Tile tile = new Tile(selectedLayer);
            tileLayer.currentTile = tile;
            tile.key = previousTile.key;
            tile.gridOrigin = previousTile.gridOrigin;
            tile.geoOrigin = previousTile.geoOrigin;
            tile.zoom = previousTile.zoom;
            MapView mapView = tileLayer.mapView;
            // When hitTestFeature rejects the tile, the tile is marked state 6 and loadState 2
            // with no bitmap, and no request is made.
            if (!layerHelper.hitTestFeature(selectedLayer, mapView.getProjection(), tileLayer.currentTile)) {
                Tile current = tileLayer.currentTile;
                current.state = 6;
                current.loadState = 2;
                current.bitmap = null;
            } else {
                // The cache key is the layer key followed by the tile key, the same form
                // onTileFinished uses when it stores bitmaps.
                Bitmap bitmap = ApplicationController.instance.getServiceRegistry().tileCache.get(selectedLayer.key + tileLayer.currentTile.key);
                if (bitmap != null) {
                    Tile current = tileLayer.currentTile;
                    current.bitmap = bitmap;
                    current.state = 5;
                } else {
                    Tile current = tileLayer.currentTile;
                    current.bitmap = null;
                    // On a cache miss the tile is set to state 4 and a load is requested; the
                    // bitmap arrives later through onTileFinished.
                    current.state = 4;
                    TileRequest request = new TileRequest(tileLayer.currentTile, mapView.getZoom(), selectedLayer, tileLayer.listener, false, true);
                    TileLoader.getInstance().addRequest(request);
                }
            }
            // Incrementing loadCount before drawTiles gives each redraw a new count.
            tileLayer.drawTiles(++tileLayer.loadCount);
        }
    }

    @Override
    public final synchronized void draw(Canvas canvas, Rect bounds, MapView mapView, boolean simplified, boolean zooming, boolean panning, int pointerOffsetX, int pointerOffsetY, final com.bumptech.glide.ZoomTransform zoomInfo, long time, double scale) {
        // Any repaint still pending from onTileFinished is dropped, because this draw already
        // paints the current state.
        handler.removeCallbacksAndMessages(null);

        // Nothing is drawn after dispose or without a layer, nor for a transparent layer while the
        // controller is disabled.
        if (disposed || this.currentLayer == null || (this.currentLayer).transparent && !ApplicationController.instance.enabled) {
            return;
        }

        if (this.projection == null) {
            this.projection = ApplicationController.instance.getServiceRegistry().projection;
        }

        try {
            // Tiles are drawn only while maxZoom <= zoom <= cacheMaxZoom. Outside that range, a
            // layer using the default style shows a short toast of tileLabel plus the layer name,
            // but only during a zoom.
            if (mapView.getZoom() < (this.currentLayer).maxZoom || mapView.getZoom() > (this.currentLayer).cacheMaxZoom) {
                if (zooming && (this.currentLayer).usesDefaultStyle) {
                    Toast toast = Toast.makeText(this.activity, this.tileLabel + (this.currentLayer).name, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.TOP, 0, 0);
                    toast.show();
                }
                return;
            }

            // The zoom difference passed on is positive when zooming in and negative when zooming
            // out; updateQuadKeys keeps old tiles only when it is negative.
            if (this.needsRefresh || mapView.getNewQuadKeys().size() > 0 || mapView.getRemovedQuadKeys().size() > 0) {
                this.updateQuadKeys(mapView, zooming, mapView.getZoom() - mapView.getPreviousZoom());
            }

            try {
                canvas.save();
                if (zoomInfo != null) {
                    // translate and then scale pre-concatenate, so each tile point is scaled first
                    // and then shifted; with f = 2 and g = (10, 0), x = 100 lands at 210.
                    canvas.translate(((Point) zoomInfo.g).x, ((Point) zoomInfo.g).y);
                    canvas.scale(((Float) zoomInfo.f).floatValue(), ((Float) zoomInfo.f).floatValue(), 0.0F, 0.0F);
                }

                if (!this.tileSource.isNorthUp()) {
                    // When not north-up, the canvas is rotated about the center of bounds by the
                    // negative compass rotation.
                    canvas.rotate(-this.tileSource.getRotation(), (float) bounds.centerX(), (float) bounds.centerY());
                }

                for (Object object : this.tilesByKey.values()) {
                    TileLayer tileLayer = (TileLayer) object;
                    // Positions are recomputed from geoOrigin on every frame, so tiles follow
                    // panning without rebuilding tilesByKey.
                    mapView.worldToScreen(bounds, (tileLayer.currentTile).geoOrigin, null, (tileLayer.currentTile).position);
                    (tileLayer.currentTile).setPosition((tileLayer.currentTile).position);
                    if (tileLayer.currentBitmap != null) {
                        (tileLayer.currentTile.spec).getClass();
                        canvas.drawBitmap(tileLayer.currentBitmap, tileLayer.currentTile.position.x, tileLayer.currentTile.position.y, this.bitmapPaint);
                    }
                }
            } finally {
                canvas.restore();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    @Override
    public final void onAttach(Activity activity) {
        // The cast requires a MapActivity; findHits and onTileFinished later reach the map view
        // through it.
        this.activity = (MapActivity) activity;
        SharedPreferences localSharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        boolean storeOnPhone = localSharedPreferences.getBoolean("storeOnPhone", true);
        boolean onlyWiFi = localSharedPreferences.getBoolean("onlyWiFi", false);

        // Clearing disposed and setting needsRefresh lets a reattached overlay rebuild every tile
        // on its next draw.
        this.disposed = false;
        this.needsRefresh = true;
        LayerManager.getCurrent().listeners.add(this);
    }

    @Override
    public final void onLayerRemoved(MapLayer layer) {
        // The removed layer's tile is dropped from every TileLayer before each one is redrawn.
        for (Object object : this.tilesByKey.values()) {
            TileLayer layer1 = (TileLayer) object;
            String who = layer.key;
            layer1.tilesByKey.remove(who);
            layer1.drawTiles(++layer1.loadCount);
        }

        // invalidateTiles redraws every layer again, and postInvalidate asks the view for a new
        // frame from any thread.
        invalidateTiles();
        if (activity != null) {
            activity.mapView.postInvalidate();
        }

    }

    public final void updateQuadKeys(MapView mapView, boolean zooming, int zoomDifference) {
        LinkedHashMap<Point, String> removedKeys = mapView.getRemovedQuadKeys();
        LinkedHashMap<Point, String> newKeys = mapView.getNewQuadKeys();
        LinkedHashMap<String, TileLayer> tilesByKey = this.tilesByKey;
        LinkedHashMap<String, Tile> pendingTiles = this.float_tilesByKey;

        // During a zoom every TileLayer is cleared and rebuilt from the new keys. When zooming
        // out, the old current tiles are kept in pendingTiles under their tile keys.
        if (zooming) {
            pendingTiles.clear();

            boolean keepTiles = zoomDifference < 0;

            for (String tileKey : tilesByKey.keySet()) {
                TileLayer tileLayer = tilesByKey.get(tileKey);

                if (tileLayer != null) {
                    tileLayer.clearTiles();

                    if (keepTiles) {
                        pendingTiles.put(tileLayer.currentTile.key, tileLayer.currentTile);
                    }
                }
            }
            tilesByKey.clear();

        } else {
            // Without a zoom only the removed keys are dropped, and a key with no TileLayer is
            // logged as an error.
            for (String tileKey : removedKeys.values()) {
                TileLayer tileLayer = tilesByKey.remove(tileKey);

                if (tileLayer != null) {
                    tileLayer.clearTiles();
                } else {
                    Log.e("MapOverlay", "Unexpected - Could not remove tile " + tileKey);
                }
            }
        }

        // A pending refresh discards the incremental result and loads every quad key on screen;
        // the flag is then cleared so this happens once.
        if (this.needsRefresh) {
            tilesByKey.clear();
            newKeys = mapView.getScreenQuadKeys();
            this.needsRefresh = false;
        }

        if (newKeys.size() > 0) {
            ArrayList<TileLayer> newLayerTiles = new ArrayList<TileLayer>();

            for (Point tileCoord : newKeys.keySet()) {
                String tileKey = newKeys.get(tileCoord);

                mapView.getProjection().getClass();
                Point screenOffset = new Point();
                mapView.worldToScreen(mapView.getVisibleRect(), new Coordinate(tileCoord.x * 256 + 128, tileCoord.y * 256 + 128), mapView.currentTransform, screenOffset);

                // The zoom difference is passed only while zooming; otherwise it is 0.
                TileLayer tileLayer = new TileLayer(mapView, TileOverlay.this, tileKey, tileCoord, zooming ? zoomDifference : 0);

                newLayerTiles.add(tileLayer);
                // Every new layer is registered before any request is issued, so onTileFinished
                // can find each one by its key.
                tilesByKey.put(tileKey, tileLayer);
            }

            for (TileLayer tileLayer : newLayerTiles) {
                // A layer with a parent tile requests the parent; otherwise it requests its
                // current tile. In both cases a tile already in state 5 is not requested again.
                if (tileLayer.parentTile != null) {
                    if (tileLayer.parentTile.state != 5) {
                        TileRequest request = new TileRequest(tileLayer.parentTile, tileLayer.mapView.getZoom(), (tileLayer.parentTile).spec, tileLayer.listener, false, true);
                        TileLoader.getInstance().addRequest(request);
                    }
                } else if (tileLayer.currentTile.state != 5) {
                    TileRequest request = new TileRequest(tileLayer.currentTile, tileLayer.mapView.getZoom(), (tileLayer.currentTile).spec, tileLayer.listener, false, true);
                    TileLoader.getInstance().addRequest(request);
                }

                {
                    LinkedHashSet<MapLayer> extraLayers = LayerManager.getCurrent().activeLayers;

                    // Each active layer that already has a tile in this TileLayer also gets a
                    // request for it.
                    for (MapLayer extraLayer : extraLayers) {
                        Tile tile = (Tile) tileLayer.tilesByKey.get(extraLayer.key);
                        if (tile != null) {
                            TileRequest request = new TileRequest(tile, tileLayer.mapView.getZoom(), extraLayer, tileLayer.listener, false, true);
                            TileLoader.getInstance().addRequest(request);
                        }
                    }
                }
            }
        }
    }

    /**
     * Redraws each TileLayer with a new loadCount without requesting any data.
     */
    public final void invalidateTiles() {
        for (Object value : (this.tilesByKey.values())) {
            TileLayer tileLayer = (TileLayer) value;
            tileLayer.drawTiles(++tileLayer.loadCount);
        }
    }

    @Override
    public final void onLayerAdded(MapLayer quad) {
        for (Object tile : (this.tilesByKey.values())) {
            TileLayer tileLayer = (TileLayer) tile;
            MapView mapView = tileLayer.mapView;
            // Tiles are created only for layers whose range maxZoom..cacheMaxZoom contains the
            // current zoom. Each new tile copies the current tile's key, origins and zoom, and
            // starts in state 4 with a load request.
            if (mapView.getZoom() >= quad.maxZoom && mapView.getZoom() <= quad.cacheMaxZoom) {
                Tile newTile = new Tile(quad);
                tileLayer.tilesByKey.put(quad.key, newTile);
                (newTile).key = tileLayer.currentTile.key;
                (newTile).gridOrigin = tileLayer.currentTile.gridOrigin;
                (newTile).geoOrigin = tileLayer.currentTile.geoOrigin;
                (newTile).zoom = tileLayer.currentTile.zoom;
                (newTile).state = 4;
                TileRequest request = new TileRequest(newTile, mapView.getZoom(), quad, tileLayer.listener, false, true);
                TileLoader.getInstance().addRequest(request);
            }
        }
    }

    @Override
    public final void onTileFinished(TileRequest request, boolean removeReq) {
        // The first finished request for a quad that is loaded, not yet visible and has a
        // description marks it visible and runs UI task 4 on the UI thread. Because visible is now
        // true, this happens once per quad.
        if (activity != null && request.quad.loaded && !request.quad.visible && request.quad.description != null) {
            request.quad.visible = true;
            activity.runOnUiThread(new UiTaskRunnable(4, TileOverlay.this, request));
        }

        // State 7 sends the request back to the loader and skips caching, delivery and repaint.
        if (request.tile.state == 7) {
            // re-enqueue the request and return
            TileLoader.getInstance().enqueueRequest(request);
            return;
        }

        // Attempt - Manage retry attempts
        if (request.tile.state == 6 && request.tile.loadState != 2 && request.tile.loadState != 5
                && request.tile.loadState != 3 && request.tile.loadState != 4 && request.tile.loadState != 11
                && request.tile.attempts <= request.quad.minZoom) {
            System.currentTimeMillis();
            request.tile.attempts++;
            request.tile.state = 2;
            TileLoader.getInstance().enqueueRequest(request);
            return;
        }

        // Only state-5 bitmaps from layers with no credentials and a tileMultiplier of 1 are
        // cached, under the quad key followed by the tile key.
        if (!request.quad.hasCredentials && request.quad.tileMultiplier == 1 && request.tile.state == 5 && request.tile.bitmap != null) {
            ApplicationController.instance.getServiceRegistry().tileCache.put(request.quad.key + request.tile.key, request.tile.bitmap);
        }

        // A 256 px tile goes straight to the layer with the same key. Any other size is cut into
        // four 256 px quarters for keys ending "0" top-left, "1" top-right, "2" bottom-left and
        // "3" bottom-right.
        if (request.quad.tileSize == 256) {
            TileLayer tileLayer = (TileLayer) this.tilesByKey.get(request.tile.key);
            if (tileLayer != null) {
                tileLayer.onTileLoaded(request.quad, request.tile);
            }
        } else {
            TileLayer tileLayer = (TileLayer) this.tilesByKey.get(request.tile.key + "0");
            if (tileLayer != null) {
                tileLayer.onTileLoaded(request.quad, copyTile(new Rect(0, 0, 256, 256), tileLayer, request.tile));
            }
            tileLayer = (TileLayer) this.tilesByKey.get(request.tile.key + "1");
            if (tileLayer != null) {
                tileLayer.onTileLoaded(request.quad, copyTile(new Rect(256, 0, 512, 256), tileLayer, request.tile));
            }
            tileLayer = (TileLayer) this.tilesByKey.get(request.tile.key + "2");
            if (tileLayer != null) {
                tileLayer.onTileLoaded(request.quad, copyTile(new Rect(0, 256, 256, 512), tileLayer, request.tile));
            }
            tileLayer = (TileLayer) this.tilesByKey.get(request.tile.key + "3");
            if (tileLayer != null) {
                tileLayer.onTileLoaded(request.quad, copyTile(new Rect(256, 256, 512, 512), tileLayer, request.tile));
            }
        }

        if (removeReq) {
            TileLoader.getInstance().removeRequest(request);
        }

        // Schedule a delayed repaint unless one is already pending
        if (request.quad.hasCredentials) {
            Handler handler = this.handler;
            OverlayRepaintTask retryTask = this.retryTask;
            boolean pending;
            // Before API 29 Handler.hasCallbacks is not public, so it is called by reflection.
            if (Build.VERSION.SDK_INT >= 29) {
                pending = handler.hasCallbacks(retryTask);
            } else {
                try {
                    pending = (Boolean) Handler.class.getMethod("hasCallbacks", Runnable.class).invoke(handler, retryTask);
                } catch (InvocationTargetException exception) {
                    // Exceptions thrown inside hasCallbacks are unwrapped; unchecked ones are
                    // rethrown as they are, and checked ones are wrapped.
                    Throwable cause = exception.getCause();
                    if (cause instanceof RuntimeException) {
                        throw (RuntimeException) cause;
                    }
                    if (cause instanceof Error) {
                        throw (Error) cause;
                    }
                    throw new RuntimeException(cause);
                } catch (IllegalAccessException | NoSuchMethodException | NullPointerException exception) {
                    throw new UnsupportedOperationException("Failed to call Handler.hasCallbacks(), but there is no safe failure mode for this method. Raising exception.",
                            exception);
                }
            }
            if (!pending) {
                handler.postDelayed(retryTask, 200L);
                return;
            }
        }

        // Without credentials, the map view is invalidated on every finished request.
        if (activity != null) {
            View mapView = activity.mapView;
            if (mapView != null) {
                mapView.postInvalidate();
            }
        }
    }

    // Copies the given 256 px area of a larger tile into a new tile placed at the layer's current tile
    public static Tile copyTile(Rect src, TileLayer layer, Tile tile) {
        // Starts from a default tile, then copies spec, state, loadState and origins from the
        // source. Key, origins and zoom are later overwritten from the layer's current tile, so
        // the quarter sits in the child's cell while keeping the source's state.
        Tile target = new Tile(0);
        (target).position = new Point(0, 0);
        (target).size = 256;
        (target).bounds = new Rect();
        (target).innerBounds = new Rect();
        (target).state = 1;
        (target).loadState = 1;
        (target).attempts = 0;
        (target).fileSize = 0;
        (target).dirty = true;
        (target).hasChild0 = false;
        (target).hasChild1 = false;
        (target).hasChild2 = false;
        (target).hasChild3 = false;
        (target).spec = tile.spec;
        (target).state = tile.state;
        (target).loadState = tile.loadState;
        (target).key = tile.key;
        (target).geoOrigin = tile.geoOrigin;
        (target).gridOrigin = tile.gridOrigin;
        // The src quarter is scaled into a new 256 px ARGB_8888 bitmap; for example, Rect(256, 0,
        // 512, 256) copies the top-right quarter. Without a source bitmap, target.bitmap is left
        // unset.
        if (tile.bitmap != null) {
            Rect dst = new Rect(0, 0, (target).size, (target).size);
            Bitmap dstBmp = Bitmap.createBitmap((target).size, (target).size, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(dstBmp);
            canvas.drawBitmap(tile.bitmap, src, dst, new Paint());
            (target).bitmap = dstBmp;
        }

        (target).key = layer.currentTile.key;
        (target).gridOrigin = layer.currentTile.gridOrigin;
        (target).geoOrigin = layer.currentTile.geoOrigin;
        (target).zoom = layer.currentTile.zoom;
        (target).state = tile.state;
        (target).loadState = tile.loadState;
        return target;
    }
}
