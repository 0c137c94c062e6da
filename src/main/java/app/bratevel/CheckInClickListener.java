/*
 * Handles the check-in dialog's three buttons by action code: 0 opens the family picker, 1 queues
 * a pending check-in row for each selected family member and then swaps to the pending check-in
 * dialog, and any other code dismisses. The members, trip id and trip name are read from the
 * CheckInDialog fields at click time.
 */
package app.bratevel;

import android.content.ContentValues;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import app.storage.FamilyMember;
import app.storage.GarveTorPendingDao;
import app.callback2.TrackerModel;
import no.soldetec.norgeskart.R;

public final class CheckInClickListener implements View.OnClickListener
{
	public final CheckInDialog dialog;
	public final int action;

	public CheckInClickListener(final CheckInDialog dialog, final int action)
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
				GarvetorFamilyDialog municipDialog = new GarvetorFamilyDialog();
				municipDialog.setArguments(new Bundle());
				municipDialog.show(dialog.getActivity().getSupportFragmentManager(), "GarvetorFamilyDialog");
		    	break;
		    	
			case 1:
				if (dialog.familyMembers.size() == 0)
				{
					Toast.makeText(dialog.getActivity(), R.string.no_family_selected_error, Toast.LENGTH_LONG).show();
				}
				else
				{
					// Every queued row gets the same visited time, taken from the tracker's last
					// location.
					final TrackerModel tracker = TrackerModel.getInstance();
					final long visitedTime = tracker.lastLocation.getTime();
					for (FamilyMember member: dialog.familyMembers)
					{
						final String destId = dialog.tripId;
						final String destName = dialog.tripName;
						final String nickname = member.nickname;
						final Integer bedriftId = member.bedriftId; 
						
						final GarveTorPendingDao dao = GarveTorPendingDao.getInstance();
						if (dao.database != null)
						{
							final Integer userId = member.userId;
							// Deleting any earlier row for the same destination and user before
							// inserting keeps one pending row per pair from this path, reset to
							// succeeded 0.
							dao.database.execSQL("DELETE FROM tellturpending WHERE dest_id = ? AND userid = ?", new Object[] {destId, userId});
							
							ContentValues values = new ContentValues();
							values.put("dest_id", destId);
							values.put("dest_name", destName);
							values.put("nickname", nickname);
							values.put("userid",  userId);
							values.put("bedriftid", bedriftId);
							values.put("visitedtime", visitedTime);
							values.put("succeeded",  0);
							dao.database.insert("tellturpending", null, values);
						}
					}
					
					// This runs even when the database handle is null and no rows were written.
					dialog.dismiss();
					
					GarveTorPendingCheckInDialog pendingDialog = new GarveTorPendingCheckInDialog(); 
		        	pendingDialog.show(dialog.getActivity().getSupportFragmentManager(), "GarvetorPendingCheckInDialog");
				}
		    	break;
		    	
			default:
				dialog.dismiss();
		    	break;
		}
	}
}
