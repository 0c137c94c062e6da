package app.action;

import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import adaptive.dialogs.ConfigurationDialogFragment;
import adaptive.dialogs.ExportDigthemeDialog;
import app.gpx.ExportCallback;
import app.gpx.ImportRegistrationsTask;
import no.soldetec.ui.activities.ImportRegistrationsActivity;

/**
 * Result of a background task for the screen that started it. kind 12: the code lists of the
 * configuration dialog are loaded, which ends the configuration; any other kind: a folder import
 * of registrations, or a media upload of the export dialog, finished.
 */
public final class ActionCallback implements ExportCallback {
    public final int kind;
    public final Object owner;

    public ActionCallback(Object owner) {
        this(owner, 0);
    }

    public ActionCallback(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void onExportFinished(AsyncTask task, boolean success, String errorMsg) {
        switch (kind) {
            case 12: {
                ConfigurationDialogFragment dialog = (ConfigurationDialogFragment) owner;
                // A paused dialog has cancelled its tasks; it is not closed from here.
                synchronized (dialog.lock) {
                    if (dialog.running) {
                        dialog.dismissAllowingStateLoss();
                    }
                }
                break;
            }
            default: {
                if (owner instanceof ImportRegistrationsActivity) {
                    // Registrations imported from a folder.
                    ImportRegistrationsActivity activity = (ImportRegistrationsActivity) owner;
                    activity.progressBar.setVisibility(View.GONE);
                    ImportRegistrationsTask importTask = (ImportRegistrationsTask) task;
                    Toast.makeText(activity, success ? importTask.importedCount + " registreringer importert" : errorMsg, Toast.LENGTH_LONG).show();
                    break;
                }
                // The media uploads run side by side; the result is shown once the last is done.
                ExportDigthemeDialog dialog = (ExportDigthemeDialog) owner;
                dialog.mediaTasks.remove(task);
                if (!success) {
                    dialog.mediaExportStarted = true;
                }
                if (dialog.mediaTasks.isEmpty()) {
                    dialog.showResult(!(dialog.mediaExportStarted || dialog.exporting), false);
                }
            }
        }
    }
}
