package callback;

import android.widget.Toast;

import java.util.ArrayList;

import app.dialog.LivePointServiceDialog;
import export.TrackListCallback;
import no.soldetec.ApplicationController;
import no.soldetec.norgeskart.R;

/**
 * Result of the live-point load started after a service is saved in LivePointServiceDialog: the
 * waiting dialog closes, each failed service is named in a toast, the service list is refreshed and
 * the service dialog closes.
 */
public final class ActionCallback implements TrackListCallback {
    public final LivePointServiceDialog dialog;

    public ActionCallback(LivePointServiceDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onTracksLoaded(ArrayList<String> errorMessages) {
        if (dialog.captureDirection != null) {
            dialog.captureDirection.dismiss();
            dialog.captureDirection = null;
        }
        for (String message : errorMessages) {
            Toast.makeText(ApplicationController.instance.getApplicationContext(),
                ApplicationController.instance.getResources().getText(R.string.could_not_retrieve_points_from_service) + " " + message, Toast.LENGTH_LONG).show();
        }
        if (dialog.listener != null) {
            dialog.listener.refresh();
        }
        if (dialog.isAdded()) {
            dialog.dismissAllowingStateLoss();
        }
    }
}
