/*
 * Dialog that lists pending check-ins in a RecyclerView and chooses which of the Retry, Cancel and
 * Close buttons show. onResume locks the orientation and starts a BackgroundTask for this dialog.
 * restartCheckIn resets every pending item and runs a PendingCheckInLoginTask over pendingItems
 * and selectedItems. The CheckInListener callback onPendingCheckInsProcessed then re-derives the
 * buttons once the queue is done. updateButtonVisibility reads syncTask, selectedItems and
 * retryVisible, so callers set those first. Pausing restores the orientation, clears selectedItems
 * and dismisses the dialog.
 */
package app.bratevel;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.background.BackgroundTask;
import app.dialog.BaseDialogFragment;
import app.storage.GarveTorPendingCheckIn;
import app.garvetor.PendingCheckInAdapter;
import compat.reflect.DisplayRotationCompat;
import no.soldetec.norgeskart.R;
import garvetor.CheckInAtDestTask;
import garvetor.CheckInListener;

/**
 * Shows pending check-ins and lets the user retry, cancel or close while PendingCheckInLoginTask runs.
 */
@SuppressWarnings("ucd")
public class GarveTorPendingCheckInDialog extends BaseDialogFragment implements CheckInListener
{
	public final static int INITIAL_VALUE = 0;

	public RecyclerView recyclerView;
	public PendingCheckInAdapter pendingAdapter;
	
    public int savedOrientation = INITIAL_VALUE;
    
	public TextView descriptionTextView;
	/**
	 * Shared as the adapter's item list and handed to PendingCheckInLoginTask. Changes made here
	 * show up after notifyDataSetChanged.
	 */
	final public ArrayList<GarveTorPendingCheckIn> pendingItems = new ArrayList<GarveTorPendingCheckIn>();
	public Button retryButton = null;
	public Button cancelButton = null;
	public Button closeButton = null;
	public boolean retryVisible = false;

	/**
	 * Check-in tasks selected for processing. The list is cleared on pause. When it is empty and
	 * no sync has started, Close shows instead of Cancel.
	 */
	final public ArrayList<CheckInAtDestTask> selectedItems = new ArrayList<CheckInAtDestTask>();
	/**
	 * Only read here, when processing ends, to decide whether Retry shows.
	 */
	public boolean checkInFailed = false;
	/**
	 * Non-null once restartCheckIn has started a task. While it is non-null, Cancel shows and
	 * Close is hidden.
	 */
	public PendingCheckInLoginTask syncTask = null;
	
    @Override
    public void onPause()
    {
        super.onPause();
        getActivity().setRequestedOrientation(savedOrientation);
        selectedItems.clear();
        // Dismissing on pause means the dialog does not outlive the activity going to the
        // background.
        dismiss();
    }

    @Override
    public void onResume()
    {
        super.onResume();
		savedOrientation = getActivity().getRequestedOrientation();
		getActivity().setRequestedOrientation(DisplayRotationCompat.getScreenOrientation(getActivity()));
		// Runs on every resume, not only the first one.
		new BackgroundTask(this).execute();
    }

    /**
     * Example: with syncTask null and selectedItems empty, Close shows and Cancel hides. With
     * syncTask null and two items selected, Cancel shows. Any non-null syncTask shows Cancel.
     * Retry follows retryVisible on its own.
     */
    public void updateButtonVisibility()
    {
    	if ( syncTask==null )
    	{
    		if ( selectedItems.size()==0 )  // nothing selected at all
    		{
    			closeButton.setVisibility(View.VISIBLE);
    			cancelButton.setVisibility(View.GONE);
    		}
    		else
    		{
    			closeButton.setVisibility(View.GONE);
    			cancelButton.setVisibility(View.VISIBLE);
    		}
    	}
    	else   // something is still checking in!
        {
    		closeButton.setVisibility(View.GONE);
			cancelButton.setVisibility(View.VISIBLE);
        }

    	if ( retryVisible )
    	{
			retryButton.setVisibility(View.VISIBLE);
    	}
    	else
    	{
			retryButton.setVisibility(View.GONE);
    	}
    }

    @Override
    public void onPendingCheckInsProcessed()
    {
    	// The queue is empty: a failed check-in can be retried, and Close takes Cancel's place.
    	retryVisible = checkInFailed;
    	updateButtonVisibility();
    }

    public void restartCheckIn()
    {
    	// Retry stays hidden during the new run. onPendingCheckInsProcessed shows it again if
    	// checkInFailed is set.
    	retryVisible = false;

    	// Clearing succeeded and status makes each row show as not yet done before the task runs
    	// again.
    	for( GarveTorPendingCheckIn pci : pendingItems )
    	{
    		pci.succeeded = false;
    		pci.status = null;
    	}
    	pendingAdapter.notifyDataSetChanged();

    	syncTask = new PendingCheckInLoginTask(this,pendingItems, selectedItems );
    	syncTask.execute();

    	// Called after syncTask is set, so Cancel shows and Close hides.
    	updateButtonVisibility();
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);		
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
    {
		super.onActivityCreated(savedInstanceState);
		initDialog();
		// Not cancelable, so the buttons, or a pause that dismisses it, are the only ways out.
		setCancelable(false);
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate( R.layout.garvetor_pending_check_in_dialog, container );
		
    	descriptionTextView = (TextView) v.findViewById(R.id.checkInDescriptionTV);
    	
        retryButton = (Button) v.findViewById(R.id.retryButton );
        // Action codes 0, 1 and 2 tell LoginDialogClickListener which button was pressed.
        retryButton.setOnClickListener(new LoginDialogClickListener(this, 0));
        cancelButton = (Button) v.findViewById(R.id.cancelButton );
        cancelButton.setOnClickListener(new LoginDialogClickListener(this, 1));
        closeButton = (Button) v.findViewById(R.id.closeButton );
        closeButton.setOnClickListener(new LoginDialogClickListener(this, 2));
        // At this point syncTask is null and retryVisible is false, so Retry is hidden and Close
        // or Cancel shows according to selectedItems.
        updateButtonVisibility();
        
        recyclerView = (RecyclerView) v.findViewById(android.R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        
		Context context = getActivity();
		PendingCheckInAdapter adapter = new PendingCheckInAdapter();
		// The adapter shares pendingItems rather than a copy, so the resets in restartCheckIn
		// reach the rows.
		adapter.items = pendingItems;
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		pendingAdapter = adapter;
        
        recyclerView.setAdapter(pendingAdapter);
		
		return v;
	}

}
