package watchers;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;

import java.text.NumberFormat;

/**
 * Keeps a whole number field within its limits while the user types: at most {@code digits}
 * digits, else the text goes back to what it was; a value outside [{@code min}, {@code max}] is
 * replaced by the nearest limit in {@code format}. An accepted edit enables the reset button,
 * when there is one.
 */
public final class IntegerRangeWatcher implements TextWatcher {
    public final EditText editText;
    public final int min;
    public final int max;
    public final int digits;
    public final NumberFormat format;
    public final Button resetButton;
    public String previousText = "";
    public boolean changing;

    public IntegerRangeWatcher(EditText editText, int min, int max, int digits, NumberFormat format, Button resetButton) {
        this.editText = editText;
        this.min = min;
        this.max = max;
        this.digits = digits;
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
        String text = s.toString();
        // An empty field or a lone sign is an unfinished number
        if (text.length() == 0 || (min < 0 && text.equals("-"))) {
            return;
        }
        String number = text.startsWith("-") ? text.substring(1) : text;
        int value;
        try {
            value = Integer.parseInt(text);
        } catch (NumberFormatException e) {
            replace(s, previousText);
            return;
        }
        if (number.length() > digits || (value < 0 && min >= 0)) {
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
