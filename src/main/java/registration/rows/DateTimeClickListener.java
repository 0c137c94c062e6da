/*
 * Click handler for a DateTimeRow's date and time labels that opens the matching picker dialog.
 * Before the dialog is shown, the row is registered on the application bus so that the
 * DateChangeEvent the picker posts reaches the row's subscriber. The picker's cancel path
 * unregisters the row again. The dialog takes the row's current calendar time as its start value.
 */
package registration.rows;

import android.os.Bundle;
import android.view.View;

import no.soldetec.ApplicationController;

public final class DateTimeClickListener implements View.OnClickListener
{
    // 0 opens the date picker, any other value the time picker
    public int mode;
    public final DateTimeRow row;

    public DateTimeClickListener(DateTimeRow row)
    {
        this(row, 0);
    }

    public DateTimeClickListener(DateTimeRow row, int mode)
    {
        this.mode = mode;
        this.row = row;
    }

    /**
     * The marker's value is ignored, so any call through this constructor, including one with
     * null, selects the time picker.
     */
    public DateTimeClickListener(DateTimeRow row, Object marker)
    {
        this(row, 1);
    }

    @Override
    public final void onClick(View v)
    {
        int mode = this.mode;
        DateTimeRow row = this.row;

        switch (mode)
        {
            case 0:
            {
                try
                {
                    // Registration has to happen before the dialog appears so that the posted
                    // event has a receiver. An IllegalArgumentException from registering is
                    // ignored so that the picker still opens.
                    ApplicationController.Companion.register(row);
                }
                catch (IllegalArgumentException ignored)
                {
                }

                // row.calendar must be non-null by the time of the click, because its time becomes
                // the dialog's start value.
                long timeMillis = row.calendar.getTimeInMillis();

                // pass the current time to the dialog
                DatePickerFragment newFragment = new DatePickerFragment();
                // Handing the row to the dialog lets it unbind the row when the user cancels.
                newFragment.row = row;
                Bundle args = new Bundle();
                args.putLong("time", timeMillis);
                newFragment.setArguments(args);
                newFragment.show(row.fragment.getActivity().getSupportFragmentManager(), "DatePicker");
                return;
            }
            // This case follows the same flow as the date case but shows the time picker under its
            // own tag.
            default:
            {
                try
                {
                    ApplicationController.Companion.register(row);
                }
                catch (IllegalArgumentException ignored)
                {
                }

                long timeMillis = row.calendar.getTimeInMillis();

                // pass the current time to the dialog
                TimePickerFragment newFragment = new TimePickerFragment();
                newFragment.row = row;
                Bundle args = new Bundle();
                args.putLong("time", timeMillis);
                newFragment.setArguments(args);
                newFragment.show(row.fragment.getActivity().getSupportFragmentManager(), "TimePicker");
                return;
            }
        }
    }
}
