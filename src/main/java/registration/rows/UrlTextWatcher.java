/*
 * Keeps a URL row's field in step with its text on every edit. It stores the raw text and clears a
 * BLANK or INVALID_URL error once text is present. It also marks the form changed and toggles the
 * required marker.
 */
package registration.rows;

import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import no.soldetec.data.model.metadata.Field;

public final class UrlTextWatcher implements TextWatcher
{
    public final UrlRow row;

    public UrlTextWatcher(UrlRow urlRow)
    {
        row = urlRow;
    }

    @Override
    public final void afterTextChanged(Editable s)
    {
        row.field.setValueText(row.urlField.getText().toString());

        if (s.length() > 0)
        {
            // Clearing the error shows the range string again as a dark grey hint.
            if ((row.field.getError() == Field.ErrorType.BLANK) || (row.field.getError() == Field.ErrorType.INVALID_URL))
            {
                row.field.setError(Field.ErrorType.NONE, null);
                row.showError(Color.DKGRAY, row.field.getRangeString());
            }
        }

        // Every edit marks the form changed the first time it happens, even an edit that empties
        // the field.
        if (!row.form.isChangedByUser())
        {
            row.form.setChangedByUser(true);
            row.fragment.updateButtonVisibility();
        }

        // Only required fields show or hide the marker, based on whether the stored text is blank
        // after trimming.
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

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count)
    {
    }
}
