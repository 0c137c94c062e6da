/*
 * Loads one map tile for one layer in two passes over the same shared request, chosen by the
 * tile's state. With state 4 it looks for a cached file under the layer's cache directory, reports
 * what it finds to the request's callbacks and, when nothing usable or only an outdated copy
 * exists, sets state 3 and requeues the request with the loader. On the other pass it throttles,
 * borrows an InternetTileLoader from the loader's pool and fetches the bytes. decodeTile then
 * turns the bytes into a bitmap, or reads them as a service error body and sets loadState codes
 * that steer the fetch pass and later throttling. Successful tiles are written to disk and
 * recorded in the loader's tile database, and a pass that reaches the pool ends by notifying
 * callbacks, returning the loader and updating the pending count.
 */
package app.tiles;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Date;

import app.map.MapLayer;
import app.map.TileScheme;
import app.selection.AlertDialogBuilder;
import app.storage2.MapDao;
import no.soldetec.ApplicationController;
import no.soldetec.norgeskart.R;
import no.soldetec.ui.activities.MapActivity;

public final class TileLoadRunnable implements Runnable {
    /**
     * Shared with the loader; both passes change its tile's state, loadState, data and bitmap in
     * place and notify its callbacks.
     */
    public final TileRequest request;
    /**
     * Supplies the loader pool, the tile database, the expiry date, the paused flag and the
     * activity that receives handler messages.
     */
    public final TileLoader worker;

    public TileLoadRunnable(TileLoader tileLoader, TileRequest tileRequest) {
        this.worker = tileLoader;
        this.request = tileRequest;
    }

    /**
     * Sets tile.bitmap with state 5 on a successful decode; when decoding yields nothing on a
     * network request, it reads the bytes as a text reply and sets state 6 with a loadState code,
     * except for empty or null data.
     */
    public final void decodeTile(MapLayer mapLayer, Tile tile) {
        Bitmap decodeRegion = null;
        TileRequest tileRequest = this.request;
        try {
            // The condition reads the request's layer while the crop uses the mapLayer argument;
            // run passes the request's layer, so both are the same object there.
            if (tileRequest.quad.id > 0) {
                // A positive offset crops a region out of the tile and keeps its raw pixels
                try {
                    // The square starts at (id, id) and spans tileSize pixels, e.g. id 128 and
                    // tileSize 256 give Rect(128, 128, 384, 384), pixels 128 to 383 on both axes;
                    // afterwards tile.data holds uncompressed pixels, not encoded image bytes.
                    decodeRegion = BitmapRegionDecoder.newInstance(tile.data, 0, tile.data.length, false).decodeRegion(new Rect(mapLayer.id, mapLayer.id, mapLayer.id + mapLayer.tileSize, mapLayer.id + mapLayer.tileSize), TileLoader.decodeOptions);
                    ByteBuffer allocate = ByteBuffer.allocate(decodeRegion.getByteCount());
                    decodeRegion.copyPixelsToBuffer(allocate);
                    tile.data = allocate.array();
                } catch (IOException e) {
                    Log.e("TileInternetWorker", "Could not decode bufferd image", e);
                }
            } else {
                decodeRegion = BitmapFactory.decodeByteArray(tile.data, 0, tile.data.length, TileLoader.decodeOptions);
            }
        } catch (OutOfMemoryError e) {
            tile.loadState = 8;
            Log.e("TileInternetWorker", "Out of memory while decoding tile from Kartverket", e);
        } catch (NullPointerException e) {
            tile.loadState = 13;
            Log.e("TileInternetWorker", "Imagebyte has become null before decoding bitmap!!", e);
        }
        // Without network use the result is accepted even when null, so a cache-only request never
        // reaches the error parsing below, and loadState set by a catch above is replaced by 1.
        if (decodeRegion != null || !tileRequest.useNetwork) {
            tile.bitmap = decodeRegion;
            tile.state = 5;
            tile.loadState = 1;
            return;
        }
        // From here the bytes came from the network but are not an image, so they are read as a
        // text reply.
        byte[] bArr = tile.data;
        if (bArr == null) {
            Log.e("TileInternetWorker", "image bytes received is null");
            return;
        }
        if (bArr.length == 0) {
            Log.e("TileInternetWorker", "image bytes received has length 0");
            return;
        }
        // Replies from this host are matched against known phrases in the lowercased body: a
        // rejected gatekeeper logon gives 5, the two usage-limit phrases give 12 and 3, and any
        // other text 13.
        if (mapLayer.url.contains("opencache.statkart.no")) {
            try {
                tile.state = 6;
                tile.loadState = 7;
                String lowerCase = new String(tile.data).toLowerCase();
                if (lowerCase.contains("gatekeeper logon avvist")) {
                    tile.loadState = 5;
                    Log.e("TileInternetWorker", "readStatkartErrorMessage - gatekeeper logon avvist");
                    return;
                } else if (lowerCase.toLowerCase().contains("korttidsbegrensning")) {
                    tile.loadState = 12;
                    Log.e("TileInternetWorker", "readStatkartErrorMessage - overuse korttids");
                    return;
                } else if (lowerCase.toLowerCase().contains("langtidsbegrensning")) {
                    Log.e("TileInternetWorker", "readStatkartErrorMessage - overuse langtids");
                    tile.loadState = 3;
                    return;
                } else {
                    Log.e("TileInternetWorker", "readStatkartErrorMessage - msg " + lowerCase);
                    tile.loadState = 13;
                    return;
                }
            } catch (Exception e) {
                Log.e("TileInternetWorker", "readStatkartErrorMessage - msg - could not read message");
                tile.loadState = 13;
                return;
            }
        }
        // Other gatekeeper URLs only log the body and keep loadState 7; a token error clears the
        // cached baatToken in memory and in preferences, and commit writes synchronously before
        // returning.
        if (mapLayer.url.contains("gatekeeper")) {
            try {
                tile.state = 6;
                tile.loadState = 7;
                String str = new String(tile.data);
                Log.e("TileInternetWorker", "status: No imagebytes was loaded from service => gatekeeper error " + str);
                if (str.toLowerCase().contains("token error")) {
                    // Drop the cached token so a new one is fetched
                    app.settings.SettingsStore settings = ApplicationController.instance.getSettings();
                    settings.baatToken = null;
                    SharedPreferences.Editor edit = settings.preferences.edit();
                    edit.remove("baatToken");
                    edit.commit();
                    return;
                }
                return;
            } catch (Exception e) {
                return;
            }
        }
        // Any other non-image reply counts as a generic failure (13) unless one of the checks
        // below refines it.
        tile.state = 6;
        tile.loadState = 13;
        try {
            // An overuse reply sets loadState 12 and turns on the layer's cacheEnabled with a
            // timestamp; for layers without credentials that are not WMS, run then sleeps 2 s
            // before each fetch until more than 10 s have passed since cacheTime.
            if (new String(tile.data, "UTF-8").contains("Overforbruk")) {
                tile.loadState = 12;
                tileRequest.quad.cacheEnabled = true;
                tileRequest.quad.cacheTime = System.currentTimeMillis();
                return;
            }
            MapLayer mapLayer2 = tileRequest.quad;
            // loaded is set and persisted through MapDao before the dialog, so the invalid-map
            // dialog is not shown again for this layer while loaded stays true.
            if (mapLayer2.wmsEnabled && !mapLayer2.loaded) {
                mapLayer2.loaded = true;
                MapDao.getInstance().updateMap(tileRequest.quad);
                AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(this.worker.activity);
                alertDialogBuilder.cancelable = true;
                alertDialogBuilder.canceledOnTouchOutside = true;
                alertDialogBuilder.title(R.string.invalid_own_map);
                alertDialogBuilder.content(tileRequest.quad.name + " " + this.worker.activity.getString(R.string.invalid_own_map_msg));
                alertDialogBuilder.positiveText = "Ok";
                alertDialogBuilder.show();
            }
        } catch (Exception e) {
            Log.e("TileInternetWorkers", "Could not parse image load error response");
        }
    }

    /**
     * Equality looks only at the layer key and tile key, so two runnables for the same tile of the
     * same layer compare equal whatever their callbacks or flags.
     */
    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof TileLoadRunnable) {
            TileLoadRunnable tileLoadRunnable = (TileLoadRunnable) obj;
            return tileLoadRunnable.request.quad.key.equals(this.request.quad.key) && tileLoadRunnable.request.tile.key.equals(this.request.tile.key);
        }
        return false;
    }

    /**
     * Returns the value stored on the request; equals does not read it.
     */
    @Override
    public final int hashCode() {
        return this.request.hash;
    }

    /**
     * State 4 selects the disk-cache pass and any other state the network pass; a request that
     * fails the preconditions of either pass is removed from the loader.
     */
    @Override // java.lang.Runnable
    public final void run() {
        TileRequest tileRequest = this.request;
        TileLoader tileLoader = this.worker;
        if (tileRequest.tile.state == 4) {
            // Layers with a tileMultiplier above 1 wait 100 ms before reading disk; an interrupt
            // during that wait is ignored and the pass goes on.
            if (tileRequest.quad.tileMultiplier > 1) {
                try {
                    Thread.sleep(100L);
                } catch (InterruptedException unused) {
                }
            }
            try {
                if (!tileRequest.tile.isComplete()) {
                    tileLoader.removeRequest(tileRequest);
                    return;
                }
                Tile tile = tileRequest.tile;
                int state = tile.state;
                // State 3 is what this pass sets before requeueing and 5 what a successful decode
                // sets, so either means no disk lookup is needed.
                if (state == 3 || state == 5) {
                    tileLoader.removeRequest(tileRequest);
                    return;
                }
                String str = tile.key;
                int i = tile.zoom;
                MapLayer mapLayer = tileRequest.quad;
                File file;
                // Cached files sit under the zoom folder, either flat or in a subfolder named by
                // the key's last two characters, with or without .jpg; zoom 13 and up tries only
                // the subfolder layout, below 6 only the flat one, and 6 to 12 tries subfolder,
                // flat, subfolder .jpg, flat .jpg in order. E.g. key 1234 at zoom 14 tries
                // 14/34/1234, then 14/34/1234.jpg.
                if (i >= 13) {
                    file = new File(mapLayer.cacheDirectory, tileRequest.tile.zoom + "/" + str.substring(str.length() - 2) + "/" + tileRequest.tile.key);
                    if (!file.exists()) {
                        file = new File(mapLayer.cacheDirectory, tileRequest.tile.zoom + "/" + str.substring(str.length() - 2) + "/" + tileRequest.tile.key + ".jpg");
                    }
                } else if (i < 6) {
                    file = new File(mapLayer.cacheDirectory, tileRequest.tile.zoom + "/" + tileRequest.tile.key);
                    if (!file.exists()) {
                        file = new File(mapLayer.cacheDirectory, tileRequest.tile.zoom + "/" + tileRequest.tile.key + ".jpg");
                    }
                } else {
                    file = new File(mapLayer.cacheDirectory, tileRequest.tile.zoom + "/" + str.substring(str.length() - 2) + "/" + tileRequest.tile.key);
                    if (!file.exists()) {
                        file = new File(mapLayer.cacheDirectory, tileRequest.tile.zoom + "/" + tileRequest.tile.key);
                    }
                    if (!file.exists()) {
                        file = new File(mapLayer.cacheDirectory, tileRequest.tile.zoom + "/" + str.substring(str.length() - 2) + "/" + tileRequest.tile.key + ".jpg");
                    }
                    if (!file.exists()) {
                        file = new File(mapLayer.cacheDirectory, tileRequest.tile.zoom + "/" + tileRequest.tile.key + ".jpg");
                    }
                }
                // The last candidate is passed even if it does not exist; the tile state that
                // loadTileFromFile leaves decides the branch below.
                TileUtil.loadTileFromFile(mapLayer, tileRequest.tile, file);
                ArrayList<TileCallback> callbacks = tileRequest.callbacks;
                if (tileRequest.tile.state == 5) {
                    Date date = new Date(file.lastModified());
                    // A stale cached tile is shown, then queued for a fresh download
                    if (!mapLayer.hasCredentials && date.before(tileLoader.expiryDate) || date.getTime() < mapLayer.lastUpdate) {
                        for (TileCallback tileCallback : callbacks) {
                            tileCallback.onTileFinished(tileRequest, false);
                        }
                        tileRequest.tile.state = 3;
                        tileLoader.enqueueRequest(tileRequest);
                        return;
                    }
                    for (TileCallback tileCallback : callbacks) {
                        tileCallback.onTileFinished(tileRequest, true);
                    }
                    return;
                }
                Tile loadedTile = tileRequest.tile;
                // Without a cached file, a layer without credentials and multiplier 1 asks
                // TileLoader.loadTile for a bitmap with argument 1, and callbacks hear of it with
                // false only if one comes back.
                if (!mapLayer.hasCredentials && loadedTile.bitmap == null && mapLayer.tileMultiplier == 1) {
                    loadedTile.bitmap = TileLoader.loadTile(mapLayer, loadedTile.key, 1);
                    if (tileRequest.tile.bitmap != null) {
                        for (TileCallback tileCallback : callbacks) {
                            tileCallback.onTileFinished(tileRequest, false);
                        }
                    }
                }
                // Setting state 3, which is not 4, makes the requeued request take the network
                // pass.
                tileRequest.tile.state = 3;
                tileLoader.enqueueRequest(tileRequest);
            } catch (Exception e) {
                Log.e("TileInternetWorker", "Exception while performing LoadRunnable.run() " + tileRequest.quad.key + " " + tileRequest.tile.key, e);
                tileLoader.removeRequest(tileRequest);
            }
        } else {
            // State 7 is kept as it is; any other state becomes 2, and loadState is reset to 1
            // before fetching.
            ArrayList<TileCallback> arrayList = tileRequest.callbacks;
            long currentTimeMillis = System.currentTimeMillis();
            if (tileRequest.tile.state != 7) {
                tileRequest.tile.state = 2;
            }
            tileRequest.tile.loadState = 1;
            // The fetch below runs only when at least one of these conditions holds; otherwise the
            // tile gets state 1 and the request is removed.
            if (tileRequest.cancelled || !tileRequest.useNetwork || !com.bumptech.glide.TileFlags.e || tileRequest.tile.isComplete()) {
                MapLayer mapLayer2 = tileRequest.quad;
                // Layers without credentials that are not WMS sleep only while a recent overuse
                // reply is active; all others always wait 100 ms, or 200 ms when readOnly. An
                // interrupt during any sleep drops the request.
                if (!mapLayer2.hasCredentials && mapLayer2.scheme != TileScheme.WMS) {
                    if (mapLayer2.cacheEnabled) {
                        if (System.currentTimeMillis() - mapLayer2.cacheTime > 10000) {
                            mapLayer2.cacheEnabled = false;
                        } else {
                            try {
                                Thread.sleep(2000L);
                            } catch (InterruptedException unused2) {
                                tileLoader.removeRequest(tileRequest);
                                return;
                            }
                        }
                    }
                } else {
                    try {
                        Thread.sleep(mapLayer2.readOnly ? 200L : 100L);
                    } catch (InterruptedException unused3) {
                        tileLoader.removeRequest(tileRequest);
                        return;
                    }
                }
                // A loader is borrowed from the pool and always handed back
                InternetTileLoader internetTileLoader = null;
                try {
                    // take waits for a free loader; an interrupt while waiting lands in the
                    // InterruptedException handler with internetTileLoader still null.
                    internetTileLoader = tileLoader.loaderThreads.take();
                    internetTileLoader.loadTile(tileRequest);
                    // State 7 after loadTile skips both decoding and saving.
                    if (tileRequest.tile.state != 7) {
                        Thread.yield();
                        if (tileRequest.tile.data != null) {
                            try {
                                decodeTile(mapLayer2, tileRequest.tile);
                            } catch (OutOfMemoryError e4) {
                                Log.e("TileInternetWorker", "Out of memory when decoding tile " + tileRequest.tile.key + " => reduce cache & decode again", e4);
                            }
                        } else if (tileRequest.tile.loadState == 9 && (tileLoader.paused ^ true) && !tileRequest.cancelled) {
                            tileLoader.paused = true;
                            MapActivity activity2 = tileLoader.activity;
                            String str2 = tileLoader.currentMapName;
                            Message message = new Message();
                            message.obj = str2;
                            message.what = 3;
                            activity2.handler.sendMessage(message);
                        }
                        // Only a tile whose loadState is still 1, on a visible layer whose request
                        // has started and with bytes still present, is written; the folder matches
                        // the disk pass layout, zoom plus last-two subfolder for zoom 6 and up,
                        // zoom alone below.
                        if (tileRequest.tile.loadState == 1 && !mapLayer2.hidden && tileRequest.started && tileRequest.tile.data != null) {
                            File file;
                            if (tileRequest.tile.zoom >= 6) {
                                file = new File(mapLayer2.cacheDirectory, tileRequest.tile.zoom + "/" + tileRequest.tile.key.substring(tileRequest.tile.key.length() - 2));
                            } else {
                                file = new File(mapLayer2.cacheDirectory, "" + tileRequest.tile.zoom);
                            }
                            File saveTileToFile = TileUtil.saveTileToFile(file, tileRequest.tile);
                            // A null result means the write failed. Free space is taken in whole
                            // MB, e.g. 83886080 bytes / 1024 / 1024 = 80, below 100, gives
                            // loadState 4; more space, or no external storage, gives 13.
                            if (saveTileToFile == null) {
                                File externalFilesDir = ApplicationController.instance.getApplicationContext().getExternalFilesDir(null);
                                if (externalFilesDir == null) {
                                    tileRequest.tile.loadState = 13;
                                } else if (externalFilesDir.getFreeSpace() / 1024 / 1024 < 100) {
                                    // Less than 100 MB free: warn only once
                                    if (!com.bumptech.glide.TileFlags.lowStorageWarningShown) {
                                        com.bumptech.glide.TileFlags.lowStorageWarningShown = true;
                                        MapActivity activity3 = tileLoader.activity;
                                        String str3 = tileLoader.currentTileText;
                                        Message message2 = new Message();
                                        message2.obj = str3;
                                        message2.what = 3;
                                        activity3.handler.sendMessage(message2);
                                    }
                                    tileRequest.tile.loadState = 4;
                                } else {
                                    tileRequest.tile.loadState = 13;
                                }
                            } else {
                                // After a successful write the database is opened, the tile
                                // recorded, and the bytes released because the file now holds
                                // them.
                                ApplicationController.instance.getServiceRegistry().openDatabase(ApplicationController.instance.getApplicationContext());
                                tileLoader.tileDatabase.insertTile(tileRequest);
                                tileRequest.tile.data = null;
                            }
                        }
                    }
                } catch (InterruptedException e3) {
                    Log.e(TileLoader.class.getSimpleName(), "TileInternetWorker interrupted with tile  " + tileRequest.tile.key, e3);
                    for (TileCallback tileCallback4 : arrayList) {
                        tileCallback4.onTileFinished(tileRequest, true);
                    }
                    if (internetTileLoader != null) {
                        tileLoader.loaderThreads.add(internetTileLoader);
                    }
                    tileLoader.updatePendingCount(true);
                    return;
                } catch (Throwable th) {
                    for (TileCallback tileCallback3 : arrayList) {
                        tileCallback3.onTileFinished(tileRequest, true);
                    }
                    if (internetTileLoader != null) {
                        tileLoader.loaderThreads.add(internetTileLoader);
                    }
                    tileLoader.updatePendingCount(true);
                    throw th;
                }
                // On normal completion callbacks are notified before the loader goes back to the
                // pool and the pending count is updated.
                for (TileCallback tileCallback2 : arrayList) {
                    tileCallback2.onTileFinished(tileRequest, true);
                }
                tileLoader.loaderThreads.add(internetTileLoader);
                tileLoader.updatePendingCount(true);
                return;
            }
            tileRequest.tile.state = 1;
            tileLoader.removeRequest(tileRequest);
        }
    }
}
