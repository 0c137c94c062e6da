/*
 * Lets the user sign one nickname off a competition. onCreate reads competitionId and an optional
 * preselectedNick from the arguments and resolves signedOffMessage. onCreateView binds the spinner
 * to nickNames and wires cancel and sign-off to FriluftsraadConfirmClickListener codes 0 and 1.
 * Each onResume rebuilds nickNames, nickIds and destinationIds from this competition's joined
 * entries and reselects the preselected nickname when it is present. The requested orientation is
 * pinned while resumed and restored in onPause.
 */
package app.bratevel;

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

import app.storage.CompetitionEntry;
import app.storage.GarveTorJoinedDao;
import app.dialog.BaseDialogFragment;
import compat.reflect.DisplayRotationCompat;
import no.soldetec.ApplicationController;
import no.soldetec.norgeskart.R;

public class CompetitionSignOffDialog extends BaseDialogFragment
{
	public int savedOrientation = 0;
    
	/**
	 * The three lists are parallel: index i in each comes from the same joined entry and matches
	 * spinner position i.
	 */
	public final ArrayList<String> nickNames = new ArrayList<String>();
	public final ArrayList<Integer> nickIds = new ArrayList<Integer>();
	public final ArrayList<Integer> destinationIds = new ArrayList<Integer>();
    public Spinner nickSpinner;
	public ArrayAdapter<String> nickAdapter;

    public long competitionId;

    public TextView errorView;
    
    public String preselectedNick;
    public String signedOffMessage;
	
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
		// getLong yields 0 when the key is absent.
		competitionId = arguments.getLong("competitionId");
		preselectedNick = arguments.getString("preselectedNick");
		
		// Shown after the nickname and a space in the sign-off toast that SignOffCallback
		// displays.
		signedOffMessage = ApplicationController.instance.getString(R.string.was_signed_off_competition);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.garvetor_sign_off_dialog, container);
		
		errorView = (TextView) view.findViewById(R.id.errorTV); 
		nickSpinner = (Spinner) view.findViewById(R.id.nickNameSpinner);
		
		// The adapter wraps nickNames itself, so onResume refills that list in place and calls
		// notifyDataSetChanged rather than building a new adapter.
		nickAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, nickNames);
        nickAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        nickSpinner.setAdapter(nickAdapter);
        nickSpinner.setOnItemSelectedListener(new OwnerSpinnerListener(this, 2));

		Button cancelButton = (Button) view.findViewById(R.id.cancelButton);
		cancelButton.setOnClickListener(new FriluftsraadConfirmClickListener(this, 0));

		Button signOffButton = (Button) view.findViewById(R.id.signOffButton);
		signOffButton.setOnClickListener(new FriluftsraadConfirmClickListener(this, 1));
		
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

		// Load nicknames
		final GarveTorJoinedDao dao = GarveTorJoinedDao.getInstance();
		// The query text is built from the id; for example, competitionId 42 gives
		// "competition_id=42".
		final ArrayList<CompetitionEntry> joinedCompetitions = dao.queryJoined("competition_id=" + competitionId, "nick_name");
		final ArrayList<String> names = new ArrayList<String>();
		final ArrayList<Integer> ids = new ArrayList<Integer>();
		destinationIds.clear();
		for (CompetitionEntry entry: joinedCompetitions)
		{
			names.add(entry.nickName);
			ids.add(entry.userId);
			// The entry id is narrowed to int, so it must fit the int range to keep its value.
			destinationIds.add((int) entry.id);
		}
		
		// Update adapter
        nickNames.clear();
        nickNames.addAll(names);
        nickAdapter.notifyDataSetChanged();

        // Update IDs
        nickIds.clear();
        nickIds.addAll(ids);

        // Only the first matching nickname is selected; with no match the spinner keeps its
        // current selection.
        if (preselectedNick != null)
        {
        	int i = 0;
			for (String nick: nickNames)
			{
				if (nick.equals(preselectedNick))
				{
					nickSpinner.setSelection(i);
					break;
				}
				i++;
			}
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
