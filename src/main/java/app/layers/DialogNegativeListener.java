/*
 * Negative-button handler for three MapActivity dialogs, with action choosing the response:
 * replace a running tile download with a new area download, store a value under
 * userInformedAppVersion and close the dialog, or resume track recording.
 */
package app.layers;

import android.content.Intent;

import app.callback2.TrackerModel;
import app.map.LayerManager;
import app.search.MapTrackingMode;
import app.selection.AlertDialogWrapper;
import app.selection.SelectionCallback;
import app.selection.DialogAction;

import compat.ColorHelper;

import no.soldetec.ApplicationController;
import no.soldetec.norgeskart.MapActivity;
import no.soldetec.tasks.tiles.TileDownloadService;

public final class DialogNegativeListener implements SelectionCallback {
    public final int action;
    public final MapActivity activity;

    public DialogNegativeListener(MapActivity activity, int action){
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onSelectionChanged(AlertDialogWrapper dialog, DialogAction selection) {
        MapActivity activity = this.activity;
        switch(action){
            case 0:
                // The running TileDownloadService is stopped before the layer reload and the new
                // download request.
                activity.stopService(new Intent(activity, TileDownloadService.class));
                activity.reloadLayer(LayerManager.getCurrent().selectedLayer);
                // "Continue": the running download is stopped and the new area download starts.
                activity.downloadArea(LayerManager.getCurrent().selectedLayer.key);
                return;
            case 1:
                dialog.dismiss();
                com.android.billingclient.api.c_2 updateAvailability = ApplicationController.instance.getServiceRegistry().getBillingClient(null);
                // commit writes the preference synchronously before this handler returns.
                ApplicationController.instance.preferences.edit().putInt("userInformedAppVersion", (Integer) updateAvailability.h).commit();
                return;
            default:
                // Recording is paused first and resumed only when the permission helper returns 0;
                // any other result requests location permission with START_TRACKING as the mode.
                TrackerModel.getInstance().pauseRecording();
                boolean examine1 = ColorHelper.checkPermission(activity, "android.permission.ACCESS_FINE_LOCATION") == 0;
                if (examine1) {
                    TrackerModel.getInstance().resumeRecording();
                } else {
                    activity.requestLocationPermission(MapTrackingMode.START_TRACKING, true);
                }
                dialog.dismiss();
                return;
        }

    }
}
