package app.callbacks;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.Toast;

import app.gpx.ExportCallback;
import no.soldetec.norgeskart.R;

/**
 * Tells the user on the screen that started an export how it went: "export finished", or
 * "export failed" with the task's message.
 */
public final class ActionCallback implements ExportCallback {
    public final Activity activity;

    public ActionCallback(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onExportFinished(AsyncTask task, boolean success, String errorMsg) {
        if (activity.isFinishing()) {
            return;
        }
        if (success) {
            Toast.makeText(activity, R.string.export_finished, Toast.LENGTH_LONG).show();
        } else {
            String text = activity.getString(R.string.export_failed);
            Toast.makeText(activity, errorMsg != null ? text + ": " + errorMsg : text, Toast.LENGTH_LONG).show();
        }
    }
}
