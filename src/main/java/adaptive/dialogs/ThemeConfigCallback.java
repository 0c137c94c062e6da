/*
 * Receives the legend configuration result for ConfigurationDialogFragment and starts the user
 * digi theme import. It acts only under the dialog's lock while running is true, so results that
 * arrive after onPause are dropped. On success it stores the overlay and base layers and passes
 * the allowed theme ids and groups on to DigiThemeListCallback; on failure it shows a toast and
 * dismisses the dialog.
 */
package adaptive.dialogs;

import android.os.AsyncTask;
import android.widget.Toast;

import app.config.ImportUserDigithemesTask;
import app.config.LegendConfigTask;

import app.gpx.ExportCallback;
import no.soldetec.ApplicationController;
import no.soldetec.norgeskart.R;

public final class ThemeConfigCallback implements ExportCallback {

	public final ConfigurationDialogFragment dialog;
	
	public ThemeConfigCallback(ConfigurationDialogFragment dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public final void onExportFinished(AsyncTask task, boolean success, String result) {
		synchronized(dialog.lock) {
			if (dialog.running) {
				if (success) {
					dialog.configFirst = ((LegendConfigTask) task).overlayLayers;
					dialog.configSecond = ((LegendConfigTask) task).baseLayers;
					
					DigiThemeListCallback callback = new DigiThemeListCallback(dialog, ((LegendConfigTask) task).themeIds, ((LegendConfigTask) task).themeGroups);
					ImportUserDigithemesTask importTask = new ImportUserDigithemesTask();
					// The import task's records and error message start cleared;
					// DigiThemeListCallback reads records from the task once it finishes.
					importTask.records = null;
					importTask.errorMessage = null;
					importTask.listener = callback;
					importTask.execute();
				} else {
					Toast toast = Toast.makeText(ApplicationController.instance.getApplicationContext(), R.string.could_not_retrieve_app_config, Toast.LENGTH_LONG);
					toast.show();
					dialog.dismissAllowingStateLoss();
				}
			}
		}
	}

}
