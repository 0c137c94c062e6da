/*
 * Handles spinner selection in a numeric-spinner row. When the chosen index differs from the
 * field's stored index, it hides the keyboard, stores the index and passes line colour and style
 * hints to the form. It also refreshes dependent fields, toggles the free-number input for
 * list_numeric fields and copies the index to a twin field. After that it updates the required
 * marker whenever the field is required.
 */
package registration.rows;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;

import no.soldetec.data.model.metadata.Field;
import no.soldetec.data.model.metadata.Field.ErrorType;
import no.soldetec.data.model.metadata.Field.InputType;
import no.soldetec.data.model.metadata.Field.LineStyle;
import no.soldetec.data.model.metadata.Form;

public final class NumericSpinnerListener implements AdapterView.OnItemSelectedListener {

    public final NumericSpinnerRow row;

    public NumericSpinnerListener(NumericSpinnerRow gui) {
        this.row = gui;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        NumericSpinnerRow row = this.row;

        // The guard makes a selection of the already-stored index a no-op apart from the required
        // marker. refreshValue's setSelection call therefore does not re-run these side effects.
        if (row.field.getValueListIndex() != position) {
            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            // A change occurred so set up field and gui to reflect this
            row.fragment.updateFieldWidgets();
            // updateFieldWidgets has just run while the field still held the old index.
            row.field.setValueListIndex(position);

            Field field = row.field;
            int hintLineColor = field.getColorHint();
            Form form = row.form;

            // -1 means the field gives no colour hint, so the form's line colour is left alone.
            if (hintLineColor != -1)
                form.setLineColor(hintLineColor);
            LineStyle hintLineStyle = field.getLineHint();
            if (hintLineStyle != null)
                form.setLineStyle(hintLineStyle);

            if (row.field.isDependencyController())
                row.fragment.updateFieldVisibility();

            if (row.field.getInputType() == InputType.list_numeric) {
                // The last spinner entry means "type a number". The input is shown and its current
                // text becomes the value text. Empty text shows the range string as a red error.
                // Otherwise any stored error message is shown.
                if (position == (parent.getCount() - 1)) {
                    String numStr = row.editText.getText().toString();
                    if (numStr == null || numStr.trim().length() == 0) {
                        // no text
                        row.setError(row.field.getRangeString());
                    } else {
                        if (row.field.getErrorMessage() != null)
                            row.setError(row.field.getErrorMessage());

                    }
                    row.editText.setVisibility(View.VISIBLE);
                    row.field.setValueText(numStr);
                } else if (position < parent.getCount() - 1) {
                    // Any other entry hides the input and drops the typed value. The error is
                    // cleared only when the entry maps to a code or the field is optional. A
                    // required field on an entry without a code keeps its error.
                    row.editText.setVisibility(View.GONE);
                    row.field.setValueText(null);
                    if (row.field.listIndexToCode(position) != null || !row.field.isRequired()) {
                        row.field.setError(ErrorType.NONE, null);
                        row.setError(null);
                    }

                }
            } else {
                // Fields without a typed-number option clear their error only when the entry maps
                // to a code.
                if (row.field.listIndexToCode(position) != null) {
                    row.field.setError(ErrorType.NONE, null);
                    row.setError(null);
                }

            }

            // Set twin value if available
            if (row.field.getTwinField() != null) {
                // The twin is looked up by name in the form, given the same index with its error
                // cleared, and the fragment is notified of it. A missing twin is only logged.
                Field twin = row.form.getGuiField(row.field.getTwinField());
                if (twin != null) {
                    twin.setValueListIndex(position);
                    twin.setError(ErrorType.NONE, null);
                    row.fragment.notifyFieldChanged(twin);
                } else
                    Log.e("NumericSpinnerRow", "Twin field " + row.field.getTwinField() + " not found for form " + row.form.getName());
            }
        }

        // Uses the stored index, which equals position after a change. The marker is hidden only
        // when that index maps to a code.
        if (row.field.isRequired())
            if (row.field.listIndexToCode(row.field.getValueListIndex()) != null) {
                row.requiredView.setVisibility(View.GONE);
            } else {
                row.requiredView.setVisibility(View.VISIBLE);
            }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

}
