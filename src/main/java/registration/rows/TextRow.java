/*
 * Registration row for free text, inflated from register_text_row; textField is the box that
 * clearInputFocus clears and TextRowWatcher reads.
 */
package registration.rows;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import no.soldetec.data.model.metadata.Field;
import no.soldetec.data.model.metadata.Form;
import no.soldetec.norgeskart.R;
import no.soldetec.ui.fragments.registration.RegistrationFragment;

public final class TextRow extends RegistrationRow {
    public static final int defaultValue = 0;
    public EditText textField;

    public TextRow(RegistrationFragment fragment, Field field, Form form) {
        super(fragment, field, form);
    }

    @Override
    public final void clearInputFocus() {
        textField.clearFocus();
    }

    @Override
    public final void unbind() {
    }

    @Override
    public final View inflateRow(Context context, LinearLayout root) {
        return View.inflate(context, R.layout.register_text_row, root);
    }

    @Override
    public Field getField() {
        return field;
    }
}
