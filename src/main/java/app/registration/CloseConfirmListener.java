/*
 * Handles the positive answer of the close-confirmation dialog for a registration. While the
 * register button is visible, it sets an activity result code by form shape and cleans up track
 * data for line or area forms. In every case it then marks the form unchanged, closes the
 * registration and dismisses the dialog, in that order.
 */
package app.registration;

import app.selection.AlertDialogWrapper;
import app.selection.SelectionCallback;
import app.selection.DialogAction;

import android.view.View;

import app.callback2.ApplicationModel;
import app.storage2.TrackDao;
import registration.RegistrationsModel;
import no.soldetec.ApplicationController;
import no.soldetec.data.model.metadata.Form;
import no.soldetec.ui.fragments.registration.RegistrationFragment;

public final class CloseConfirmListener implements SelectionCallback {
    public final RegistrationFragment fragment;

    public CloseConfirmListener(RegistrationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onSelectionChanged(AlertDialogWrapper dialog, DialogAction result) {
        RegistrationFragment fragment = this.fragment;
        if (fragment.registerButton.getVisibility() == View.VISIBLE) { // Only set a result while the register button is shown
            // Point forms return result code 2, lines and polygons may return 5, and any other
            // shape returns 8.
            if (fragment.form.getShape() == Form.Shape.point) {
                fragment.getActivity().setResult(2);
            } else if (fragment.form.getShape() == Form.Shape.polyline || fragment.form.getShape() == Form.Shape.polygon) {
                final ApplicationModel model = ApplicationController.instance.getServiceRegistry();
                Form trackForm = model.metadata.getTrackForm();

                // This form is the track form, don't delete the track
                if (trackForm != null && fragment.form.getTableName().equals(trackForm.getTableName())) {
                    // Stopping the recording here leaves the activity result unset on this path.
                    model.trackRecorder.stopRecording(null, false, false);
                } else if (!fragment.fixTrack) {
                    final String schema = fragment.form.getTableName();
                    // The track is removed from both the track store and the tracks DAO, keyed by
                    // the form's shape id, before result 5 is returned.
                    model.trackStore.deleteTrack(schema, fragment.form.getShapeId(), true);
                    TrackDao trackdao = (TrackDao) model.getProvider("tracks");
                    trackdao.deleteTrack(fragment.form.getShapeId());

                    fragment.getActivity().setResult(5);
                }
            } else {
                fragment.getActivity().setResult(8);
            }
        }
        RegistrationsModel registrationsModel = ApplicationController.instance.getServiceRegistry().registrationsModel;
        registrationsModel.markUnchanged(fragment.form);
        fragment.closeRegistration();
        dialog.dismiss();
    }
}
