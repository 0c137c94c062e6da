/*
 * Copies the free-text "other" box of a SpinnerRow into the field's text value on every edit.
 */
package registration.rows;

import android.text.Editable;
import android.text.TextWatcher;

import no.soldetec.data.model.metadata.Field;

public final class OtherFieldTextWatcher implements TextWatcher {
    public final SpinnerRow row;

    public OtherFieldTextWatcher(SpinnerRow row) {
        this.row = row;
    }

    @Override
    public final void afterTextChanged(Editable s) {
        SpinnerRow row = this.row;
        String myText = row.textField.getText().toString();
        row.field.setValueText(myText);
        // Emptying the box stores an empty string rather than null and leaves any existing error
        // in place.
        if (s.length() > 0) {
            row.field.setError(Field.ErrorType.NONE, null);
            row.setError(null);
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {}
}
