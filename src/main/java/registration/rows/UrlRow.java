/*
 * Row for a URL field whose display is written by the static setFormattedText, which
 * UrlEditorActionListener calls after a Done action. urlField is read by the text watcher, the
 * action listener and clearFocus, so it must be set before any of them runs.
 */
package registration.rows;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import no.soldetec.data.model.metadata.Field;
import no.soldetec.data.model.metadata.Form;
import no.soldetec.norgeskart.R;
import no.soldetec.ui.fragments.registration.RegistrationFragment;

public final class UrlRow extends RegistrationRow
{
    public EditText urlField;

    public UrlRow(RegistrationFragment fragment, Field field, Form form)
    {
        super(fragment, field, form);
    }

    @Override
    public final View inflateRow(Context context, LinearLayout parent)
    {
        return View.inflate(context, R.layout.register_url_row, parent);
    }

    @Override
    public Field getField()
    {
        return field;
    }

    /**
     * Renders the field's value text into textView. A null or empty value gives an empty text. A
     * field with a decimal format shows the trimmed value parsed as a double and formatted;
     * otherwise the text is shown as it is.
     */
    public static void setFormattedText(UrlRow row, TextView textView, Field f)
    {
        String value = f.getValueText();
        try
        {
            if (value != null && !value.equals(""))
            {
                if (f.getDecimalFormat() != null)
                {
                    textView.setText(f.getDecimalFormat().format(Double.parseDouble(value.trim())));
                }
                else
                {
                    textView.setText(value);
                }
            }
            else
            {
                textView.setText("");
            }
        }
        catch (Exception e)
        {
            // Any exception, such as a NumberFormatException for non-numeric text under a decimal
            // format, is logged and blanks the view.
            if (value != null)
            {
                Log.e("UrlRow", "setFormattedText for value " + value, e);
            }
            else
            {
                Log.e("UrlRow", "setFormattedText for null value", e);
            }

            textView.setText("");
        }
    }

    @Override
    public final void unbind()
    {
    }

    @Override
    public final void clearFocus()
    {
        urlField.clearFocus();
    }
}
