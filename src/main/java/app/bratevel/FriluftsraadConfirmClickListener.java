/*
 * Handles the two buttons of the sign-off dialog. Action 0 only closes the dialog. Any other
 * action starts an UnjoinCompetitionTask for the entry picked in the spinner.
 */
package app.bratevel;

import android.view.View;

import garvetor.UnjoinCompetitionTask;

public final class FriluftsraadConfirmClickListener implements View.OnClickListener
{
	public final CompetitionSignOffDialog dialog;
	
    public final int action;
	
	public FriluftsraadConfirmClickListener(CompetitionSignOffDialog dialog, int action)
	{
		this.action = action;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v)
	{
		switch (action)
		{
			case 0:
				dialog.dismiss();
				break;
				
			default:
			{
				dialog.errorView.setVisibility(View.GONE);
				int currentSel = dialog.nickSpinner.getSelectedItemPosition();
				// A negative position means nothing is selected, so no task starts. The position
				// indexes the parallel lists nickIds, destinationIds and nickNames, so all three
				// must stay the same length and order.
				if (currentSel < 0)
				{
					break;
				}

				long nid = dialog.nickIds.get(currentSel);
				long did = dialog.destinationIds.get(currentSel);
				String nickname = dialog.nickNames.get(currentSel);

				UnjoinCompetitionTask task = new UnjoinCompetitionTask(did, new SignOffCallback(this,did,nickname));
				task.execute();
			    break;
			}
		}
		
	}
}
