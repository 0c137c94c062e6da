package adaptive.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.DialogFragment;

import app.config.LegendConfigTask;
import app.selection.AlertDialogBuilder;
import app.selection.AlertDialogWrapper;
import compat.reflect.DisplayRotationCompat;

import java.util.ArrayList;
import java.util.Iterator;

import no.soldetec.norgeskart.R;

/**
 * Progress dialog for app configuration: a legend config request first, then the user's digi
 * themes, then any form downloads they need.
 */
public class ConfigurationDialogFragment extends DialogFragment {
   
	public int savedOrientation;
	public ConfigurationDialogHost callback;
	/**
	 * Shared with ThemeConfigCallback, so a result is either handled while running is true or
	 * dropped after onPause clears it.
	 */
	public final Object lock = new Object();
	public boolean running = false;
	public final ArrayList pendingTasks = new ArrayList();
	public ArrayList configFirst = null;
	public ArrayList configSecond = null;

	public final ArrayList tableNames = new ArrayList();

	
	public ConfigurationDialogFragment() {
		super();
	}
	
	/**
	 * The id is kept in the argument bundle under the key "guuid".
	 */
	public static ConfigurationDialogFragment newInstance(String guuid) {
		ConfigurationDialogFragment fragment = new ConfigurationDialogFragment();
		Bundle args = new Bundle();
		args.putString("guuid", guuid);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public final void onPause() {
		super.onPause();
		// Clears running before cancelling, so a callback that takes the lock afterwards ignores
		// its result. Also restores the orientation saved in onResume.
		synchronized(lock) {
			running = false;
			getActivity().setRequestedOrientation(savedOrientation);
			
			// Tasks are cancelled with interruption allowed. If an exception is thrown, it is only
			// logged and the list is left uncleared.
			try {
				Iterator iterator = pendingTasks.iterator();
				while (iterator.hasNext()) {
					((AsyncTask)iterator.next()).cancel(true);
				}
				pendingTasks.clear();
			} catch (Exception e) {
				Log.e("ConfigurationDialogFrag", "Error while canceling tasks (2)");
			}
		}
	}

	@Override
	public final void onResume() {
		super.onResume();
		synchronized (lock) {
			running = true;
			// The current orientation is saved and the screen is held at its present rotation
			// until onPause restores it.
			savedOrientation = getActivity().getRequestedOrientation();
			getActivity().setRequestedOrientation(DisplayRotationCompat.getScreenOrientation(getActivity()));
			String uuid = getArguments().getString("guuid");
			
			/**
			 * Issuing legend configuration request immediately (next request will be
			 * to fetch user specific digi themes. Then, if required, install forms 
			 * specific to user.
			 */
			ThemeConfigCallback callback = new ThemeConfigCallback(this);
			LegendConfigTask task = new LegendConfigTask(callback);
			task.execute();
		}
	}

	@Override
	public final Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialogBuilder builder = new AlertDialogBuilder(getActivity());
		builder.setTitle(R.string.dialog_title_configuration);
		builder.setMessage(R.string.please_wait);
		builder.setIndeterminateProgress();
		return new AlertDialogWrapper(builder);
	}
	
	
	@Override
	public final void onAttach(Context context) {
		super.onAttach(context);
		
		/**
		 * This makes sure that the container activity has implemented
		 * the callback interface
		 */
		
		try {
			callback = (ConfigurationDialogHost) getActivity();
		} catch (ClassCastException ex) {
			throw new ClassCastException(getActivity().toString() + " must implement IAdaptiveConfigurationCallback");
		}
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCancelable(false);
	}

}
