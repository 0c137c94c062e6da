/*
 * Handles GarvetorFamilyDialog buttons. Code 0 hides the clicked button, shows the dialog's
 * progress layout and starts FamilyMembersTask for the dialog. Any other code closes the dialog
 * once at least one item is part of the trip.
 */
package app.bratevel;

import android.view.View;
import android.widget.Toast;

import app.storage.FamilyMember;
import no.soldetec.norgeskart.R;
import garvetor.FamilyMembersTask;

public final class FamilyMemberClickListener implements View.OnClickListener
{
	public final GarvetorFamilyDialog dialog;
	public final int action;

	public FamilyMemberClickListener(final GarvetorFamilyDialog dialog, final int action)
	{
		this.action = action;
		this.dialog = dialog;
	}

	@Override
	public void onClick(final View v)
	{
        switch (action)
        {
    		case 0:
    	    	v.setVisibility(View.GONE);
    	    	dialog.progressLayout.setVisibility(View.VISIBLE);
    	    	FamilyMembersTask familyMembersTask = new FamilyMembersTask(dialog);
    	    	familyMembersTask.execute();
    	        break;
    	        
    	    default:
    	    	// The first item with partOfTrip decides; host.confirm runs only if the dialog is
    	    	// dirty and a host is set, and return skips the toast below.
    	    	for (final FamilyMember member: dialog.items)
    	    	{
    	    		if (member.partOfTrip)
    	    		{
    	    			if (dialog.dirty)
    	    			{
    	    				final ConfirmListener listener = dialog.host;
    	    				if (listener != null)
    	    				{
    	    					listener.confirm();
    	    				}
    	    			}
    	    			dialog.dismiss();
    	    			return;
    	    		}
    	    	}
    	    	
    	    	Toast.makeText(dialog.getContext(), R.string.select_at_least_one_member, Toast.LENGTH_LONG).show();
    	    	break;
    	}
	}
}
