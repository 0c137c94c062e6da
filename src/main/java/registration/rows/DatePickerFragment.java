/*
 * Dialog that lets the user pick a date and posts the result as a DateChangeEvent on the
 * application bus. It builds its Calendar in onCreateDialog from the "time" argument set by
 * DateTimeClickListener. onDateSet then changes only the date fields of that Calendar. Cancelling
 * the dialog unbinds the row from the bus.
 */
package registration.rows;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

import no.soldetec.ApplicationController;

public class DatePickerFragment
	extends
	DialogFragment
	implements
	DatePickerDialog.OnDateSetListener {

	public Calendar calendar = null;
	/** The row that subscribed for the result; cancelling the picker unsubscribes it again. */
	public DateTimeRow row;

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		if (row != null) {
			row.unbind();
		}
	}

	@Override
	public final Dialog onCreateDialog(Bundle savedInstanceState) {
		calendar = Calendar.getInstance();
		Bundle args = getArguments();
		// The arguments bundle must hold "time" before the dialog is created; the listener sets it
		// before show().
		calendar.setTimeInMillis(args.getLong("time"));
		int year = this.calendar.get(Calendar.YEAR);
		int month = this.calendar.get(Calendar.MONTH);
		int day = this.calendar.get(Calendar.DAY_OF_MONTH);
		return new DatePickerDialog(getActivity(), this, year, month, day);
	}

	@Override
	public final void onDateSet(DatePicker view, int year, int month, int day) {
		// The month is zero-based in both Calendar and the dialog, so it passes straight through.
		// The hour and minute of the start time are kept, so a start time of 14:30 still reads
		// 14:30 after a new day is picked.
		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.MONTH, month);
		calendar.set(Calendar.DAY_OF_MONTH, day);
		ApplicationController.Companion.post(new DateChangeEvent(calendar.getTimeInMillis()));
	}
}
