/*
 * Shows the check-in prompt for one destination, whose id and name travel through the fragment
 * arguments from newInstance to onCreate. Each onResume reloads the members flagged as part of the
 * trip from FamilyDao into familyMembers and renders their nicknames, so CheckInClickListener
 * works on the list as of the latest resume. The three buttons map to CheckInClickListener codes 0
 * (change family), 1 (check in) and 2 (cancel). The requested orientation is pinned while resumed
 * and restored in onPause.
 */
package app.bratevel;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;

import util.StringUtils;
import app.dialog.BaseDialogFragment;
import app.storage.FamilyDao;
import app.storage.FamilyMember;
import compat.reflect.DisplayRotationCompat;
import no.soldetec.norgeskart.R;

public class CheckInDialog extends BaseDialogFragment
{
	public int savedOrientation = 0;

    public TextView familyMembersView;

    public String tripId;
    public ArrayList<FamilyMember> familyMembers = new ArrayList<FamilyMember>();    
    public String tripName = "";  
    
	/**
	 * Static, so it is shared by all instances: it is true from an onResume until the next onPause
	 * of whichever instance ran last.
	 */
	public static boolean resumed = false;

	/**
	 * The keys "turmaalId" and "turmaalName" written here must match the ones onCreate reads back.
	 */
	public static final CheckInDialog newInstance(String destId, String destName)
	{
		CheckInDialog frag = new CheckInDialog();
		Bundle args = new Bundle();
		args.putString("turmaalId", destId);
		args.putString("turmaalName", destName);
	    frag.setArguments(args);
	    return frag;
	}
	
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
		tripId = arguments.getString("turmaalId");
		tripName = arguments.getString("turmaalName");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.garvetor_check_in_dialog, container);
		
		View progressLayout = view.findViewById(R.id.spinner);
        View contentLayout = view.findViewById(R.id.contentLayout);
		familyMembersView = (TextView) view.findViewById(R.id.familyMembersTV);
        
		TextView descriptionTV = (TextView) view.findViewById(R.id.checkInDescriptionTV);
		Resources res = getResources();
        // The description is the resource text, one space, then the trip name.
        String descriptionText = res.getString(R.string.garvetorCheckInDescription) + " " + tripName;
        descriptionTV.setText(descriptionText);
        
		Button changeButton = (Button) view.findViewById(R.id.changeButton);
		changeButton.setOnClickListener(new CheckInClickListener(this, 0));
		
		Button checkInButton = (Button) view.findViewById(R.id.checkInButton);
        checkInButton.setOnClickListener(new CheckInClickListener(this, 1));
		
		Button cancelButton = (Button) view.findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(new CheckInClickListener(this, 2));
		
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
        
        loadFamilyMembers();
        resumed = true;
	}	

	@Override
	public void onPause()
	{
		super.onPause();

		// Reset orientation
		getActivity().setRequestedOrientation(savedOrientation);
        resumed = false;
	}
	
	/**
	 * Needs familyMembersView, so it must run after onCreateView; calling it from onResume
	 * satisfies this.
	 */
	public final void loadFamilyMembers()
	{
		FamilyDao dao = FamilyDao.getInstance();

		// Only members matching "partoftrip = 1" are loaded, and they replace the previous list.
		familyMembers = dao.findMembers("partoftrip = 1");
        if (familyMembers.size() > 0)
		{
			String familyMembersText = "";
			for (int i = 0; i < familyMembers.size(); i++)
			{
				// A separator goes before every name but the first, so nicknames a and b become
				// "a, b".
				if (i > 0) familyMembersText = StringUtils.concat(familyMembersText, ", ");
				familyMembersText = StringUtils.newBuilder(familyMembersText).append(familyMembers.get(i).nickname).toString();
			}
	        familyMembersView.setText(familyMembersText);
		}
        else
        {
        	// No family members
        	familyMembersView.setText(R.string.no_family_members);
        }
	}
}
