/*
 * Background estimate of which tiles a download would fetch, run when the dialog resumes and when
 * keep-existing is clicked. onPreExecute trims the zoom levels at the first one over 200000 tiles.
 * doInBackground lists quadkeys for each selected level over the tile rectangle between the
 * dialog's corners and, when keep-existing is on, drops keys already stored for the layer while
 * counting tilesToLoad. onPostExecute publishes the lists to tilesByZoom and shows a size range,
 * checking running under the dialog's lock before touching views.
 */
package app.alnozo;

import android.database.Cursor;
import android.graphics.Point;
import android.os.AsyncTask;
import android.view.View;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

import app.geometry.Coordinate;
import app.map.MapLayer;
import app.storage2.TileDao;
import projection.Projection;
import app.tiles.TileUtil;
import no.soldetec.ApplicationController;
import no.soldetec.norgeskart.R;

public final class TileEstimateTask extends AsyncTask {

    public final AlnoZoDialog dialog;

    /**
     * totalTiles counts every tile listed and doneTiles those checked against the store; both only
     * feed progress updates.
     */
    public int totalTiles = 0;
    public int doneTiles = 0;
    public boolean keepExisting = false;

    public TileEstimateTask(AlnoZoDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * Counts tiles in the inclusive rectangle from the upper-left tile to the lower-right tile at
     * level i. A 500 by 400 span is exactly 200000 and passes, while 501 by 400 exceeds the limit.
     */
    public final boolean exceedsTileLimit(int i) {
        Coordinate pixelPoint = new Coordinate();
        this.dialog.tileProvider.toTilePoint(this.dialog.upperLeft, i, pixelPoint);
        Point point = Projection.toPoint(pixelPoint);
        Coordinate pixelPoint2 = new Coordinate();
        this.dialog.tileProvider.toTilePoint(this.dialog.lowerRight, i, pixelPoint2);
        Point point2 = Projection.toPoint(pixelPoint2);
        long abs = (point2.x - point.x) + 1;
        long abs2 = (point2.y - point.y) + 1;
        return abs * abs2 > 200000;
    }

    @Override
    public final Object doInBackground(Object[] os) {
        Object obj = ((Long[]) os);
        TileDao tileDao = (TileDao) ApplicationController.instance.getServiceRegistry().getService("tiles");
        Hashtable map = new Hashtable();
        for (int i = 0; i < this.dialog.zoomLevels.size(); i++) {
            if (((Boolean) this.dialog.zoomLevelSelected.get(i)).booleanValue()) {
                int intValue = ((Integer) this.dialog.zoomLevels.get(i)).intValue();
                Coordinate pixelPoint = new Coordinate();
                this.dialog.tileProvider.toTilePoint(this.dialog.upperLeft, intValue, pixelPoint);
                Point point = Projection.toPoint(pixelPoint);
                Coordinate pixelPoint2 = new Coordinate();
                this.dialog.tileProvider.toTilePoint(this.dialog.lowerRight, intValue, pixelPoint2);
                Point point2 = Projection.toPoint(pixelPoint2);
                long j = (point2.x - point.x) + 1;
                long j2 = (point2.y - point.y) + 1;
                // The list is preallocated to the exact tile count. onPreExecute caps every selected
                // level to at most 200000 tiles, so the int cast holds.
                ArrayList arrayList = new ArrayList((int) (j * j2));
                // Keys are listed column by column, with x outer and y inner, starting at the
                // upper-left tile.
                for (int i2 = 0; i2 < j; i2++) {
                    for (int i3 = 0; i3 < j2; i3++) {
                        arrayList.add(this.dialog.tileProvider.getQuadKey(new Point(point.x + i2, point.y + i3), intValue));
                    }
                }
                map.put(Integer.valueOf(intValue), arrayList);
                this.totalTiles += arrayList.size();
                publishProgress(new Integer[]{Integer.valueOf(this.totalTiles), 0});
                Thread.yield();
            }
        }
        for (int i5 = 0; i5 < this.dialog.zoomLevels.size(); i5++) {
            if (((Boolean) this.dialog.zoomLevelSelected.get(i5)).booleanValue()) {
                int intValue2 = ((Integer) this.dialog.zoomLevels.get(i5)).intValue();
                ArrayList arrayList2 = (ArrayList) map.get(Integer.valueOf(intValue2));
                if (this.keepExisting) {
                    MapLayer mapLayer = this.dialog.tileMap;
                    // Stored quadkeys are matched by map name and by a key length equal to the
                    // zoom level, so one query fetches one level's keys. A failing query is logged
                    // and treated as no stored tiles.
                    String query = "SELECT quadkey FROM tiles WHERE mapname=? AND LENGTH(quadkey)=" + intValue2;
                    ArrayList arrayList3 = null;
                    Cursor cursor = null;
                    try {
                        cursor = tileDao.database.rawQuery(query, new String[]{String.valueOf(mapLayer.key)});
                        if (cursor != null && cursor.getCount() > 0) {
                            int count = cursor.getCount();
                            ArrayList quadKeys = new ArrayList(count);
                            cursor.moveToFirst();
                            for (int i6 = 0; i6 < count; i6++) {
                                quadKeys.add(cursor.getString(0));
                                cursor.moveToNext();
                            }
                            arrayList3 = quadKeys;
                        }
                    } catch (Exception e6) {
                        e6.printStackTrace();
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                    // Tiles already stored are dropped from the download list
                    Iterator it = arrayList2.iterator();
                    while (it.hasNext()) {
                        String str = (String) it.next();
                        // Stops early and returns the partial map when the task is cancelled or
                        // the dialog is no longer running. A cancelled task goes to onCancelled,
                        // and onPostExecute checks running before touching the views.
                        if (isCancelled() || !this.dialog.running) {
                            return map;
                        }
                        // A matched key is removed from the stored list, so each stored entry
                        // cancels at most one listed tile. With no stored keys, every tile counts
                        // as needed.
                        if (arrayList3 == null || arrayList3.size() == 0 || !arrayList3.remove(str)) {
                            this.dialog.tilesToLoad += 1;
                        } else {
                            it.remove();
                        }
                        this.doneTiles++;
                        // Progress is reported every 100 checked tiles rather than on each one.
                        if (this.doneTiles % 100 == 0) {
                            publishProgress(new Integer[]{Integer.valueOf(this.totalTiles), Integer.valueOf(this.doneTiles)});
                            Thread.yield();
                        }
                    }
                } else {
                    // With keep-existing off, every listed tile counts as needed and the list is
                    // kept whole.
                    this.dialog.tilesToLoad += arrayList2.size();
                }
            }
            publishProgress(new Integer[]{Integer.valueOf(this.totalTiles), Integer.valueOf(this.doneTiles)});
        }
        return map;
    }

    @Override
    public final void onCancelled() {
        // Clearing the reference marks that no estimate is in progress. The load button is
        // disabled only while the dialog is still running.
        this.dialog.estimateTask = null;
        this.dialog.estimateProgress.setVisibility(View.GONE);
        synchronized (this.dialog.lock) {
            if (this.dialog.running) {
                this.dialog.loadButton.setEnabled(false);
            }
        }
    }

    @Override
    public final void onPostExecute(Object obj) {
        Hashtable map = (Hashtable) obj;
        this.dialog.estimateTask = null;
        this.dialog.tilesByZoom = map;
        Enumeration keys = map.keys();
        double d = 0.0d;
        double d2 = 0.0d;
        int i = 0;
        while (keys.hasMoreElements()) {
            int intValue = ((Integer) keys.nextElement()).intValue();
            ArrayList arrayList = (ArrayList) this.dialog.tilesByZoom.get(Integer.valueOf(intValue));
            i += arrayList.size();
            int megabytesFromTileSize;
            if (this.dialog.tileMap.key.contains("raster")) {
                // For each level, the size in bytes is kilobytes per tile × 0.85 × 1000 × tile
                // count, converted to rounded megabytes. For example, 1000 tiles at zoom 11 with
                // the non-raster table's 47 give 47 × 0.85 × 1000 × 1000 = 39950000 bytes before
                // conversion.
                megabytesFromTileSize = Math.round(TileUtil.bytesToMegabytes((long) (this.dialog.rasterTileSizesKb[intValue] * 0.85 * 1000.0 * arrayList.size())));
            } else {
                megabytesFromTileSize = Math.round(TileUtil.bytesToMegabytes((long) (this.dialog.tileSizesKb[intValue] * 0.85 * 1000.0 * arrayList.size())));
            }
            double megabytes = megabytesFromTileSize;
            // The range runs from 80% to 110% of the rounded megabyte sum, so 100 MB shows as 80.0
            // MB - 110.0 MB.
            d += 0.8d * megabytes;
            d2 = megabytes * 1.1d + d2;
        }
        synchronized (this.dialog.lock) {
            if (this.dialog.running) {
                // Values of 1000 MB or more are shown in GB after dividing by 1000, so 1500
                // becomes "1.5 GB".
                String lowEstimate = d >= 1000.0 ? String.format("%.1f GB", Double.valueOf(d / 1000.0))
                        : String.format("%.1f MB", Double.valueOf(d));
                String highEstimate = d2 >= 1000.0 ? String.format("%.1f GB", Double.valueOf(d2 / 1000.0))
                        : String.format("%.1f MB", Double.valueOf(d2));
                this.dialog.estimateText.setText(this.dialog.numberFormat.format((long) i) + " " + this.dialog.getResources().getString(R.string.deeploaddialog_map_tiles_of) + " " + lowEstimate + " - " + highEstimate);
                // A zero tilesToLoad replaces the estimate with a message and hides the load
                // button, so no download can start.
                if (this.dialog.tilesToLoad == 0) {
                    this.dialog.estimateText.setText(R.string.tiles_to_load_could_not_be_calculated_for_specified_area);
                    this.dialog.loadButton.setVisibility(View.GONE);
                } else {
                    this.dialog.loadButton.setVisibility(View.VISIBLE);
                }
                this.dialog.estimateProgress.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public final void onPreExecute() {
        synchronized (this.dialog.lock) {
            // Runs on the main thread before the background work, so the reset count, the
            // keep-existing snapshot and the trimmed lists are fixed before doInBackground reads
            // them.
            this.dialog.tilesToLoad = 0;
            this.dialog.loadButton.setVisibility(View.GONE);
            this.dialog.estimateProgress.setVisibility(View.VISIBLE);
            this.dialog.estimateText.setText(R.string.deeploaddialog_esitmate_tiles_wait_message);
            this.keepExisting = this.dialog.keepExistingCheckBox.isChecked();
            int lastAllowed = 0;
            // Stops at the first level over the limit, and if that is the first level it is
            // deselected and lastAllowed stays at 0. For example, levels 11 to 15 with 14 first
            // over the limit give lastAllowed 2, and the loop below removes 15 and 14. With no
            // levels, nothing is removed.
            for (int i = 0; i < this.dialog.zoomLevels.size(); i++) {
                if (exceedsTileLimit(((Integer) this.dialog.zoomLevels.get(i)).intValue())) {
                    this.dialog.warningText.setVisibility(View.VISIBLE);
                    if (i == 0) {
                        this.dialog.zoomLevelSelected.set(0, Boolean.FALSE);
                    }
                    break;
                }
                lastAllowed = i;
            }
            // Keep the zoom levels below the first one over the tile limit, at least one
            while (lastAllowed < this.dialog.zoomLevels.size() - 1) {
                ArrayList arrayList = this.dialog.zoomLevels;
                arrayList.remove(arrayList.size() - 1);
                ArrayList arrayList2 = this.dialog.zoomLevelSelected;
                arrayList2.remove(arrayList2.size() - 1);
            }
            this.dialog.updateZoomLevelsLabel();
        }
    }

    @Override
    public final void onProgressUpdate(Object[] os) {
        Integer[] numArr = (Integer[]) os;
    }
}
