/*
 * Builds the no-title, non-cancelable dialog that collects the current password and the new one
 * twice, and reports how a change turned out. onCreateView exposes the three EditText fields as
 * public fields that ChangePasswordClickListener reads, and wires cancel to action 0 and change to
 * action 1. onResume records the activity's requested orientation in savedOrientation and pins it
 * to the current screen orientation, and onPause puts the recorded value back, so the two must
 * stay paired.
 */
package app.bratevel;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import util.StringUtils;
import app.dialog.BaseDialogFragment;
import compat.reflect.DisplayRotationCompat;
import no.soldetec.ApplicationController;
import no.soldetec.norgeskart.R;
import garvetor.PasswordChangeListener;

public class ChangePasswordDialog extends BaseDialogFragment implements PasswordChangeListener
{
    public EditText currentPasswordField;
    public EditText newPasswordField;
    public EditText repeatPasswordField;

    public int savedOrientation = 0;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_TITLE, 0);
		// With cancel disabled, back presses and outside touches leave the dialog open; it closes
		// through the cancel button or a successful change.
		setCancelable(false);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.dialog_garvetor_change_password, container);

        currentPasswordField = (EditText) view.findViewById(R.id.currentPasswordEditText);
        newPasswordField = (EditText) view.findViewById(R.id.newPasswordEditText);
        repeatPasswordField = (EditText) view.findViewById(R.id.repeatPasswordEditText);
        final View progressLayout = view.findViewById(R.id.loading);

		Button cancelButton = (Button) view.findViewById(R.id.cancelButton);
		cancelButton.setOnClickListener(new ChangePasswordClickListener(this, 0));

		Button changeButton = (Button) view.findViewById(R.id.changeButton);
		changeButton.setOnClickListener(new ChangePasswordClickListener(this, 1));
		
		return view;
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		// Remember current orientation
		savedOrientation = getActivity().getRequestedOrientation();
		
		// Change orientation to current sensor degrees
		getActivity().setRequestedOrientation(DisplayRotationCompat.getScreenOrientation(getActivity()));
	}	

	@Override
	public void onPause()
	{
		super.onPause();

		// Reset orientation
		getActivity().setRequestedOrientation(savedOrientation);
	}
	
	@Override
	public void onPasswordChanged(final boolean success)
	{
		// Failure leaves the dialog open with the fields intact so the user can retry, and its
		// toast uses the long duration.
		if (success)
        {
            StringUtils.showToast(ApplicationController.instance, R.string.password_has_been_changed, Toast.LENGTH_SHORT);
            dismiss();
        }
        else
        {
        	StringUtils.showToast(ApplicationController.instance, R.string.failed_to_change_password, Toast.LENGTH_LONG);
        }
	}
}
