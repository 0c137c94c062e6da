/*
 * Computes the on-disk size of every SizeInfoItem in the fragment's items list on a background
 * thread, reading sizes from the fragment's tileCache. For each map it writes a size text into the
 * item and publishes the running total in megabytes. The UI thread copies that total into
 * totalSizeView, and at the end refreshes the adapter, enables the clear button and clears
 * fragment.sizeTask. Cancellation is checked before each item.
 */
package app.map3;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;

import app.list.InfoItem;
import app.list.SizeInfoItem;
import app.tiles.TileUtil;

/**
 * Async task for calculating the map cache size.
 */
public final class CacheSizeTask extends AsyncTask<Void, Bundle, Void> {

    public final CacheSettingsFragment fragment;
    /**
     * Reset at the start of each run and summed in bytes across the measured maps.
     */
    public long totalBytes = 0;

    public CacheSizeTask(CacheSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final Void doInBackground(Void... voids) {
        // An exception is logged and ends the loop, but doInBackground still returns normally.
        try {
            totalBytes = 0;
            for (InfoItem object : (ArrayList<InfoItem>) fragment.items) {
                if (isCancelled()) {
                    break;
                }

                if (object instanceof SizeInfoItem) {
                    measureItem((SizeInfoItem) object);
                }

            }
        } catch (Exception e) {
            Log.e("SettingsActivity", "Exception in update task", e);
        }
        return null;
    }

    public final void measureItem(SizeInfoItem object) {
        SizeInfoItem item = object;

        if (item != null) {
            long bytes = fragment.tileCache.getMapFileSize(item.cache);

            totalBytes += bytes;

            // Per-map text is memoryUsageLabel, a space, then megabytes with two decimals. A map
            // of 12.5 MB shows the label followed by "12.50".
            item.sizeText = fragment.memoryUsageLabel + " " + fragment.sizeFormat.format(TileUtil.bytesToMegabytes(bytes));

            Bundle data = new Bundle();
            // The cumulative total goes out after every map, so the total view grows while the
            // scan runs.
            data.putFloat("total", TileUtil.bytesToMegabytes(totalBytes));

            publishProgress(data);
        }
    }

    @Override
    public final void onProgressUpdate(Bundle... values) {
        super.onProgressUpdate(values);
        try {
            // Exceptions while updating the view are printed and swallowed, so a failed update
            // does not stop the scan.
            float totalSizeMB = values[0].getFloat("total");

            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(fragment.sizeFormat.format(totalSizeMB)).append(" MB");
            fragment.totalSizeView.setText(stringBuilder.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onPostExecute(Void v) {
        super.onPostExecute(v);
        fragment.adapter.notifyDataSetChanged();
        fragment.clearButton.setEnabled(true);
        // Clearing the field marks that no scan is running.
        fragment.sizeTask = null;
    }
}
