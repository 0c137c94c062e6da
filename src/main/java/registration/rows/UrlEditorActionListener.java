/*
 * Handles the keyboard's Done action on a URL row. Non-empty text is checked with
 * Patterns.WEB_URL, and an invalid URL gets a toast and the INVALID_URL error. Otherwise the
 * listener hides the keyboard, re-renders the value and clears focus.
 */
package registration.rows;

import android.content.Context;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import no.soldetec.ApplicationController;
import no.soldetec.data.model.metadata.Field;
import no.soldetec.norgeskart.R;

public final class UrlEditorActionListener implements TextView.OnEditorActionListener
{
    public final UrlRow row;

    public UrlEditorActionListener(UrlRow row)
    {
        this.row = row;
    }

    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event)
    {
        // Other actions return false, so they keep their default handling.
        if (actionId == EditorInfo.IME_ACTION_DONE)
        {
            UrlRow row = this.row;
            String valueString = row.urlField.getText().toString();

            // Empty text skips validation and is accepted.
            if (valueString != null && valueString.length() > 0)
            {
                // validate url
                if (!Patterns.WEB_URL.matcher(valueString).matches())
                {
                    // Url not valid
                    Toast.makeText(ApplicationController.instance.getApplicationContext(),
                            ApplicationController.instance.getResources().getString(R.string.registration_invalid_url_in_1, row.field.getTitle()),
                            Toast.LENGTH_LONG).show();
                    // The error message goes to the row, and the URL field loses any compound
                    // drawables.
                    row.field.setError(Field.ErrorType.INVALID_URL, null);
                    row.setError(row.field.getErrorMessage());
                    row.urlField.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    // Returning false leaves the action unconsumed, and the value is not
                    // re-rendered.
                    return false;
                }
            }

            // On valid or empty input the keyboard is hidden, the field's stored value is
            // re-rendered through UrlRow.setFormattedText, and focus leaves the text field.
            InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

            // Format the value
            UrlRow.setFormattedText(row, v, row.field);
            row.urlField.clearFocus();
            return true;
        }

        return false;
    }
}
