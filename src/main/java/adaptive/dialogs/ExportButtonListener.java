/*
 * The three modes are chosen by constructor overload: the one-argument form gives 0, a ListUtils
 * argument gives 2, and any other Object argument gives 1. Because a bare null resolves to the
 * more specific ListUtils overload, passing null gives the export mode while passing (Object) null
 * gives the close mode.
 */
package adaptive.dialogs;

import android.view.View;
import android.widget.Toast;

import app.dravetra.AppUtil;
import util.ListUtils;
import no.soldetec.ApplicationController;
import no.soldetec.norgeskart.R;
import no.soldetec.ui.activities.MapActivity;

/** Handles the export dialog's buttons: mode 0 cancels, 1 closes, 2 starts the export. */
public final class ExportButtonListener implements View.OnClickListener {
    public int mode;
    public final ExportDigthemeDialog dialog;

    public ExportButtonListener(ExportDigthemeDialog dialog) {
        this(dialog, 0);
    }

    @Override
    public final void onClick(View view) {
        // Cancel stops all export tasks and returns the buttons to the idle state; the images
        // checkbox comes back only with an active profile.
        switch (mode) {
            case 0:
                {
                    int defaultMode = ExportDigthemeDialog.DEFAULT_MODE;
                    dialog.cancelTasks();
                    dialog.exportButton.setVisibility(View.VISIBLE);
                    dialog.cancelButton.setVisibility(View.GONE);
                    dialog.closeButton.setVisibility(View.VISIBLE);
                    if (ApplicationController.hasActiveProfile()) {
                        dialog.exportImagesCheckBox.setVisibility(View.VISIBLE);
                    }
                    return;
                }
            // Close marks the export dialog as closed on the map state and reloads tracks before
            // cancelling tasks and dismissing.
            case 1:
                ((MapActivity) dialog.getActivity()).mapState.exportDialogClosed = true;
                ((MapActivity) dialog.getActivity()).dataManager.layers.loadTracks();
                dialog.cancelTasks();
                dialog.dismiss();
                return;
            // Without a network connection nothing is cancelled or hidden; only a toast is shown,
            // centered by gravity 17 (Gravity.CENTER).
            default:
                if (AppUtil.isNetworkConnectingOrConnected()) {
                    int defaultMode = ExportDigthemeDialog.DEFAULT_MODE;
                    dialog.cancelTasks();
                    dialog.exportButton.setVisibility(View.GONE);
                    dialog.closeButton.setVisibility(View.GONE);
                    dialog.exportImagesCheckBox.setVisibility(View.GONE);
                    dialog.cancelButton.setVisibility(View.VISIBLE);
                    // Buttons are switched to the running state first, then onLogin either exports
                    // at once or logs in before exporting.
                    dialog.onLogin();
                } else {
                    Toast toast = Toast.makeText(dialog.getActivity(), R.string.you_are_not_connected_to_internet, Toast.LENGTH_LONG);
                    toast.setGravity(17, 0, 0);
                    toast.show();
                }
                return;
        }
    }

    public ExportButtonListener(ExportDigthemeDialog dialog, int mode) {
        this.mode = mode;
        this.dialog = dialog;
    }

    public ExportButtonListener(ExportDigthemeDialog dialog, ListUtils marker) {
        this(dialog, 2);
    }

    public ExportButtonListener(ExportDigthemeDialog dialog, Object marker) {
        this(dialog, 1);
    }
}
