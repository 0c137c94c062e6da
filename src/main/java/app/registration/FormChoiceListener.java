/*
 * Reacts to the user picking a form name in the new-registration list. Point forms and forms with
 * no geometry open the registration editor at once. Line and area forms instead start track
 * drawing on the map by setting up the shared TrackManager and notifying its listeners.
 */
package app.registration;

import android.content.Intent;

import app.callback2.ApplicationModel;
import app.dravetra.AppUtil;
import app.map.GeoPoint;
import app.selection.SelectionTextListener;
import app.track.TrackManager;
import registration.RegistrationsModel;

import no.soldetec.data.model.metadata.Form;
import no.soldetec.ui.activities.MapActivity;
import no.soldetec.ui.activities.RegistrationActivity;
import no.soldetec.ui.fragments.registration.RegistrationFragment;

public final class FormChoiceListener implements SelectionTextListener {
    public final NewRegistrationDialog dialog;

    public FormChoiceListener(NewRegistrationDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onItemText(int index, CharSequence item) {
        final MapActivity map = (MapActivity) dialog.getActivity();
        ApplicationModel model = map.applicationModel;
        RegistrationsModel registrationsModel = model.registrationsModel;
        TrackManager trackManager = model.trackStore;

        GeoPoint location = map.mapView.getMapCenterLatLon();

        // The item must be a String that matches a form name, since NewRegistrationDialog lists
        // form.getName() values. currentForm is set before any branch, so it is set even for
        // shapes that no branch handles.
        String formName = (String) item;
        Form form = registrationsModel.metadata.getForm(formName);
        registrationsModel.currentForm = form;

        if ((form.getShape() == Form.Shape.point) || (form.getShape() == Form.Shape.none)) {
            // Content is cleared only when not editing and a delete is in progress; otherwise
            // values already in the form are kept.
            if (!registrationsModel.isEditing && registrationsModel.isDeleting) {
                form.clearContent();
            }
            registrationsModel.setParentValues(form);
            // Only point forms get a location, and it is the current map centre.
            if (form.getShape() == Form.Shape.point) {
                form.setLocation(location);
            }
            Intent intent = new Intent(map, RegistrationActivity.class);
            intent.putExtra("formTableName", form.getTableName());
            intent.putExtra("editContent", registrationsModel.isEditing);
            intent.putExtra("launched", true);
            // The editor opens in a panel with request code 100, and the track cards are hidden
            // because no track is being drawn.
            AppUtil.openFragmentInPanel(map, RegistrationFragment.class, intent, 100, true);
            trackManager.setCardsVisible(false);
            trackManager.notifyListeners();
        } else if (form.getShape() == Form.Shape.polyline) {
            // Long panning stays off while drawing until DialogCallbackListener turns it back on.
            // isArea is false for lines and true for polygons, and both branches then show the
            // cards and record the form's table name.
            map.mapView.setLongPanEnabled(false);
            trackManager.isArea = false;
            trackManager.setCardsVisible(true);
            trackManager.setFormName(form.getTableName());
            trackManager.notifyListeners();
        } else if (form.getShape() == Form.Shape.polygon) {
            map.mapView.setLongPanEnabled(false);
            trackManager.isArea = true;
            trackManager.setCardsVisible(true);
            trackManager.setFormName(form.getTableName());
            trackManager.notifyListeners();
        }
    }
}
