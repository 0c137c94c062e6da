/*
 * Yes/no row whose layout comes from register_radio_row. It has no text input to unfocus and
 * nothing to unbind, and it keeps the superclass refreshValue that shows the field's error message
 * in red.
 */
package registration.rows;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import no.soldetec.data.model.metadata.Field;
import no.soldetec.data.model.metadata.Form;
import no.soldetec.norgeskart.R;
import no.soldetec.ui.fragments.registration.RegistrationFragment;

public final class RadioRow extends RegistrationRow {


    public RadioRow(RegistrationFragment registrationFragment, Field field, Form form) {
        // Field definition
        super(registrationFragment, field, form);
    }


    @Override
    public final void clearInputFocus() {
    }

    @Override
    public final View inflateRow(Context context, LinearLayout linearLayout) {
        // Runs inside the RegistrationRow constructor, so it cannot rely on any state set in
        // RadioRow's constructor.
        return inflate(context, R.layout.register_radio_row, linearLayout);
    }


    @Override
    public Field getField() {
        return field;
    }

    @Override
    public final void unbind() {

    }
}
