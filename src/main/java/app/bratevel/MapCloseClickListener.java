/*
 * Handles the NewNibDialog buttons. Action 0 only closes the dialog, and any other action calls
 * onNewNibConfirmed on the hosting MapActivity before closing.
 */
package app.bratevel;

import android.view.View;

import no.soldetec.ui.activities.MapActivity;

public final class MapCloseClickListener implements View.OnClickListener
{
	public final int action;
	public final NewNibDialog dialog;

	public MapCloseClickListener(NewNibDialog dialog, int action)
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
				((MapActivity)dialog.getActivity()).onNewNibConfirmed();
				dialog.dismiss();
				break;
		}
	}
}
