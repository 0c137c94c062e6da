/*
 * Keeps an AutoCompleteRow's Field in step with what the user types. Each edit is matched exactly
 * against the row's items, and the result is stored as a list index and a text value. Then the
 * error, the form's changed flag and the required marker are updated.
 */
package registration.rows;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import no.soldetec.data.model.metadata.Field;

public final class AutoCompleteTextWatcher implements TextWatcher {
    public final AutoCompleteRow row;

    public AutoCompleteTextWatcher(AutoCompleteRow row) {
        this.row = row;
    }

    @Override
    public final void afterTextChanged(Editable s) {
        AutoCompleteRow row = this.row;

        // Make the error go away while entering text and immediately upon validation
        int newListIndex = row.items.indexOf(row.autoCompleteView.getText().toString());
        // No exact match stores the null index and clears the text value: typing "Pin" when items
        // hold "Pine" gives -1 here, while "Pine" itself stores its position.
        if (newListIndex < 0) {
            newListIndex = row.field.getListNullIndex();
            row.field.setValueText(null);
        } else {
            String curText = row.autoCompleteView.getText().toString();
            row.field.setValueText(curText);
        }

        row.field.setValueListIndex(newListIndex);
        if (s.length() > 0) {
            row.field.setError(Field.ErrorType.NONE, null);
            row.setError(null);
        } else {
            // An emptied box reopens the full list instead of clearing the error.
            row.autoCompleteView.showDropDown();
        }

        // The flag is set once, so the button refresh runs only on the first user edit.
        if (!row.form.isChangedByUser()) {
            row.form.setChangedByUser(true);
            row.fragment.updateButtonVisibility();
        }

        if (row.field.isRequired()) {
            if (row.field.listIndexToCode(row.field.getValueListIndex()) != null) {
                row.requiredView.setVisibility(View.GONE);
            } else {
                row.requiredView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {}
}
