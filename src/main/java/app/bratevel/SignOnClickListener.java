/*
 * Handles the sign-on dialog's buttons: code 0 cancels, and any other code signs the selected
 * nickname on to the dialog's competition through JoinCompetitionTask.
 */
package app.bratevel;

import android.view.View;

import callbacks.ActionCallback;
import signon.SignOnArgs;
import garvetor.JoinCompetitionTask;
import garvetor.JoinedCompetitionsTask;

public final class SignOnClickListener implements View.OnClickListener
{
	public final SignOnDialog dialog;
	public final int action;

	public SignOnClickListener(final SignOnDialog dialog, final int action)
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
				final int i = dialog.nickSpinner.getSelectedItemPosition();
				// The spinner reports -1 when nothing is selected, for example when the nickname
				// list is empty, and the click is then ignored.
				if (i < 0)
				{
					break;
				}
				// nickIds and nickNames are parallel to the spinner, so position i gives the
				// matching user id and nickname.
				final long userId = dialog.nickIds.get(i);
				final String nick = dialog.nickNames.get(i);
				dialog.errorView.setVisibility(View.GONE);
				dialog.signedOnView.setVisibility(View.GONE);
				final SignOnArgs args = new SignOnArgs();
				args.listener = this;
				args.position = i;
				args.nickName = nick; 
				final JoinCompetitionTask task = new JoinCompetitionTask(dialog.competitionId, userId, args);
	    		task.execute();
				break;
				
			case 0: 
				// With needsConfirm set, the dialog is not dismissed here; the joined-competitions
				// task is started with an ActionCallback on the dialog.
				if (dialog.needsConfirm)
				{
					ActionCallback ac = new ActionCallback(dialog, 1);
					final JoinedCompetitionsTask joinedTask = new JoinedCompetitionsTask(ac);
					joinedTask.execute();
				}
				else
				{
					dialog.dismiss();
				}
				break;
		}
	}
}
