/*
 * Opens a waypoint dialog for the selected point when its description is "poi_form", and otherwise
 * falls back to the inherited editing behaviour.
 */
package app.layers;

import no.soldetec.ui.activities.MapActivity;

import app.dialog.WaypointDialog;
import app.markers.Poi;
import registration.RegistrationsModel;

public final class PoiFormActionHandler extends RegistrationsModel {
    // The organisation backend URL; LoginTask clears it when the login has no server name.
    public String backendUrl;

    @Override
    public final void editSelected(MapActivity mapActivity) {
        // Edit mode is set and delete mode cleared before either path, so the inherited handler
        // sees them as well.
        this.isEditing = true;
        this.isDeleting = false;
        Poi selectedPoi = this.layer.selectedPoi;
        if (selectedPoi == null || !selectedPoi.description.equals("poi_form")) {
            super.editSelected(mapActivity);
        } else {
            long id = selectedPoi.id;
            WaypointDialog.newInstance(mapActivity, id).show(mapActivity.getSupportFragmentManager(), "WaypointDialog");
        }
    }
}
