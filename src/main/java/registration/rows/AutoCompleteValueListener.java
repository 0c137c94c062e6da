/*
 * Reacts when a controlling field changes by switching the dependent AutoCompleteRow to the
 * codelist that the controller's selection points to. The controller's index is mapped to a
 * selector, shifted down by one when the controller has a no-choice entry. The row is rebuilt only
 * when that selector differs from the current one. Rebuilding refills the row's items, resets the
 * field to its null index and empties the text box. Any exception empties the list and text and
 * shows a long toast naming both fields' titles.
 */
package registration.rows;

import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;

import no.soldetec.ApplicationController;
import no.soldetec.data.model.metadata.Field;
import no.soldetec.data.model.metadata.MetadataModel;
import no.soldetec.data.model.metadata.codelist.Codelist;

public final class AutoCompleteValueListener implements Field.ValueChangedListener {
    public final AutoCompleteRow row;

    public AutoCompleteValueListener(AutoCompleteRow row) {
        this.row = row;
    }

    @Override
    public final void valueChanged(Field controller) {
        AutoCompleteRow row = this.row;
        TextView autoCompleteView = row.autoCompleteView;
        ArrayAdapter adapter = row.adapter;
        ArrayList items = row.items;
        Field autoCompleteField = row.field;

        try {
            Codelist codelist = MetadataModel.getInstance().getCodelist(controller.getCodelistName());
            String metadataSelector;
            if (controller.isNochoice()) {
                // A controller on its null index selects no codelist, which gives a null selector.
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
            if (!autoCompleteField.getListSelectorField().equals(metadataSelector)) {
                autoCompleteField.setCodelistName(metadataSelector);
                items.clear();
                Collections.addAll(items, autoCompleteField.getListElements());
                adapter.notifyDataSetChanged();

                // The old index would point into a different list, so the value is reset to the
                // null index and the box is cleared.
                autoCompleteField.setValueListIndex(autoCompleteField.getListNullIndex());
                autoCompleteView.setText("");
            }
        } catch (Exception e) {
            Log.e("AutoCompleteSpinnerRow", "Error during initialization of spinner", e);
            items.clear();
            adapter.notifyDataSetChanged();
            autoCompleteView.setText("");
            Toast.makeText(ApplicationController.instance.getApplicationContext(), "Uventet feil i " + autoCompleteField.getTitle() + ", prøv å velg " + controller.getTitle() + " på nytt", Toast.LENGTH_LONG).show();
        }
    }
}
