/*
 * Deletes downloaded map tiles on a background thread, for every map or for one map layer, with a
 * spinner dialog shown from construction until the task ends. The constructor reads the screen-on
 * preference, resolves the map-series directory and shows the dialog. doInBackground picks a scope
 * from tileType, zoomLevel and seriesDir, removes the matching tile rows under lock, then deletes
 * the matching directory and evicts the image cache. onPostExecute or onCancelled dismisses the
 * dialog, clears the screen-on flag and calls callback.onDone, so callback must be assigned before
 * the task ends to be notified.
 */
package app.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.WindowManager;
import android.widget.Toast;

import app.dravetra.AppUtil;
import app.dravetra.GeoFileUtils;
import app.map.MapLayer;
import app.storage2.TileDao;

import com.bumptech.glide.TileFlags;

import export.TaskCallback;

import java.io.File;

import no.soldetec.ApplicationController;
import no.soldetec.norgeskart.R;

/**
 * Delete cached files in an async task
 */
public final class MapDeleteTask extends AsyncTask<Void, Void, Void> {

	public final Activity activity;
	public TaskCallback callback;

	public File seriesDir = null;
	public ProgressDialog progressDialog;
	
	/**
	 * Both stay null when all maps are deleted; a non-null tileType selects the per-map branch in
	 * doInBackground.
	 */
	public String tileType = null;
	public String tilePath = null;
	
	/**
	 * Held while tile rows are deleted; the directory deletion runs after it is released.
	 */
	public final Object lock = new Object();
	
	/**
	 * Mirrors the screenAlwaysOn preference (default true); when false, this task adds
	 * FLAG_KEEP_SCREEN_ON itself and clears it again when it finishes.
	 */
	public boolean keepScreenOn = false;

	/**
	 * Deletes a single map in a background task.
	 * 
	 * @param map2 If null, delete all maps.
	 */
	public MapDeleteTask(Activity activity, MapLayer map2) {
		// zoomLevel is final and set to null here, so tasks built by this constructor never take
		// the per-level branch.
		this.zoomLevel = null;
		this.activity = activity;
		
		SharedPreferences sharedPreferences = ApplicationController.instance.preferences;
		this.keepScreenOn = sharedPreferences.getBoolean("screenAlwaysOn", true);
		
		if (map2 != null) {
			tileType = map2.key;
			tilePath = map2.cacheDirectory;
		};
		
		File cacheDir = activity.getExternalFilesDir(null);
		// Without an external files directory, seriesDir stays null, no dialog is shown and no
		// screen flag is added; onPostExecute then shows a storage toast instead.
		if (cacheDir != null) {
			seriesDir = new File(cacheDir.getAbsolutePath() + "/kartserier/");

			progressDialog = new ProgressDialog(activity);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

			if (map2 == null) {
				progressDialog.setMessage(activity.getResources().getText(R.string.delete_all_maps));
			} else {
				progressDialog.setMessage(
						activity.getResources().getText(R.string.delete_map_type) + " " + map2.name);
			}

			// The user cannot dismiss the dialog, so it stays up until onPostExecute or
			// onCancelled closes it.
			progressDialog.setCancelable(false);
			progressDialog.show();

			if (!keepScreenOn) {
				// Keep the screen on while deleting unless the preference already does so
				activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
		}
	}

	@Override
	public final void onCancelled() {
		super.onCancelled();
		
		TileFlags.lowStorageWarningShown = false;
		if (progressDialog != null) {
			AppUtil.dismissSafely(progressDialog);
		}
		
		// Uses the same condition as the constructor so the flag is cleared only when this task
		// could have added it.
		if (!keepScreenOn) {
			activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}

		if (callback != null) {
			callback.onDone();
		}
	}

	@Override
	public final void onPostExecute(Void result) {
		// A null seriesDir means no dialog was shown and no flag was added, so only the toast is
		// needed.
		if (seriesDir == null) {
			// Vis en eigen melding om man ikke har tilgang til SD-kort
			Toast
				.makeText(activity, activity.getText(R.string.operation_canceld_due_to_sd_card_availability), Toast.LENGTH_LONG)
				.show();
		}
		else {
			TileFlags.lowStorageWarningShown = false;
			if (progressDialog != null) {
				AppUtil.dismissSafely(progressDialog);
			}
			
			if (!keepScreenOn) {
				activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
		}

		// The callback runs on both branches, including when storage was unavailable.
		if (callback != null) {
			callback.onDone();
		}
	}

	@Override
	public final Void doInBackground(Void... params) {
		final ApplicationController appController = ApplicationController.instance;
		final TileDao tileDao = ((TileDao) appController.getServiceRegistry().getService("tiles"));
		
		int resultCode = 0;
		// Only the table deletion runs under the lock; resultCode records the chosen scope so the
		// directory deletion can run after the lock is released. Example: a tileType with a null
		// zoomLevel gives 2, which deletes that map's rows and then the directory at tilePath.
		synchronized (lock) {
			if (tileType != null) {
				if (this.zoomLevel == null) {
					tileDao.deleteByMapName(tileType);
					resultCode = 2;
				}
				else {
					tileDao.deleteByMapAndLevel(this.zoomLevel, tileType);
					resultCode = 3;
				}
			} else if (seriesDir != null) {
				tileDao.clearAll();
				resultCode = 1;
			}
		}
		if (resultCode == 1) {
			GeoFileUtils.deleteDirectory(seriesDir);
		}
		else if (resultCode == 2) {
			GeoFileUtils.deleteDirectory(new File(tilePath));
		}
		else if (resultCode == 3) {
			// Per-level tiles sit in a subdirectory named after the level, e.g. tilePath + "/12"
			// for zoomLevel 12.
			GeoFileUtils.deleteDirectory(new File(tilePath + "/" + this.zoomLevel));
		}
		
		ApplicationController.instance.getServiceRegistry().imageCache.evictAll();

		return null;
	}

	/**
	 * Read by doInBackground to choose per-level deletion; the constructor assigns it null.
	 */
	public final Integer zoomLevel;

}
