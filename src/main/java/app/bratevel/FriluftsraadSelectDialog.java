/*
 * Dialog that lists friluftsraad names, passed in the arguments under "friluftsraadNames", in a
 * spinner and shows a message that depends on how many there are. onCreateView builds the spinner
 * over the field's list as it stands at that moment, and onActivityCreated then fills that adapter
 * from the arguments. onResume picks between the no-connected, single and multiple messages and
 * resets the selection. While the dialog is resumed, the activity's requested orientation is
 * locked to the current screen orientation, and onPause restores it.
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

import java.util.ArrayList;

import app.dialog.BaseDialogFragment;
import compat.reflect.DisplayRotationCompat;
import no.soldetec.norgeskart.R;

/**
 * Lets the user select one of the connected friluftsraad.
 */
@SuppressWarnings("ucd")
public class FriluftsraadSelectDialog extends BaseDialogFragment
{
    /**
     * Requested orientation saved in onResume and put back in onPause, so the lock lasts only
     * while the dialog is resumed.
     */
    public int savedOrientation = 0;

	public Spinner friluftsraadSpinner;
	
	public TextView singleMsg;
	public TextView noConnectedMsg;
	public TextView multipleMsg;

	public FriluftsraadSelectListener selectListener;

	/**
	 * Starts empty so the adapter built in onCreateView has a list to wrap. onActivityCreated then
	 * replaces this reference with the list from the arguments.
	 */
	public ArrayList<String> friluftsraadNames=new ArrayList<String>();
	
	@Override
	public void onPause()
	{
		super.onPause();
		requireActivity().setRequestedOrientation(savedOrientation);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		savedOrientation = requireActivity().getRequestedOrientation();
		requireActivity().setRequestedOrientation(DisplayRotationCompat.getScreenOrientation(requireActivity()));

		// Example: one name shows singleMsg, and three names show multipleMsg. Zero names hide the
		// spinner and leave only noConnectedMsg visible.
		if ( friluftsraadNames.size()>0 )
		{
			noConnectedMsg.setVisibility(View.GONE);
			friluftsraadSpinner.setVisibility(View.VISIBLE);
			if ( friluftsraadNames.size()==1 )
			{
				singleMsg.setVisibility(View.VISIBLE);
				multipleMsg.setVisibility(View.GONE);
			}
			else
			{
				singleMsg.setVisibility(View.GONE);
				multipleMsg.setVisibility(View.VISIBLE);
			}
			
			// Make sure the first one is selected each time it is displayed!
			friluftsraadSpinner.setSelection(0);
		}
		else
		{
			friluftsraadSpinner.setVisibility(View.GONE);
			noConnectedMsg.setVisibility(View.VISIBLE);
			singleMsg.setVisibility(View.GONE);
			multipleMsg.setVisibility(View.GONE);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		initDialog();
		// Not cancelable, so back or an outside touch does not close it.
		setCancelable(false);
		
		friluftsraadNames = getArguments().getStringArrayList("friluftsraadNames");
		if ( friluftsraadNames==null )
			friluftsraadNames = new ArrayList<String>();  // So it won`t be NULL!
		// The spinner's adapter holds the list of onCreateView: the names are handed to it.
		((ArrayAdapter<String>) friluftsraadSpinner.getAdapter()).addAll(friluftsraadNames);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.garvetor_select_friluftsraad_dialog, container );

		// Setup the spinner adapter
		friluftsraadSpinner = (Spinner)v.findViewById(R.id.friluftsraadSpinner);
	    // The adapter wraps friluftsraadNames as it is now, before onActivityCreated reassigns the
	    // field.
	    ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, friluftsraadNames);
	    spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    friluftsraadSpinner.setAdapter(spinnerAdapter);
	    
		singleMsg = (TextView)v.findViewById(R.id.singleFriluftsraadMsg);
		noConnectedMsg = (TextView)v.findViewById(R.id.noConnectedFriluftsraadMsg);
		multipleMsg = (TextView)v.findViewById(R.id.multipleFriluftsraadMsg);

		Button okButton = (Button)v.findViewById(R.id.okButton);
		// Clicks go to OwnerClickListener with this dialog and action code 11.
		okButton.setOnClickListener( new androidx.appcompat.app.OwnerClickListener(this, 11));
		
		return v;
	}
}
