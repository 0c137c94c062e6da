/*
 * A FieldRow with no view content or input that only holds a field and fragment, assigned through
 * its public fields. Focus clearing and refresh do nothing.
 */
package registration.rows;

import android.content.Context;
import android.widget.LinearLayout;

import no.soldetec.data.model.metadata.Field;
import no.soldetec.ui.fragments.registration.RegistrationFragment;

/**
 * Empty row that only carries a field and its fragment
 *
 */
public final class PlaceholderRow extends LinearLayout implements FieldRow {

    public RegistrationFragment fragment;
    public Field field;

    /**
     * Both fields start null, so getField returns null until field is assigned.
     */
    public PlaceholderRow(Context context) {
        super(context);
    }

    @Override
    public final void clearInputFocus() {

    }

    @Override

    public final void refreshValue() {

    }

    @Override
    public Field getField() {
        return field;
    }
}
