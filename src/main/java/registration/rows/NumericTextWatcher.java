/*
 * Live validation for a numeric row's text field, run after every edit. afterTextChanged first
 * stores the formatted text in the field. It then moves the field's error state among NONE,
 * OUT_OF_RANGE and OUT_OF_WARNING_RANGE, updating the row's message, colour and icon. Finally it
 * toggles the required marker. markOutOfRange and clearRangeError are the two transitions that
 * several branches share.
 */
package registration.rows;

import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import app.theme2.MapColors;
import no.soldetec.data.model.metadata.Field;
import no.soldetec.norgeskart.R;

public final class NumericTextWatcher implements TextWatcher
{
    public final NumericRow row;

    public NumericTextWatcher(NumericRow row)
    {
        this.row = row;
    }

    /**
     * Resets the error to NONE, shows the field's range again as a dark grey hint and removes the
     * out-of-range icon.
     */
    public final void clearRangeError(Field f)
    {
        f.setError(Field.ErrorType.NONE, null);
        this.row.showError(Color.DKGRAY, f.getRangeString());
        this.row.editText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
    }

    @Override
    public final void afterTextChanged(Editable s)
    {
        // set field text, even though it might be invalid
        row.field.setValueText(row.formatValue(row.editText.getText().toString()));
        // Typing into a field flagged blank clears that error, and emptying a field that has a
        // range error clears that error too.
        if (s.length() > 0 && row.field.getError() == Field.ErrorType.BLANK)
        {
            clearRangeError(row.field);
        }
        else if (s.length() == 0 && (row.field.getError() == Field.ErrorType.OUT_OF_RANGE || row.field.getError() == Field.ErrorType.OUT_OF_WARNING_RANGE))
        {
            clearRangeError(row.field); // User removed typed a value outside of valid range and then emptied the field
        }
        else if (s.length() > 0)
        {
            try
            {
                // With limits 0..100 and warning limits 10..90: "95" gives the orange warning,
                // while "150" or unparsable text such as "-" gives OUT_OF_RANGE. "50" clears an
                // earlier range, GREATER_THAN or LESS_OR_EQUAL error.
                Double value = Double.parseDouble(s.toString());

                if (value < row.field.getMinValue() || value > row.field.getMaxValue())
                {
                    markOutOfRange(row.field);
                }
                else if (value < row.field.getMinWarningValue() || value > row.field.getMaxWarningValue())
                {
                    // The warning is set only when the field enters that state, so repeated
                    // keystrokes don't redraw it.
                    if (row.field.getError() != Field.ErrorType.OUT_OF_WARNING_RANGE)
                    {
                        row.field.setError(Field.ErrorType.OUT_OF_WARNING_RANGE, null);
                        row.showError(MapColors.orange, row.field.getErrorMessage());
                        row.editText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    }
                    if (!row.form.isChangedByUser())
                    {
                        row.form.setChangedByUser(true);
                        row.fragment.updateButtonVisibility();
                    }
                }
                else if (row.field.getError() == Field.ErrorType.OUT_OF_RANGE ||
                        row.field.getError() == Field.ErrorType.OUT_OF_WARNING_RANGE ||
                        row.field.getError() == Field.ErrorType.GREATER_THAN ||
                        row.field.getError() == Field.ErrorType.LESS_OR_EQUAL)
                {
                    clearRangeError(row.field);
                }
                else if (!row.form.isChangedByUser())
                {
                    // Only valid input that had no error to clear marks the form changed here; the
                    // clearing branch above leaves the flag alone.
                    row.form.setChangedByUser(true);
                    row.fragment.updateButtonVisibility();
                }
            }
            catch (Exception e)
            {
                markOutOfRange(row.field);
            }
        }

        // The required marker follows the stored formatted value, not the raw text.
        if (row.field.isRequired())
        {
            if (row.field.getValueText() != null && !row.field.getValueText().trim().equals(""))
            {
                row.requiredView.setVisibility(View.GONE);
            }
            else
            {
                row.requiredView.setVisibility(View.VISIBLE);
            }
        }
    }

    public final void markOutOfRange(Field f)
    {
        // The error text and icon are set only on the transition into this state, but the changed
        // flag is checked on every call.
        if (f.getError() != Field.ErrorType.OUT_OF_RANGE)
        {
            f.setError(Field.ErrorType.OUT_OF_RANGE, null);
            row.setError(f.getErrorMessage());
            row.editText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.outofrangeicon, 0);
        }

        if (!row.form.isChangedByUser())
        {
            row.form.setChangedByUser(true);
            row.fragment.updateButtonVisibility();
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count)
    {
    }
}
