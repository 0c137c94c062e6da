/*
 * Routes the delete-account dialog's buttons: 0 dismisses, and any other code starts the account
 * deletion task with the dialog as its listener.
 */
package app.bratevel;

import android.view.View;

import garvetor.DeleteGarveTorAccountTask;

public final class DeleteAccountClickListener implements View.OnClickListener
{
	public final DeleteAccountDialog dialog;
	public final int action;

	public DeleteAccountClickListener(final DeleteAccountDialog dialog, final int action)
	{
		this.action = action;
		this.dialog = dialog;
	}

	@Override
	public void onClick(final View v)
	{
		switch (action)
		{
			default:
			case 1:
				final DeleteGarveTorAccountTask deleteTask = new DeleteGarveTorAccountTask();
				// DeleteAccountDialog implements ExportCallback, which lets it be assigned here.
				deleteTask.listener = dialog;
				deleteTask.execute();
				break;
				
			case 0:
				dialog.dismiss();
				break;
		}
	}
}
