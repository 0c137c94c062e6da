/*
 * Saves a new registration when clicked. A form with an access-control field first needs the user
 * to hold a group role, and the first role is written into that field. The fields are then
 * validated. If they are valid, the date fields are stamped, the geometry and new images are
 * saved, track state is updated for lines and areas, a result code is set from the shape or the
 * model's counter, the after-save tasks run and the registration closes.
 */
package app.registration;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import app.callback2.ApplicationModel;
import app.selection.AlertDialogBuilder;
import app.storage2.Credentials;
import app.storage2.CredentialsDao;
import app.storage2.TrackDao;
import registration.RegistrationsModel;
import no.soldetec.ApplicationController;
import no.soldetec.data.model.metadata.Field;
import no.soldetec.data.model.metadata.Form;
import no.soldetec.norgeskart.R;
import no.soldetec.ui.fragments.registration.RegistrationFragment;

public final class SaveRegistrationListener implements View.OnClickListener {
    public final RegistrationFragment fragment;

    public SaveRegistrationListener(RegistrationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        RegistrationsModel registrationsModel = ApplicationController.instance.getServiceRegistry().registrationsModel;

        // hide virtual keyboard if it's open
        final InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

        final RegistrationFragment fragment = this.fragment;
        if (fragment.form.aclField != null) {
            CredentialsDao credentialsDao = (CredentialsDao) ApplicationController.instance.getServiceRegistry().getProvider("credentials");
            Credentials credentials = credentialsDao.loadCredentials();
            // A missing or empty role list blocks saving. A non-cancelable alert is shown and the
            // method returns before validation.
            if (credentials.groupRoles == null || credentials.groupRoles.size() <= 0) {
                final AlertDialogBuilder builder = new AlertDialogBuilder(fragment.getActivity());
                builder.cancelable = false;
                builder.canceledOnTouchOutside = false;
                builder.content(fragment.getResources().getString(R.string.group_role_required_msg));
                builder.positiveText(R.string.ok);
                builder.show();
                return;
            }
            // Only the first group role is used: roles [a, b] store "a".
            fragment.form.aclField.setValueText((String) credentials.groupRoles.get(0));
        }

        fragment.formValid = fragment.validateFields(true);
        if (fragment.formValid) {
            Field registeredDateField = fragment.form.getRegisteredDateField();
            long now = System.currentTimeMillis();
            // The registered date is set only when it is empty, so re-saving keeps the first
            // value. Both dates use the same now, so on a first save they are equal.
            if (registeredDateField != null && (registeredDateField.getValueText() == null || registeredDateField.getValueText().length() == 0)) {
                registeredDateField.setValueText("" + now);
            }

            Field updatedDateField = fragment.form.getUpdatedDateField();
            if (updatedDateField != null)
                updatedDateField.setValueText("" + now);

            registrationsModel.saveNewGeometry(fragment.form, true, true);

            RegistrationFragment.saveNewImageFields(fragment, fragment.form);

            if (fragment.form.getShape() == Form.Shape.point) {
                registrationsModel.counter = 1;
                fragment.getActivity().setResult(1);
            } else if (fragment.form.getShape() == Form.Shape.polyline || fragment.form.getShape() == Form.Shape.polygon) {
                final ApplicationModel model = ApplicationController.instance.getServiceRegistry();
                Form trackForm = model.metadata.getMetadata().getTrackForm();
                // This form is the track form, finish the recorded track
                if (trackForm != null && fragment.form.getTableName().equals(trackForm.getTableName())) {
                    // Recording stops before the track is read back from the DAO below.
                    model.trackRecorder.stopRecording(null, false, false);
                }
                final TrackDao trackdao = (TrackDao) model.getProvider("tracks");

                // Reload the saved track into the track manager
                model.trackStore.updateCurrentTrack(trackdao.getTrack(fragment.form.getShapeId()));

                // counter mirrors the result code for points (1) and for lines or areas (4) while
                // runTasksAfterSave runs, and it is reset to 0 afterwards.
                registrationsModel.counter = 4;
                fragment.getActivity().setResult(4);
            } else if (registrationsModel.counter == 0) {
                fragment.getActivity().setResult(7);
            } else {
                fragment.getActivity().setResult(registrationsModel.counter);
            }

            registrationsModel.runTasksAfterSave(fragment.form);

            registrationsModel.counter = 0;
            // After a valid save the registration always closes here, unlike
            // SaveAndFinishListener, which stays open when a form hint exists.
            fragment.closeRegistration();
        }
    }
}
