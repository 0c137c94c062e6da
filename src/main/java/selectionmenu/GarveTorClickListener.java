/*
 * Button handler for the GarveTor selection menu; the action is fixed by mode at construction.
 * Check-in reads the selected point's form, then either opens the check-in dialog or shows a
 * dialog saying why it cannot. Details opens the details panel for the selection. Hiding changes
 * track visibility in storage and refreshes the map. The check-in and details actions read the
 * selection at click time.
 */
package selectionmenu;

import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import app.bratevel.CheckInDialog;

import app.selection.AlertDialogBuilder;

import app.layers2.LayerConfig;

import marker.OverloadMarker;

import no.soldetec.ApplicationController;
import no.soldetec.data.model.metadata.Form;
import no.soldetec.norgeskart.R;
import no.soldetec.norgeskart.ui.activities.GarveTorDetailsActivity;
import no.soldetec.ui.activities.MapActivity;

import app.dravetra.AppUtil;

import app.markers.Poi;

import app.storage2.TrackDao;

import util.StringUtils;

import app.sync.SyncRecord;

import bratevel.GarveTorDetailsFragment;

import app.storage.GarveTorVisitedDao;

/**
 * Mode 0 checks in at the selected destination, mode 1 opens its details, and any other mode hides
 * the GarveTor tracks. The constructor overloads choose the mode.
 */
public final class GarveTorClickListener implements View.OnClickListener {
    public final GarveTorSelectionMenu owner;
    public int mode = 0;

    public GarveTorClickListener(GarveTorSelectionMenu owner) {
        this.owner = owner;
    }

    public final void onClick(View v) {
        switch(mode) {
            case 0: {
                // Checking in needs a GarveTor session id. Without one, only a toast is shown.
                if(LayerConfig.getGarvetorSessionId() == null) StringUtils.showToast(ApplicationController.instance, R.string.must_be_logged_in_to_check_in, Toast.LENGTH_LONG);
                else {
                    // Nothing happens when no geometry is selected.
                    Poi selectedPoi = (Poi) owner.activity.mapFragment.registrationsModel.getSelectedGeometry();
                    if (selectedPoi != null) {
                        Form schemaForm = ApplicationController.instance.getServiceRegistry().formManager.getSelectionFormFromTableName(selectedPoi.description);
                        // "id" identifies the destination for the visit check and the dialog; a
                        // missing "navn" becomes an empty name.
                        String destinationId = schemaForm.getField("id").getValueText();
                        String destinationName = schemaForm.getField("navn").getValueText();
                        if(destinationName == null) destinationName = "";
                        // A destination already visited today opens the dialog at once and skips
                        // every location check.
                        if (GarveTorVisitedDao.getInstance().hasVisitedToday(destinationId)) {
                            CheckInDialog.newInstance(destinationId, destinationName).show(owner.activity.getSupportFragmentManager(), "GarvetorCheckInDialog");
                        } else {
                            // Last known fix from the location provider; without one the
                            // no-location dialog is shown.
                            Location gpsLocation = ApplicationController.instance.getServiceRegistry().locationProvider.lastLocation;
                            if (gpsLocation != null) {
                                // Checks run in order: mock fix, fix age, then distance, and the
                                // first that fails shows its dialog. isMock exists only from API
                                // 31, so on older versions a mock fix passes this step.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && gpsLocation.isMock()) {
                                    AlertDialogBuilder dialog = new AlertDialogBuilder(owner.activity);
                                    dialog.content(R.string.mock_location_can_not_be_used);
                                    // Each dialog is set not cancelable, also by outside touch,
                                    // with OK as its button.
                                    dialog.cancelable = false;
                                    dialog.canceledOnTouchOutside = false;
                                    dialog.positiveText(R.string.ok);
                                    dialog.show();
                                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && Math.abs(System.currentTimeMillis() - gpsLocation.getTime()) > 10 * 60 * 1000) {
                                    // more that 10 minutes diff
                                    AlertDialogBuilder dialog = new AlertDialogBuilder(owner.activity);
                                    // Reached when fix time and device clock differ by more than
                                    // 600000 ms in either direction, for example for a fix 11
                                    // minutes (660000 ms) old; below API 26 this check is skipped.
                                    dialog.content(R.string.too_large_diff_gps_time_garvetor);
                                    dialog.cancelable = false;
                                    dialog.canceledOnTouchOutside = false;
                                    dialog.positiveText(R.string.ok);
                                    dialog.show();
                                } else {
                                    // The point's y is used as latitude and its x as longitude to
                                    // build a Location to measure against.
                                    Location poiLocation = new Location("Poi");
                                    poiLocation.setLatitude(selectedPoi.locationInfo.coordinate.y);
                                    poiLocation.setLongitude(selectedPoi.locationInfo.coordinate.x);
                                    // distanceTo gives metres, so a fix 80 m away opens the dialog
                                    // and one 150 m away gets the too-far message.
                                    if (gpsLocation.distanceTo(poiLocation) < 100)
                                        CheckInDialog.newInstance(destinationId, destinationName).show(owner.activity.getSupportFragmentManager(), "GarvetorCheckInDialog");
                                    else {
                                        AlertDialogBuilder dialog = new AlertDialogBuilder(owner.activity);
                                        dialog.content(R.string.too_far_from_detsination_to_check_in);
                                        dialog.cancelable = false;
                                        dialog.canceledOnTouchOutside = false;
                                        dialog.positiveText(R.string.ok);
                                        dialog.show();
                                    }
                                }
                            } else {
                                AlertDialogBuilder dialog = new AlertDialogBuilder(owner.activity);
                                dialog.content(R.string.no_gps_location_when_check_in);
                                dialog.cancelable = false;
                                dialog.canceledOnTouchOutside = false;
                                dialog.positiveText(R.string.ok);
                                dialog.show();
                            }
                        }
                    }
                }
                break;
            }
            case 1: {
                // Schema id from the form of the selection's title, passed to the details fragment
                // opened in the panel.
                SyncRecord sr = owner.activity.mapFragment.registrationsModel.getSelectedGeometry();
                Form schemaForm = ApplicationController.instance.getServiceRegistry().formManager.getSelectionFormFromTableName(sr.getTitle());
                MapActivity act = owner.activity;
                Intent intent = new Intent(act, GarveTorDetailsActivity.class);
                Bundle addonsBundle = new Bundle();
                addonsBundle.putLong("schemaId", schemaForm.getId());
                intent.putExtras(addonsBundle);
                AppUtil.openFragmentInPanel(act, GarveTorDetailsFragment.class, intent, 0, true);
                break;
            }
            default: {
                // Passing false hides every GarveTor track; the refresh redraws the map without
                // them.
                TrackDao.getInstance().setVisibilityByDataTable(GarveTorSelectionMenu.dataTable, null, false);
                ApplicationController.instance.getServiceRegistry().mapController.refresh();
                break;
            }
        }
    }

    /**
     * Mode 0 checks in, 1 opens details, any other value hides tracks.
     */
    public GarveTorClickListener(GarveTorSelectionMenu owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    // The parameter only selects this overload, which creates the details listener.
    public GarveTorClickListener(GarveTorSelectionMenu owner, Object unused) {
        // A null cast to Object, as in (Object) null, reaches this overload.
        this(owner, 1);
    }

    // The parameter only selects this overload, which creates the hide-route listener.
    public GarveTorClickListener(GarveTorSelectionMenu owner, OverloadMarker unused) {
        // An uncast null reaches this overload, because OverloadMarker is more specific than
        // Object and int cannot take null.
        this(owner, 2);
    }
}
