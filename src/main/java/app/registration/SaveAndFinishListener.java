/*
 * Saves edits to an existing registration when clicked. It hides the keyboard and validates the
 * fields. Only for a valid form does it stamp the update time, store the geometry and new images,
 * set a result code by shape and run the after-save tasks. The registration then closes unless a
 * next or previous related form is hinted, in which case it stays open and refreshes its buttons.
 */
package app.registration;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import registration.RegistrationsModel;
import no.soldetec.ApplicationController;
import no.soldetec.data.model.metadata.Field;
import no.soldetec.data.model.metadata.Form;
import no.soldetec.ui.fragments.registration.RegistrationFragment;

public final class SaveAndFinishListener implements View.OnClickListener {
    public final RegistrationFragment fragment;

    public SaveAndFinishListener(RegistrationFragment fragment) {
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
        // The outcome is kept on the fragment; an invalid form stops here with nothing saved.
        fragment.formValid = fragment.validateFields(true);

        if (fragment.formValid) {
            Field updatedDateField = fragment.form.getUpdatedDateField();
            if (updatedDateField != null)
                updatedDateField.setValueText("" + System.currentTimeMillis());

            registrationsModel.updateExistingGeometry(fragment.form);
            RegistrationFragment.saveNewImageFields(fragment, fragment.form);

            // Result codes are 3 for a point, 6 for a line or polygon, and 9 for any other shape.
            if (fragment.form.getShape() == Form.Shape.point) {
                fragment.getActivity().setResult(3);
            } else if (fragment.form.getShape() == Form.Shape.polyline || fragment.form.getShape() == Form.Shape.polygon) {
                fragment.getActivity().setResult(6);
            } else {
                fragment.getActivity().setResult(9);
            }
            registrationsModel.runTasksAfterSave(fragment.form);

            if (fragment.nextFormHint == null && fragment.prevFormHint == null) {
                fragment.closeRegistration();
            } else {
                fragment.updateButtonVisibility();
            }
        }
    }
}
