/*
 * Row for a date field that only inflates register_date_row into the parent. refreshValue does not
 * call super, so the base refresh never runs for this row, and unbind and clearFocus do nothing.
 */
package registration.rows;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import no.soldetec.data.model.metadata.Field;
import no.soldetec.data.model.metadata.Form;
import no.soldetec.norgeskart.R;
import no.soldetec.ui.fragments.registration.RegistrationFragment;

public final class DateRow
	extends RegistrationRow
{
	public DateRow(RegistrationFragment fragment, Field field, Form form)
	{
		super(fragment, field, form);
	}

	@Override
	public final View inflateRow(Context context, LinearLayout parent)
	{
		// The parent is returned, with the layout attached to it.
		return View.inflate(context, R.layout.register_date_row, parent);
	}

	@Override
	public final void refreshValue()
	{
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
