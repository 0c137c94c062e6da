package watchers;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;

import java.text.DecimalFormat;

/**
 * Keeps a decimal number field within its limits while the user types: at most
 * {@code integerDigits} digits before and {@code fractionDigits} after the decimal separator
 * (a comma counts as one), else the text goes back to what it was; a value outside
 * [{@code min}, {@code max}] is replaced by the nearest limit in {@code format}. An accepted edit
 * enables the reset button, when there is one.
 */
public final class DecimalRangeWatcher implements TextWatcher {
    public final EditText editText;
    public final double min;
    public final double max;
    public final int integerDigits;
    public final int fractionDigits;
    public final DecimalFormat format;
    public final Button resetButton;
    public String previousText = "";
    public boolean changing;

    public DecimalRangeWatcher(EditText editText, double min, double max, int integerDigits, int fractionDigits, DecimalFormat format, Button resetButton) {
        this.editText = editText;
        this.min = min;
        this.max = max;
        this.integerDigits = integerDigits;
        this.fractionDigits = fractionDigits;
        this.format = format;
        this.resetButton = resetButton;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        if (!changing) {
            previousText = s.toString();
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (changing) {
            return;
        }
        String text = s.toString().replace(',', '.');
        // An empty field or a lone sign is an unfinished number
        if (text.length() == 0 || text.equals("-") || (min < 0 && text.equals("-."))) {
            return;
        }
        String digits = text.startsWith("-") ? text.substring(1) : text;
        int separator = digits.indexOf('.');
        int intCount = separator < 0 ? digits.length() : separator;
        int fracCount = separator < 0 ? 0 : digits.length() - separator - 1;
        double value;
        try {
            value = Double.parseDouble(text);
        } catch (NumberFormatException e) {
            value = Double.NaN;
        }
        if (Double.isNaN(value) || intCount > integerDigits || fracCount > fractionDigits || (text.startsWith("-") && min >= 0)) {
            replace(s, previousText);
        } else if (value < min || value > max) {
            replace(s, format.format(value < min ? min : max));
        } else if (resetButton != null) {
            resetButton.setEnabled(true);
        }
    }

    private void replace(Editable s, String text) {
        changing = true;
        try {
            s.replace(0, s.length(), text);
            editText.setSelection(editText.length());
        } finally {
            changing = false;
        }
    }
}
