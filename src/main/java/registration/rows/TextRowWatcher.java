/*
 * Copies each edit of a TextRow into the field's text value, then updates the error, the form's
 * changed flag and the required marker.
 */
package registration.rows;

import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import no.soldetec.data.model.metadata.Field;

public final class TextRowWatcher implements TextWatcher {
    public final TextRow row;

    public TextRowWatcher(TextRow row) {
        this.row = row;
    }

    @Override
    public final void afterTextChanged(Editable s) {
        TextRow row = this.row;
        String myText = row.textField.getText().toString();
        row.field.setValueText(myText);

        // Typing clears only a BLANK error; its message is replaced by the field's range string in
        // dark grey, and other error types stay.
        if (s.length() > 0 && row.field.getError() == Field.ErrorType.BLANK) {
            row.field.setError(Field.ErrorType.NONE, null);
            row.showError(Color.DKGRAY, row.field.getRangeString());
        }

        // Set once, so the button refresh runs only on the first user edit.
        if (!row.form.isChangedByUser()) {
            row.form.setChangedByUser(true);
            row.fragment.updateButtonVisibility();
        }

        // If it is required, hide the *
        if (row.field.isRequired()) {
            // Whitespace-only text such as "  " trims to empty and keeps the star visible.
            if (row.field.getValueText() != null && !row.field.getValueText().trim().equals("")) {
                row.requiredView.setVisibility(View.GONE);
            } else {
                row.requiredView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
