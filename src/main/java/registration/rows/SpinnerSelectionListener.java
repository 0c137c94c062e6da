/*
 * Applies a user's spinner choice to a SpinnerRow's field and to everything that depends on it.
 * After skipping a reselection of the stored index, it hides the keyboard, lets the fragment
 * update its field widgets, stores the new index and restyles the form. It then clears the error
 * and shows or hides the other-text box according to the input type. Finally it mirrors the index
 * into a twin field when one is named, flags the form as changed and updates the required marker.
 */
package registration.rows;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;

import no.soldetec.data.model.metadata.Field;

public final class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {
    public final SpinnerRow row;

    public SpinnerSelectionListener(SpinnerRow row) {
        this.row = row;
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        SpinnerRow row = this.row;

        // Ignore selection of the value that is already selected
        if (row.field.getValueListIndex() == position) {
            return;
        }

        // Hide keyboard if a spinner selection is made
        InputMethodManager imm = (InputMethodManager)view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

        row.fragment.updateFieldWidgets();

        // Stored before updateStyle, which reads the index back from the field.
        row.field.setValueListIndex(position);
        row.updateStyle();

        if (row.field.isDependencyController()) {
            row.fragment.updateFieldVisibility();
        }

        // For the free-text input types the error is cleared on any choice; for other types, only
        // when the position maps to a code.
        if (row.field.getInputType() == Field.InputType.list_text || row.field.getInputType() == Field.InputType.editable_list) {
            row.field.setError(Field.ErrorType.NONE, null);
            row.setError(null);

            // we reached the last element (except the nochoice), ie the editable "other text field"
            if ((row.field.getInputType() == Field.InputType.editable_list || row.field.getOtherField() != null) && position == parent.getCount() - 1) {
                String curText = row.textField.getText().toString();
                row.textField.setVisibility(View.VISIBLE);
                row.field.setValueText(curText);
            } else {
                row.textField.setVisibility(View.GONE);
                row.field.setValueText(null);
            }
        } else {
            if (row.field.listIndexToCode(position) != null) {
                row.field.setError(Field.ErrorType.NONE, null);
                row.setError(null);
            }
        }

        // If one field relates to more than one form, update twin field and the forms
        if (row.field.getTwinField() != null) {
            // The twin is looked up by name among the form's GUI fields and given the same
            // position, so the index only means the same entry if both lists share their order.
            Field twinField = row.form.getGuiField(row.field.getTwinField());
            if (twinField != null) {
                twinField.setValueListIndex(position);
                twinField.setError(Field.ErrorType.NONE, null);
                row.fragment.notifyFieldChanged(twinField);
            } else {
                Log.e("SpinnerRow", "Twin field " + row.field.getTwinField() + " not found for form " + row.form.getName());
            }
        }

        if (!row.form.isChangedByUser()) {
            row.form.setChangedByUser(true);
            row.fragment.updateButtonVisibility();
        }

        // If it is required, hide the *
        if (row.field.isRequired()) {
            if (row.field.listIndexToCode(row.field.getValueListIndex()) != null) {
                row.requiredView.setVisibility(View.GONE);
            } else {
                row.requiredView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent) {
    }
}
