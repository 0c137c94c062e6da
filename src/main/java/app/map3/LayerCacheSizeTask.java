/*
 * Sums the on-disk size of each list item's tile cache on a background thread, writing each item's
 * size text and publishing the running total in megabytes after every counted item. The owner
 * fragment supplies the items, the tile cache, the label and the number format, and
 * onProgressUpdate shows the total in its text view on the UI thread. When the walk ends,
 * onPostExecute refreshes the list, re-enables the clear button and clears the owner's
 * refreshTask.
 */
package app.map3;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import java.util.Iterator;

import app.list.InfoItem;
import app.list.SizeInfoItem;
import app.tiles.TileUtil;

public final class LayerCacheSizeTask extends AsyncTask<Void, Bundle, Void> {
    public final MapLayerListFragment owner;
    /**
     * Running byte total across items, converted to megabytes only when published.
     */
    public long totalBytes;

    public LayerCacheSizeTask(MapLayerListFragment mapLayerListFragment) {
        this.totalBytes = 0;
        this.owner = mapLayerListFragment;
    }

    /**
     * Null, passed for items that are not SizeInfoItem, is skipped without publishing, so the UI
     * gets one update per sized item.
     */
    public final void accumulateSize(SizeInfoItem sizeInfoItem) {
        if (sizeInfoItem != null) {
            MapLayerListFragment mapLayerListFragment = this.owner;
            long size = mapLayerListFragment.tileCache.getMapFileSize(sizeInfoItem.cache);
            this.totalBytes += size;
            StringBuilder sb = new StringBuilder();
            sb.append(mapLayerListFragment.memoryUsageLabel + " ");
            sb.append(mapLayerListFragment.sizeFormat.format(TileUtil.bytesToMegabytes(size)));
            // sizeText is written here on the worker thread, but the adapter is told only in
            // onPostExecute, so rows show their new sizes after the whole walk.
            sizeInfoItem.sizeText = sb.toString();
            Bundle bundle = new Bundle();
            bundle.putFloat("total", TileUtil.bytesToMegabytes(this.totalBytes));
            publishProgress(bundle);
        }
    }

    @Override
    public Void doInBackground(Void[] params) {
        try {
            this.totalBytes = 0;
            Iterator<InfoItem> it = this.owner.items.iterator();
            while (it.hasNext()) {
                InfoItem next = it.next();
                // Cancellation is checked before each item, so a cancel stops between items;
                // AsyncTask then calls onCancelled instead of onPostExecute.
                if (isCancelled()) {
                    return null;
                }
                accumulateSize(next instanceof SizeInfoItem ? (SizeInfoItem) next : null);
            }
            return null;
        } catch (Exception e) {
            Log.e("SettingsActivity", "Exception in update task", e);
            return null;
        }
    }

    @Override
    public void onPostExecute(Void result) {
        super.onPostExecute(result);
        MapLayerListFragment mapLayerListFragment = this.owner;
        mapLayerListFragment.mAdapter.notifyDataSetChanged();
        mapLayerListFragment.clearMemoryButton.setEnabled(true);
        // Clearing refreshTask drops the owner's reference to this finished task.
        mapLayerListFragment.refreshTask = null;
    }

    @Override
    public void onProgressUpdate(Bundle[] values) {
        Bundle[] bundles = values;
        MapLayerListFragment mapLayerListFragment = this.owner;
        super.onProgressUpdate(bundles);
        try {
            // Only the first Bundle is read; each publishProgress call here sends exactly one.
            float f = bundles[0].getFloat("total");
            StringBuilder sb = new StringBuilder();
            sb.append(mapLayerListFragment.sizeFormat.format(f));
            sb.append(" MB");
            mapLayerListFragment.totalMemoryText.setText(sb.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
