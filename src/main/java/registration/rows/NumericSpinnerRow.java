/*
 * Row that pairs a spinner of list values with a number input, used when the spinner's last entry
 * is selected. Static helpers write a field's formatted value into a TextView and classify typed
 * numbers against the hard and warning ranges. refreshValue rebuilds the error text, the input's
 * visibility and the spinner selection from the field, which NumericSpinnerListener and
 * NumericSpinnerTextWatcher also update.
 */
package registration.rows;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import app.theme2.MapColors;
import no.soldetec.data.model.metadata.Field;
import no.soldetec.data.model.metadata.Field.ErrorType;
import no.soldetec.data.model.metadata.Form;
import no.soldetec.norgeskart.R;
import no.soldetec.ui.fragments.registration.RegistrationFragment;

public final class NumericSpinnerRow extends RegistrationRow {

    public EditText editText;
    public Spinner spinner;

    /**
     * Same rules as NumericRow.formatValue but writes into the view. Null, empty or unparsable
     * value text (after logging) leaves the view blank.
     */
    public static void setFormattedText(TextView textView, Field field) {
        String value = field.getValueText();
        try {
            if (value != null && !value.equals("")) {
                if (field.getDecimalFormat() != null)
                    textView.setText(field.getDecimalFormat().format(Double.parseDouble(value.trim())));
                else
                    textView.setText(value);
            } else
                textView.setText("");
        } catch (Exception e) {
            if (value != null)
                Log.e("NumericSpinnerRow", "setFormattedText for value " + value, e);
            else
                Log.e("NumericSpinnerRow", "setFormattedText for null value", e);
            textView.setText("");
        }
    }

    /**
     * Sets the field's range error from the typed number: OUT_OF_RANGE outside the hard range or
     * for unparsable text, OUT_OF_WARNING_RANGE outside the warning range. Empty text is not
     * checked.
     */
    public static void checkRange(EditText editText, Field field) {
        String text = editText.getText().toString().trim();
        if (text.length() == 0) return;
        try {
            double value = Double.parseDouble(text);
            // The hard range is checked first. With min 0, max 100 and warning 10 to 50: 120 gives
            // OUT_OF_RANGE, 5 gives OUT_OF_WARNING_RANGE, and 30 sets nothing, so an earlier error
            // is left as it was.
            if (value < field.getMinValue() || value > field.getMaxValue()) {
                field.setError(ErrorType.OUT_OF_RANGE, null);
            } else if (value < field.getMinWarningValue() || value > field.getMaxWarningValue()) {
                field.setError(ErrorType.OUT_OF_WARNING_RANGE, null);
            }
        } catch (NumberFormatException e) {
            field.setError(ErrorType.OUT_OF_RANGE, null);
        }
    }

    public NumericSpinnerRow(RegistrationFragment registrationFragment, Field field, Form form) {
        // Field definition
        super(registrationFragment, field, form);
    }

    @Override
    public final void clearInputFocus() {
        editText.clearFocus();
    }

    @Override
    public final View inflateRow(Context context, LinearLayout linearLayout) {
        return inflate(context, R.layout.register_numeric_spinner_row, linearLayout);
    }

    @Override
    public final void refreshValue() {
        Field f = field;
        // A warning shows in orange and hard errors in red. With no error, the input and its gray
        // range hint appear only when the last spinner entry is selected; otherwise the input is
        // hidden and the error line cleared.
        if (f.getError() == ErrorType.OUT_OF_WARNING_RANGE) {
            String errorMsg = f.getErrorMessage();
            showError(MapColors.orange, errorMsg);
        } else if (f.getError() == ErrorType.OUT_OF_RANGE || f.getError() == ErrorType.BLANK || f.getError() == ErrorType.NO_SELECTION) {
            setError(f.getErrorMessage());
        } else {
            int selIndex = f.getValueListIndex();
            if (selIndex == spinner.getCount() - 1) {
                editText.setVisibility(View.VISIBLE);
                showError(Color.DKGRAY, f.getRangeString());
            } else {
                editText.setVisibility(View.GONE);
                setError(null);
            }
        }
        // Selecting the stored index makes NumericSpinnerListener skip its change block, so this
        // refresh does not feed back into the field.
        spinner.setSelection(f.getValueListIndex());

    }


    @Override
    public Field getField() {
        return field;
    }

    @Override
    public final void unbind() {

    }
}
