/*
 * Dialog that lets the user pick a time of day in 24-hour form and posts the result as a
 * DateChangeEvent. It starts from the "time" argument set by DateTimeClickListener. Cancelling the
 * dialog unbinds the row from the bus.
 */
package registration.rows;

import android.app.Dialog;
import android.content.DialogInterface;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

import no.soldetec.ApplicationController;

public class TimePickerFragment
	extends
		DialogFragment
	implements
		TimePickerDialog.OnTimeSetListener
{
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
	public final Dialog onCreateDialog(Bundle savedInstanceState)
	{
		calendar = Calendar.getInstance();
		Bundle args = getArguments();
		calendar.setTimeInMillis(args.getLong("time"));
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		return new TimePickerDialog(getActivity(), this, hour, minute, true);
	}

	@Override
	public final void onTimeSet(TimePicker view, int hourOfDay, int minute)
	{
		// Only hour and minute change, while date and seconds come from the start time. For
		// example, 14:30:45 with 09:05 picked becomes 09:05:45 on the same day.
		calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
		calendar.set(Calendar.MINUTE, minute);
		ApplicationController.Companion.post(new DateChangeEvent(calendar.getTimeInMillis()));
	}
}
