/*
 * Lets the user sign one family nickname on to a competition. onCreate reads competitionId and an
 * optional preselectedNick from the arguments. onCreateView binds the spinner to nickNames and
 * wires cancel and sign-on to SignOnClickListener codes 0 and 1. Each onResume lists the family
 * members not yet joined to this competition, keeping nickNames and nickIds parallel so that
 * SignOnClickListener can map a spinner position to a user id. The requested orientation is pinned
 * while resumed and restored in onPause.
 */
package app.bratevel;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.OwnerSpinnerListener;

import java.util.ArrayList;

import app.dialog.BaseDialogFragment;
import app.storage.CompetitionEntry;
import app.storage.FamilyDao;
import app.storage.FamilyMember;
import app.storage.GarveTorJoinedDao;
import compat.reflect.DisplayRotationCompat;
import no.soldetec.ApplicationController;
import no.soldetec.norgeskart.R;

public class SignOnDialog extends BaseDialogFragment
{
	public int savedOrientation = 0;
    
	public final ArrayList<String> nickNames = new ArrayList<String>();
	public final ArrayList<Integer> nickIds = new ArrayList<Integer>();
	public boolean pendingFlag = false;
	/**
	 * Read by SignOnClickListener on cancel to choose between dismissing and running the
	 * joined-competitions task.
	 */
	public boolean needsConfirm = false;
    public Spinner nickSpinner;
    public ArrayAdapter<String> nickAdapter;

    public long competitionId;

    public TextView errorView;
    public TextView signedOnView;
    
    public String preselectedNick;
    public String signedOnMessage;
	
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
		setCancelable(false);
		
		Bundle arguments = getArguments();
		competitionId = arguments.getLong("competitionId");
		preselectedNick = arguments.getString("preselectedNick");
		
		Context context = ApplicationController.instance.getApplicationContext();
        // Resolved once in onCreate from the application context.
        signedOnMessage = context.getString(R.string.was_signed_on_competition);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.garvetor_sign_on_dialog, container);
		
		errorView = (TextView) view.findViewById(R.id.errorTV); 
		signedOnView = (TextView) view.findViewById(R.id.signedOnTV);
		nickSpinner = (Spinner) view.findViewById(R.id.nickNameSpinner);
		
		// The adapter wraps nickNames directly, so onResume refills that list in place and
		// notifies the adapter.
		nickAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, nickNames);
        nickAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        nickSpinner.setAdapter(nickAdapter);
        nickSpinner.setOnItemSelectedListener(new OwnerSpinnerListener(this, 3));
		
		Button cancelButton = (Button) view.findViewById(R.id.cancelButton);
		cancelButton.setOnClickListener(new SignOnClickListener(this, 0));
		
		Button signOnButton = (Button) view.findViewById(R.id.signOnButton);
		signOnButton.setOnClickListener(new SignOnClickListener(this, 1));
		
		return view;
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		// Remember current orientation
		savedOrientation = requireActivity().getRequestedOrientation();
		
		// Change orientation to current sensor degrees
		requireActivity().setRequestedOrientation(DisplayRotationCompat.getScreenOrientation(requireActivity()));

		// Load all nicknames
		FamilyDao familyDao = FamilyDao.getInstance();
		ArrayList<FamilyMember> members = familyDao.findMembers(null);

		// Load already joined nicknames
		GarveTorJoinedDao joinedDao = GarveTorJoinedDao.getInstance();
		// The query text is built from the id; for example, competitionId 42 gives
		// "competition_id=42".
		ArrayList<CompetitionEntry> joinedCompetitions = joinedDao.queryJoined("competition_id=" + competitionId, "nick_name");

		// Eliminate nicknames already joined
		final ArrayList<String> names = new ArrayList<String>();
		final ArrayList<Integer> userIds = new ArrayList<Integer>();
		for (FamilyMember member: members)
		{
			boolean memberFound = false;
			// Members are matched to joined entries by nickname, not by user id, and each member
			// scans the joined list until it finds a match.
			for (CompetitionEntry entry: joinedCompetitions)
			{
				if (entry.nickName.equals(member.nickname))
				{
					// An already joined nick can not be preselected
					if (preselectedNick != null && member.nickname.equals(preselectedNick))
					{	
						// Clearing the field makes the preselection block below skip, and it stays
						// cleared for later resumes of this instance.
						preselectedNick = null;
					}
					memberFound = true;
					break;
				}
			}
			
			// For example, members a, b and c with b already joined give nickNames [a, c] and the
			// matching user ids.
			if (!memberFound)
			{
				names.add(member.nickname);
				userIds.add(member.userId);
			}
		}

		// Update adapter
        nickNames.clear();
        nickNames.addAll(names);
        nickAdapter.notifyDataSetChanged();

        // Update IDs
        nickIds.clear();
        nickIds.addAll(userIds);

        // Counts positions up to the first match; with c preselected in [a, c], i ends at 1.
        if (preselectedNick != null)
        {
        	int i = 0;
			for (String nick: nickNames)
			{
				if (nick.equals(preselectedNick))
				{
					break;
				}
				i++;
			}
			nickSpinner.setSelection(i);
        }
	}	

	@Override
	public void onPause()
	{
		super.onPause();

		// Reset orientation
		requireActivity().setRequestedOrientation(savedOrientation);
	}
}
