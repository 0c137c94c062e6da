package registration.rows;

import android.widget.AutoCompleteTextView;

import no.soldetec.data.model.metadata.Field;

/**
 * Accepts only text that exactly matches one of the row's items.
 */
public final class AutoCompleteValidator implements AutoCompleteTextView.Validator {
    public final AutoCompleteRow row;

    public AutoCompleteValidator(AutoCompleteRow row) {
        this.row = row;
    }

    @Override
    public final CharSequence fixText(CharSequence invalidText) {
        // We do not want the field to keep invalid data
        Field field = row.field;
        // Invalid text is cleared, and the field goes back to the null index so no stale choice
        // remains.
        field.setValueListIndex(field.getListNullIndex());
        return "";
    }

    @Override
    public final boolean isValid(CharSequence text) {
        AutoCompleteRow row = this.row;

        if (row.items.contains(text.toString())) {
            // Valid text: store its list index and clear the error
            row.field.setValueListIndex(row.items.indexOf(text.toString()));
            row.field.setError(Field.ErrorType.NONE, null);
            row.setError(null);
            return true;
        }

        return false;
    }
}
