/*
 * Row for a multi-select field that inflates the multiselect spinner layout into the parent.
 * Otherwise it relies on RegistrationRow: refreshValue only calls the base version, and unbind and
 * clearFocus do nothing.
 */
package registration.rows;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import no.soldetec.data.model.metadata.Field;
import no.soldetec.data.model.metadata.Form;
import no.soldetec.norgeskart.R;
import no.soldetec.ui.fragments.registration.RegistrationFragment;
import no.soldetec.ui.views.MultiSpinner;
import ui.widget.MultiSpinnerListener;

public final class MultiSelectRow
	extends
	RegistrationRow
	implements
	MultiSpinnerListener {
	public View container;
	public MultiSpinner spinner;

	public MultiSelectRow(RegistrationFragment fragment, Field field, Form form) {
		super(fragment, field, form);
	}

	@Override
	public final View inflateRow(Context context, LinearLayout parent) {
		// The parent is returned, with the spinner layout attached to it.
		return View.inflate(context, R.layout.register_multiselect_spinner_row, parent);
	}

	@Override
	public final void refreshValue() {
		super.refreshValue();
	}

	@Override
	public final void unbind() {
	}

	@Override
	public final void clearFocus() {
	}

	@Override
	public Field getField() {
        return field;
	}
}
