/*
 * Handles clicks on a yes/no radio row. It hides the keyboard and maps the checked button to TRUE,
 * FALSE or null on the field. It then refreshes dependent fields, clears any error, marks the form
 * as changed and updates the required marker.
 */
package registration.rows;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RadioGroup;

import no.soldetec.data.model.metadata.Field.ErrorType;
import no.soldetec.norgeskart.R;

public final class RadioClickListener implements View.OnClickListener {
    public final RadioRow row;
    public final RadioGroup radioGroup;

    public RadioClickListener(RadioRow row,RadioGroup radioGroup){

        this.row = row;
        this.radioGroup = radioGroup;
    }

    @Override
    public void onClick(View v){

        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

        RadioRow row = this.row;

        row.fragment.updateFieldWidgets();

        // getCheckedRadioButtonId returns -1 when nothing is checked, which falls through to a
        // null value.
        int id = radioGroup.getCheckedRadioButtonId();
        if (id == R.id.yesButton) {
            row.field.setValueBoolean(Boolean.TRUE);
        } else if (id == R.id.noButton) {
            row.field.setValueBoolean(Boolean.FALSE);
        } else {
            row.field.setValueBoolean(null);
        }
        if (row.field.isDependencyController()) {
            row.fragment.updateFieldVisibility();
        }
        // Any click clears the error, even one that leaves no choice.
        row.field.setError(ErrorType.NONE, null);
        row.setError(null);
        if (!row.form.isChangedByUser()) {
            row.form.setChangedByUser(true);
            row.fragment.updateButtonVisibility();
        }
        if (row.field.isRequired()) {
            if (row.field.getValueBoolean() != null) { // true or false
                row.requiredView.setVisibility(View.GONE);
            } else {
                row.requiredView.setVisibility(View.VISIBLE);
            }

        }

    }

}
