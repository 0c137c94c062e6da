/*
 * Handles the password-change dialog's buttons by the action code given at construction: 0
 * dismisses, and every other value checks the three password fields against each other and against
 * the stored credentials, then starts the change task. The fields are read when the button is
 * clicked.
 */
package app.bratevel;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import util.StringUtils;
import app.storage.GarveTorCredentials;
import app.storage.GarveTorCredentialsDao;
import no.soldetec.ApplicationController;
import no.soldetec.norgeskart.R;
import garvetor.MultiActionTask;

public final class ChangePasswordClickListener implements View.OnClickListener
{
	public final ChangePasswordDialog dialog;
	public final int action;

	public ChangePasswordClickListener(final ChangePasswordDialog dialog, final int action)
	{
		this.action = action;
		this.dialog = dialog;
	}

	@Override
	public void onClick(final View v)
	{
		switch (action)
		{
			// default sits directly above case 1, so any code other than 0, for example 5, takes
			// the change path.
			default:
			case 1:
				final String oldPassword = dialog.currentPasswordField.getText().toString();
		        final String newPassword = dialog.newPasswordField.getText().toString();
		        final String repeatPassword = dialog.repeatPasswordField.getText().toString();
		        
		        // The checks run in order and only the first failure shows a toast; for example,
		        // an empty current field is reported even when the new fields also disagree.
		        GarveTorCredentials credentials = GarveTorCredentialsDao.getInstance().loadCredentials();
		        if (TextUtils.isEmpty(oldPassword))
		        {
		        	StringUtils.showToast(ApplicationController.instance, R.string.garvetor_empty_current_password, Toast.LENGTH_SHORT);
		        }
		        else if (!oldPassword.equals(credentials.password))
		        {
		        	// String.equals returns false for a null stored password, so that case also
		        	// lands here.
		        	StringUtils.showToast(ApplicationController.instance, R.string.garvetor_wrong_current_password, Toast.LENGTH_SHORT);
		        }
		        else if (TextUtils.isEmpty(newPassword))
		        {
		        	StringUtils.showToast(ApplicationController.instance, R.string.garvetor_empty_new_password, Toast.LENGTH_SHORT);
		        }
		        else if (!newPassword.equals(repeatPassword))
		        {
		        	StringUtils.showToast(ApplicationController.instance, R.string.garvetor_new_passwords_do_not_match, Toast.LENGTH_SHORT);
		        }
		        else
		        {
		    		// Reached only when all four checks pass; the dialog, which implements
		    		// PasswordChangeListener, is handed to the task.
		    		final MultiActionTask changePasswordTask = new MultiActionTask(oldPassword, newPassword, dialog);
		    		changePasswordTask.execute();
		        }
				break;
				
			case 0:
				dialog.dismiss();
				break;
		}
	}
}
