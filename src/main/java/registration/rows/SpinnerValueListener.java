/*
 * Rebuilds a dependent SpinnerRow's list whenever the controller field it was registered on in
 * SpinnerRow's constructor changes. The controller's index is turned into a codelist selector:
 * shifted down by one when the controller has a no-choice entry, and null when it sits on its null
 * index. Only a selector that differs from the field's current one replaces the elements and
 * resets both field and spinner to the null index. Any exception empties the list, resets the
 * selection and shows a long toast naming both fields' titles.
 */
package registration.rows;

import android.util.Log;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;

import no.soldetec.ApplicationController;
import no.soldetec.data.model.metadata.Field;
import no.soldetec.data.model.metadata.MetadataModel;
import no.soldetec.data.model.metadata.codelist.Codelist;

/*
  Whenever a change happens to the controller field,
  this should be triggered
 */
public final class SpinnerValueListener implements Field.ValueChangedListener {
    public final SpinnerRow row;

    public SpinnerValueListener(SpinnerRow row) {
        this.row = row;
    }

    @Override
    public final void valueChanged(Field controller) {
        SpinnerRow row = this.row;
        AdapterView spinnerView = row.spinnerView;
        ArrayAdapter adapter = row.adapter;
        ArrayList items = row.elements;
        Field spinnerField = row.field;

        try {
            Codelist codelist = MetadataModel.getInstance().getCodelist(controller.getCodelistName());
            String metadataSelector;
            if (controller.isNochoice()) {
                if (controller.getValueListIndex() == controller.getListNullIndex()) {
                    metadataSelector = null;
                } else {
                    // With the no-choice shift, controller index 3 reads codelist entry 2.
                    metadataSelector = codelist.getSelectorCodelistFromIndex(controller.getValueListIndex() - 1);
                }
            } else {
                metadataSelector = codelist.getSelectorCodelistFromIndex(controller.getValueListIndex());
            }

            // Only update when changed
            if (!spinnerField.getListSelectorField().equals(metadataSelector)) {
                spinnerField.setCodelistName(metadataSelector);
                items.clear();
                Collections.addAll(items, spinnerField.getListElements());
                adapter.notifyDataSetChanged();

                // The field is reset before the spinner, so the selection listener's early return
                // ignores the callback that setSelection causes.
                spinnerField.setValueListIndex(spinnerField.getListNullIndex());
                spinnerView.setSelection(spinnerField.getListNullIndex());
            }
        } catch (Exception e) {
            Log.e("SpinnerRow", "Error during initialization of spinner", e);
            items.clear();
            adapter.notifyDataSetChanged();
            spinnerField.setValueListIndex(spinnerField.getListNullIndex());
            spinnerView.setSelection(spinnerField.getListNullIndex());
            Toast.makeText(ApplicationController.instance.getApplicationContext(), "Uventet feil i " + spinnerField.getTitle() + ", prøv å velg " + controller.getTitle() + " på nytt", Toast.LENGTH_LONG).show();
        }
    }
}
