package app.bratevel;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import app.dialog.BaseDialogFragment;
import app.gpx.ExportCallback;
import app.layers2.LayerConfig;
import app.markers.PoiController;
import app.storage.FamilyDao;
import app.storage.RegisteredVisitedDao;
import app.storage.GarveTorCredentialsDao;
import app.storage.GarveTorJoinedDao;
import app.storage.GarveTorPendingDao;
import app.storage.GarveTorVisitedDao;
import app.storage2.RegistrationsDao;
import app.track.TrackManager;
import compat.reflect.DisplayRotationCompat;
import util.ListUtils;
import no.soldetec.ApplicationController;
import no.soldetec.norgeskart.R;

/**
 * Account deletion dialog. The delete task reports back through onExportFinished.
 */
public class DeleteAccountDialog extends BaseDialogFragment implements ExportCallback
{
	/*
	 * Members -----------------------------------------------------------------
	 */
	
    public int savedOrientation = 0;
	
	/*
	 * Fragment lifecycle methods ----------------------------------------------
	 */
	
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
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.dialog_garvetor_delete_account, container);

        final View progressLayout = view.findViewById(R.id.loading);

		Button cancelButton = (Button) view.findViewById(R.id.cancelButton);
		cancelButton.setOnClickListener(new DeleteAccountClickListener(this, 0));

		Button deleteAccountButton = (Button) view.findViewById(R.id.deleteAccountButton);
		deleteAccountButton.setOnClickListener(new DeleteAccountClickListener(this, 1));
		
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
	}	

	@Override
	public void onPause()
	{
		super.onPause();

		// Reset orientation
		requireActivity().setRequestedOrientation(savedOrientation);
	}
	
	/*
	 * Interface ExportCallback ------------------------------------------------
	 */
	
	@Override
	public void onExportFinished(final AsyncTask<?, ?, ?> generateReportTask, final boolean isSuccess, final String message)
	{
		// On success every local GarveTor store is emptied before the activity closes. On failure a
		// toast is shown only when message is non-null, and the dialog stays open.
		if (isSuccess)
		{						
			// Reset latest loaded competitions date
			ApplicationController.instance.preferences.edit().putLong("garvetorLoadedCompetitionsDate", 0L).apply();

			// Clear GarveTor data
			final GarveTorCredentialsDao credentialsDao = GarveTorCredentialsDao.getInstance();
			credentialsDao.clear();
			// The session id is cleared together with the stored credentials.
			LayerConfig.setGarvetorSessionId(null);
			
			// Clear stored layer data
			RegistrationsDao friluftsraadlDao = RegistrationsDao.getDao("garvetor_friluftsraad");
			friluftsraadlDao.deleteAll();
			
			RegistrationsDao competitionsDao = RegistrationsDao.getDao("garvetor_competitions");
			competitionsDao.deleteAll();
			
			RegistrationsDao turMaalDao = RegistrationsDao.getDao("garvetor_comp_dest");
			turMaalDao.deleteAll();
			
			RegistrationsDao municipsDao = RegistrationsDao.getDao("garvetor_municip");
			municipsDao.deleteAll();

			// Besides the garvetor_ stores, the "Municipalities" data is cleared as well.
			RegistrationsDao mapsDao = RegistrationsDao.getDao("Municipalities");
			mapsDao.deleteAll();
			
			// Clear family members
			final FamilyDao familyDao = FamilyDao.getInstance();
			familyDao.clearAll();
			
			// Remove tellturregvisited
	    	final RegisteredVisitedDao regDao = RegisteredVisitedDao.getInstance();
	    	regDao.clearAll();
	    	
	    	// Remove garvetor joined competitions
	    	final GarveTorJoinedDao joinedDao = GarveTorJoinedDao.getInstance();
	    	joinedDao.clear();
	        
	        // Remove garvetor pending for check-in / check-out
	        final GarveTorPendingDao pendingDao = GarveTorPendingDao.getInstance();
	        pendingDao.clear();

			// Remove garvetor visited
			final GarveTorVisitedDao visitedDao = GarveTorVisitedDao.getInstance();
	        visitedDao.clearAll();
	        
			// Invalidate POIs
			final PoiController poiController = PoiController.getInstance();
			// Listeners are notified only after all stores are emptied, so they reload cleared
			// data.
			poiController.notifyListeners();
					
			// Invalidate map routes
			TrackManager.getInstance().invalidateMaps();
					
			// Drops the cache so nothing from the deleted account is reused.
			ApplicationController.instance.getServiceRegistry().userInfo = null;
			
			// Close activity
			dismiss();
			// Ends the hosting activity as well, not just this dialog.
			requireActivity().finish();
		}
		else if (message != null)
		{
			ListUtils.showToast(ApplicationController.instance, message, Toast.LENGTH_LONG);
		}
	}
}
