/*
 * Builds the new-registration dialog. It gathers the registration forms, keeps those that may be
 * registered now, and shows their display names in a list whose choice FormChoiceListener handles.
 * With the registerChildren argument set, the list holds only the child themes of the selected
 * geometry's form instead of top-level forms.
 */
package app.registration;

import app.selection.AlertDialogWrapper;
import app.selection.AlertDialogBuilder;

import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;

import app.sync.SyncRecord;
import registration.RegistrationsModel;
import no.soldetec.ApplicationController;
import no.soldetec.data.model.metadata.Form;
import no.soldetec.data.source.adaptive.getdigithemebyuuid.ChildTheme;
import no.soldetec.norgeskart.R;

public class NewRegistrationDialog extends DialogFragment {
    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        Form trackForm = ApplicationController.instance.getServiceRegistry().metadata.getTrackForm();
        ArrayList<String> childForms = null;
        // The fragment must be created with arguments; a missing registerChildren key reads as
        // false.
        final Bundle args = getArguments();
        final boolean registerChildren = args.getBoolean("registerChildren");
        if (registerChildren) {
            final RegistrationsModel registrationsModel = ApplicationController.instance.getServiceRegistry().registrationsModel;
            SyncRecord geometry = registrationsModel.getSelectedGeometry();
            // The selected geometry's title is used as a table name to find its form, whose child
            // themes give the table names allowed in child mode. childForms stays null otherwise
            // and is read only when registerChildren is true.
            Form f = ApplicationController.instance.getServiceRegistry().registrationsModel.metadata
                    .getFormFromTableName(geometry.getTitle());
            childForms = new ArrayList<>();
            for (ChildTheme cformName : f.getChildThemes()) {
                childForms.add(cformName.getFormTableName());
            }
        }
        ArrayList<Form> forms = ApplicationController.instance.getServiceRegistry().metadata.getRegistrationForms();
        // filter by mode and task group; child forms only when registering children
        String mode = ApplicationController.instance.getServiceRegistry().registrationsModel.text;
        ArrayList<String> filteredFormList = new ArrayList<>();
        // A null mode applies no mode filter; otherwise a form's mode must equal it exactly. Both
        // loops then apply the same tests: the table is not Media, the form is editable, it has
        // task group 0 in top-level use or is listed in childForms, and it is not the track form.
        if (mode == null) {
            for (Form form : forms) {
                if (!form.getTableName().equals("Media")) {
                    if (form.isEditable() && (((!registerChildren) && (form.getTaskGroup() == 0))
                            || (registerChildren && (childForms.contains(form.getTableName()))))) {
                        if (trackForm == null || !form.getTableName().equals(trackForm.getTableName())) {
                            filteredFormList.add(form.getName());
                        }
                    }

                }
            }
        } else {
            for (Form form : forms) {
                if (form.getMode().equals(mode)) {
                    if (!form.getTableName().equals("Media")) {
                        if (form.isEditable() && (((!registerChildren) && (form.getTaskGroup() == 0))
                                || (registerChildren && (childForms.contains(form.getTableName()))))) {
                            if (trackForm == null || !form.getTableName().equals(trackForm.getTableName())) {
                                filteredFormList.add(form.getName());
                            }

                        }
                    }

                }
            }
        }
        // Names keep the order in which getRegistrationForms returned them; an empty result gives
        // an empty list.
        String[] formNames = filteredFormList.toArray(new String[filteredFormList.size()]);

        AlertDialogBuilder builder = new AlertDialogBuilder(getActivity());
        builder.title(R.string.new_registration);
        builder.items(formNames);
        builder.itemsCallback(new FormChoiceListener(this));

        // List items are display names, which FormChoiceListener turns back into forms through the
        // metadata lookup.
        return new AlertDialogWrapper(builder);
    }
}
