/*
 * Keeps a numeric-spinner row's field in step with its number input. Each edit is stored as value
 * text, then range errors are set, shown or cleared from the parsed number. The first edit also
 * marks the form as changed by the user.
 */
package registration.rows;

import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;

import app.theme2.MapColors;
import no.soldetec.data.model.metadata.Field;
import no.soldetec.data.model.metadata.Field.ErrorType;

public final class NumericSpinnerTextWatcher implements TextWatcher {

    public final NumericSpinnerRow row;

    public NumericSpinnerTextWatcher(NumericSpinnerRow numericRow){
        row = numericRow;
    }

    public void afterTextChanged(Editable s) {
        NumericSpinnerRow row = this.row;
        // Stored on every edit, including when the text becomes empty.
        row.field.setValueText(row.editText.getText().toString());

        if (s.length() > 0) {
            // Typing anything clears a BLANK error through revalidateField.
            if (row.field.getError() == ErrorType.BLANK)
                revalidateField(row.field);
        }
        if (s.length() > 0) {

            try {
                Double value = Double.parseDouble(s.toString());

                // Errors are set only when the error type changes, so repeated keystrokes don't
                // redraw the same message. With min 0, max 100 and warning 10 to 50: "7" gives an
                // orange warning, "70" keeps it, and "700" switches to a red OUT_OF_RANGE.
                if (value < row.field.getMinValue() || value > row.field.getMaxValue()) {
                    if (row.field.getError() != ErrorType.OUT_OF_RANGE) {
                        row.field.setError(ErrorType.OUT_OF_RANGE, null);
                        row.setError(row.field.getErrorMessage());
                    }
                } else if (value < row.field.getMinWarningValue() || value > row.field.getMaxWarningValue()) {
                    if (row.field.getError() != ErrorType.OUT_OF_WARNING_RANGE) {
                        row.field.setError(ErrorType.OUT_OF_WARNING_RANGE, null);
                        row.showError(MapColors.orange, row.field.getErrorMessage());
                    }
                } else {
                    // A value back inside both ranges clears only range errors; other error types
                    // stay.
                    if ((row.field.getError() == ErrorType.OUT_OF_RANGE) || (row.field.getError() == ErrorType.OUT_OF_WARNING_RANGE))
                        revalidateField(row.field);
                }

            } catch (Exception exception) {
                // Report errors as out of range
                if (row.field.getError() != ErrorType.OUT_OF_RANGE) {
                    // Text that is not a number, such as "-" or "." alone, is reported as out of
                    // range.
                    row.field.setError(ErrorType.OUT_OF_RANGE, null);
                    row.setError(row.field.getErrorMessage());
                }
            }
        }
        // Only the first edit flips the flag and refreshes the fragment's buttons.
        if (!row.form.isChangedByUser()) {
            row.form.setChangedByUser(true);
            row.fragment.updateButtonVisibility();
        }
    }

    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Clears the field's error. The row then shows the gray range hint if the spinner is on its
     * last (typed-number) entry, or hides the error line otherwise.
     */
    public final void revalidateField(Field field) {
        field.setError(ErrorType.NONE, null);
        NumericSpinnerRow row = this.row;
        if (row.spinner.getSelectedItemPosition() == row.spinner.getCount() - 1) {
            row.showError(Color.DKGRAY, field.getRangeString());
        } else
            row.setError(null);
    }
}
