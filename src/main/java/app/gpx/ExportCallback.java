package app.gpx;

import android.os.AsyncTask;

/**
 * Receives the result of an export task.
 */
public interface ExportCallback
{
	/**
	 * From the export task, errorMsg is null when success is true and a message otherwise.
	 */
	void onExportFinished(final AsyncTask<?, ?, ?> task, final boolean success, final String errorMsg);
}
