/*
 * Row that shows a date, and for date_edit fields also a time, both taken from its Calendar, and
 * updates them from picker results. Taps on the labels go through DateTimeClickListener, which
 * registers this row on the bus. getMessage receives the picked instant, unregisters, stores the
 * instant in the field and refreshes the labels. calendar, dateFormat and timeFormat are
 * dereferenced without checks, so they must be set before refreshValue runs or a label is clicked.
 */
package registration.rows;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import com.squareup.otto.Subscribe;
import no.soldetec.ApplicationController;
import no.soldetec.data.model.metadata.Field;
import no.soldetec.data.model.metadata.Form;
import no.soldetec.norgeskart.R;
import no.soldetec.ui.fragments.registration.RegistrationFragment;

public final class DateTimeRow
	extends
	RegistrationRow {
	public Calendar calendar;
	public TextView dateView;
	public TextView timeView;
	public SimpleDateFormat dateFormat;
	public SimpleDateFormat timeFormat;

	public DateTimeRow(RegistrationFragment fragment, Field field, Form form) {
		super(fragment, field, form);
	}

	@Override
	public final View inflateRow(Context context, LinearLayout parent) {
		View view = View.inflate(context, R.layout.register_date_edit_row, parent);
		dateView = view.findViewById(R.id.dateTV);
		timeView = view.findViewById(R.id.timeTV);

		// Date-only fields never show the time label; refreshValue reveals it only for date_edit.
		if (field.getInputType() == Field.InputType.date) {
			timeView.setVisibility(View.GONE);
		}

		// The labels open pickers only when both the form and the row are editable; otherwise both
		// labels are disabled.
		if (form.isEditable() && form.isRowEditable()) {
			dateView.setOnClickListener(new DateTimeClickListener(this));
			timeView.setOnClickListener(new DateTimeClickListener(this, null));
		}
		else {
			dateView.setEnabled(false);
			timeView.setEnabled(false);
		}

		return view;
	}

	@Override
	public final void refreshValue() {
		super.refreshValue();

		Field field = this.field;
		String value = field.getValueText();
		// The labels are drawn from calendar, not parsed from the value text. The text only
		// decides between showing the formatted value and showing the no-selection label.
		if ((value != null) && (value.length() > 0)) {
			dateView.setText(dateFormat.format(calendar.getTime()));

			if (field.getInputType() == Field.InputType.date_edit) {
				timeView.setVisibility(View.VISIBLE);
				timeView.setText(timeFormat.format(calendar.getTime()));
			}

			requiredView.setVisibility(View.GONE);
		}
		else {
			dateView.setText(R.string.no_selection);
			timeView.setVisibility(View.GONE);
		}
	}

	@Override
	public final void unbind() {
		try {
			ApplicationController.Companion.unregister(this);
		}
		catch (IllegalArgumentException ignored) {
		}
	}

	@Override
	public final void clearFocus() {
		dateView.clearFocus();
		timeView.clearFocus();
	}

	@Override
	public Field getField() {
        return field;
	}

    @Subscribe
	public void getMessage(DateChangeEvent event)
	{
		// Unregistering first means this row ignores events from pickers opened later by other
		// rows.
		unbind();
		calendar.setTimeInMillis(event.timeMillis);
		// The value is stored as the millisecond count written out as decimal text.
		this.field.setValueText("" + event.timeMillis);
		refreshValue();

		// The form is marked as changed on the first pick only, and the fragment then updates its
		// buttons.
		if (!form.isChangedByUser())
		{
			form.setChangedByUser(true);
			fragment.updateButtonVisibility();
		}
	}
}
