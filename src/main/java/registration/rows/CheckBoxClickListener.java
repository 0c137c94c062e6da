/*
 * Handles a tap on a CheckboxRow's box. It hides the soft keyboard, stores the checked state in
 * the field and refreshes field visibility when other fields depend on this one. It then clears
 * any error and flags the form as changed by the user once.
 */
package registration.rows;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;

import no.soldetec.data.model.metadata.Field;

public final class CheckBoxClickListener implements View.OnClickListener {
    public final CheckboxRow row;

    public CheckBoxClickListener(CheckboxRow row) {
        this.row = row;
    }

    @Override
    public final void onClick(View view) {
        CheckboxRow row = this.row;

        // Hide keyboard if a checkbox is clicked
        InputMethodManager imm = (InputMethodManager)view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

        row.fragment.updateFieldWidgets();

        // Read after the click, so this is the new state; unchecking clears the error just as
        // checking does.
        boolean isChecked = ((CheckBox)view).isChecked();
        row.field.setValueBoolean(isChecked);

        if (row.field.isDependencyController()) {
            row.fragment.updateFieldVisibility();
        }

        row.field.setError(Field.ErrorType.NONE, null);
        row.setError(null);

        if (!row.form.isChangedByUser()) {
            row.form.setChangedByUser(true);
            row.fragment.updateButtonVisibility();
        }
    }
}
