/*
 * Handles both buttons of the export progress dialog. Mode 0 (Cancel) cancels the task and allows
 * interruption. Any other mode (Ok) dismisses the dialog, and also finishes the task's activity
 * when the task's cancelled flag is set.
 */
package export;

import android.content.DialogInterface;

public final class ExportDialogClickListener implements DialogInterface.OnClickListener {
    public final ExportPoisTask task;
    /**
     * 0 selects the Cancel behaviour; any other value selects Ok.
     */
    public int mode;

    /**
     * Creates the listener for the Cancel button.
     */
    public ExportDialogClickListener(ExportPoisTask task) {
        this(task, 0);
    }

    public ExportDialogClickListener(ExportPoisTask task, int mode) {
        this.mode = mode;
        this.task = task;
    }

    // Creates the listener for the Ok button
    public ExportDialogClickListener(ExportPoisTask task, Object ignored) {
        this(task, 1);
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 0:
                task.cancel(true);
                return;
            default:
                // Ok
                dialog.dismiss();

                if (task.cancelled) {
                    task.activity.finish();
                }

                return;
        }
    }
}
