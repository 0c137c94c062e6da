/*
 * One click listener serves several buttons of a DigiThemeRegListFragment, chosen by the action
 * code given at construction: 0 applies the show-all checkbox, 1 closes the list, and any other
 * value starts a new registration.
 */
package app.category;

import android.view.View;
import android.widget.Toast;

import no.soldetec.ApplicationController;
import no.soldetec.data.model.metadata.Form;
import no.soldetec.norgeskart.R;
import no.soldetec.ui.activities.MapActivity;

public final class FragmentClickHandler implements View.OnClickListener {
    public final DigiThemeRegListFragment fragment;
    public final int action;

    public FragmentClickHandler(DigiThemeRegListFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        DigiThemeRegListFragment fragment = this.fragment;
        switch (action) {
            case 0:
                boolean bChecked = fragment.showAllCheckBox.isChecked();
                // For Shape.none the click has no effect at all.
                if (fragment.shape != Form.Shape.none) {
                    // Visibility is only stored permanently when the user elects to show all
                    if (bChecked) {
                        // The key is the data table name followed by the code, e.g. table poi_form
                        // with code 3 gives poi_form3.
                        ApplicationController.instance.preferences.edit().putBoolean(fragment.dataTable + fragment.code, bChecked).apply();
                        DataChangedEvent dataChangedEvent = new DataChangedEvent();
                        ApplicationController.eventBus.post(dataChangedEvent);
                    }
                    // The task runs whether the box is checked or unchecked, so unchecking still
                    // updates stored visibility through the DAOs.
                    new ShowAllTask(fragment, bChecked).execute(new Void[0]);
                }
                break;
            case 1:
                // Inside MapActivity the back stack is popped to return to the map; in any other
                // host the activity finishes.
                if (fragment.getActivity() instanceof MapActivity) {
                    fragment.getActivity().getSupportFragmentManager().popBackStack();
                } else {
                    fragment.getActivity().finish();
                }
                break;
            default:
                // The toast replaces the new registration only when the record count equals
                // Integer.MAX_VALUE. Otherwise a registration is started for the fragment's table
                // under its parent table and schema id.
                if (fragment.records.size() == Integer.MAX_VALUE) {
                    Toast toast = Toast.makeText(fragment.getContext(), fragment.getResources().getString(R.string.max_number_of_children_is) + ' ' + Integer.MAX_VALUE, Toast.LENGTH_LONG);
                    toast.show();
                } else {
                    ApplicationController.instance.getServiceRegistry().registrations.newRegistration(fragment.getActivity(), fragment.dataTable, fragment.parentDataTable, fragment.parentSchemaId);
                }
                break;
        }
    }
}
