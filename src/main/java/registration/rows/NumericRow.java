/*
 * Numeric input row that turns a field's stored number text into display text and redraws the line
 * under the input from the field's error state. formatValue reformats through the field's decimal
 * format when one is set. refreshValue chooses between an orange warning, a red error with an
 * icon, and a gray range hint.
 */
package registration.rows;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import app.theme2.MapColors;
import no.soldetec.data.model.metadata.Field;
import no.soldetec.data.model.metadata.Form;
import no.soldetec.norgeskart.R;
import no.soldetec.ui.fragments.registration.RegistrationFragment;

/**
 * Defines GUI for a registration field with type numeric
 */
public final class NumericRow extends RegistrationRow {

    public EditText editText;

    public static final int DEFAULT_INDEX = 0;

    /**
     * Null or empty input gives "". With a decimal format, the text is trimmed and parsed as a
     * double before formatting, so " 12.5 " is formatted from 12.5. Without a format, the text is
     * returned unchanged and untrimmed. Unparsable text such as "abc" throws inside the try, is
     * logged, and gives "".
     */
    public final String formatValue(String value) {
        Field field = this.field;
        try {
            if (value != null && !value.equals("")) {
                if (field.getDecimalFormat() != null) {
                    return field.getDecimalFormat().format(Double.parseDouble(value.trim()));
                } else
                    return value;
            } else {
                return "";
            }
        } catch (Exception e) {
            if (value != null)
                Log.e("NumericRow", "setFormattedText for value " + value, e);
            else
                Log.e("NumericRow", "setFormattedText for null value", e);
            return "";
        }
    }

    public NumericRow(RegistrationFragment registrationFragment, Field field, Form form) {
        // Field definition
        super(registrationFragment, field, form);
    }

    @Override
    public final void clearInputFocus() {
        editText.clearFocus();
    }

    @Override
    public final View inflateRow(Context context, LinearLayout linearLayout) {
        // Called from the RegistrationRow constructor, before this class's own constructor body
        // runs.
        return inflate(context, R.layout.register_numeric_row, linearLayout);
    }

    @Override
    public final void refreshValue() {
        // A warning-range value shows its message in orange with no icon. Hard errors show in red
        // with the error indicator. Any other state clears the icon and shows the allowed range as
        // a dark gray hint.
        if (field.getError() == Field.ErrorType.OUT_OF_WARNING_RANGE) {
            String errorMsg = field.getErrorMessage();
            showError(MapColors.orange, errorMsg);
            editText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        } else if (field.getError() == Field.ErrorType.OUT_OF_RANGE || field.getError() == Field.ErrorType.BLANK || field.getError() == Field.ErrorType.GREATER_THAN || field.getError() == Field.ErrorType.LESS_OR_EQUAL) {
            setError(field.getErrorMessage());
            // The integer overload takes resource ids, and 0 means no drawable, so the indicator
            // appears only in the end (right) slot.
            editText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.indicator_input_error, 0);
        } else {
            editText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            showError(Color.DKGRAY, field.getRangeString());
        }

    }


    @Override
    public Field getField() {
        return field;
    }

    @Override
    public final void unbind() {

    }
}
