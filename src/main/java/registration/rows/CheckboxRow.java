/*
 * Row for a checkbox field that only inflates its layout into the parent; unbind and clearFocus do
 * nothing, and getField returns the field given to the constructor.
 */
package registration.rows;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import no.soldetec.data.model.metadata.Field;
import no.soldetec.data.model.metadata.Form;
import no.soldetec.norgeskart.R;
import no.soldetec.ui.fragments.registration.RegistrationFragment;

public final class CheckboxRow extends RegistrationRow
{
	public CheckboxRow(RegistrationFragment fragment, Field field, Form form)
	{
		super(fragment, field, form);
	}
	
	@Override
	public final View inflateRow(Context context, LinearLayout parent)
	{
		// With a non-null parent the layout is attached to it, and the parent is returned rather
		// than the row view.
		return View.inflate(context, R.layout.register_checkbox_row, parent);
	}
	
	@Override
	public final void unbind()
	{
	}

	@Override
	public final void clearFocus()
	{
	}

	@Override
	public Field getField()
	{
        return field;
	}
}
