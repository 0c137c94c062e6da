/*
 * Uploads local registrations and media to the server from a non-cancelable dialog over the map.
 * onActivityCreated gathers the exportable forms for the current mode, roots first and their
 * children after each, into tableNames, and keeps the Media form when a backend exists; without an
 * active profile it logs in straight away. startExport rebuilds the table with one row per form
 * holding an insert and an update task, plus an optional media row, then starts the first
 * registration task, or all media tasks, or reports that nothing needs uploading.
 * ExportButtonListener and showResult switch the buttons between idle and running states, and
 * cancelTasks stops both task lists, including when the view is destroyed.
 */
package adaptive.dialogs;

import android.content.Context;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ConnectivityReceiver;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import no.soldetec.ApplicationController;
import no.soldetec.data.model.metadata.Form;
import no.soldetec.data.model.metadata.MetadataModel;
import no.soldetec.data.source.adaptive.getdigithemebyuuid.ChildTheme;
import no.soldetec.norgeskart.R;
import no.soldetec.ui.activities.MapActivity;

import app.dialog.BaseDialogFragment;

import app.action.ActionCallback;

import app.storage2.CredentialsDao;
import app.storage2.PointDao;
import app.storage2.RegistrationsDao;
import app.callback2.ApplicationModel;
import app.callback2.CallbackDispatcher;
import app.config.ExportDigAdaptiveTask;
import app.config.ExportMediaTask;
import app.config.LoginTask;
import app.config.WriteMode;
import org.joda.time.format.DateTimeFormat;
import app.dravetra.AppUtil;
import compat.reflect.DisplayRotationCompat;
import registration.RegistrationsModel;

public class ExportDigthemeDialog extends BaseDialogFragment implements View.OnClickListener  {

	public static final int DEFAULT_MODE = 0;
	public TableLayout exportTable;
	/**
	 * Filled by startExport with two tasks per form, insert before update, in tableNames order.
	 */
	public final Vector registrationTasks = new Vector();
	public final Vector mediaTasks = new Vector();
	public Button exportButton;
	public Button cancelButton;
	public Button closeButton;
	public TextView noWifiText;
	public TextView allUploadedText;
	public CheckBox exportImagesCheckBox;
	public ConnectivityReceiver connectivityReceiver;
	
    /**
     * Each insert task gets insertTaskQueue and each update task updateTaskQueue; the two
     * dispatchers differ only by their ExportTaskType.
     */
    public final CallbackDispatcher insertTaskQueue = new CallbackDispatcher(21, this, ExportTaskType.CREATE_TASKS);
    public final CallbackDispatcher updateTaskQueue = new CallbackDispatcher(21, this, ExportTaskType.UPDATE_TASKS);
	
	/**
	 * Set as resultListener on every media task built by createMediaTask.
	 */
	public final ActionCallback exportListener = new ActionCallback(this);
	/**
	 * All three flags are reset to false at the start of each startExport.
	 */
	public boolean exporting = false;
	public boolean mediaExportStarted = false;
	public boolean uploadStarted = false;
	public int savedOrientation;

	public final ArrayList tableNames = new ArrayList();
	public Form mediaForm = null;
	
	public RegistrationsModel exportSettings;
	
	/**
	 * Appends the exportable children of parentForm depth-first. A child already present is
	 * removed and appended again, so each form appears once, after the last parent that lists it;
	 * e.g. A with children C then B, where B also has child C, gives A, C, B, then C moves to
	 * yield A, B, C.
	 */
	public static void addChildForms(MetadataModel metadata, Form parentForm, ArrayList result) {
		Iterator iterator = parentForm.getChildThemes().iterator();

		while (iterator.hasNext()) {
			ChildTheme child = (ChildTheme) iterator.next();
			Form childForm = metadata.getFormFromTableName(child.getFormTableName());
			// A non-exportable child is skipped together with all of its own children.
			if (!childForm.exportable()) {
				continue;
			}
			if (result.contains(childForm)) {
				result.remove(childForm);
			}
            result.add(childForm);
			if (childForm.isParent()) {
				addChildForms(metadata, childForm, result);
			}
		}
	}
    
	@Override
	public final void onPause() {
		// Undoes onResume. unregisterReceiver throws if the receiver was never registered, so onResume must
		// have run first.
		super.onPause();
		// Restores the orientation saved in onResume before unregistering the receiver.
		getActivity().setRequestedOrientation(savedOrientation);
		getActivity().unregisterReceiver(connectivityReceiver);
	}

	@Override
	public final void onResume() {
		super.onResume();
		// The requested orientation is saved, then the screen is held at its current rotation
		// until onPause restores it.
		savedOrientation = getActivity().getRequestedOrientation();
		getActivity().setRequestedOrientation(DisplayRotationCompat.getScreenOrientation(getActivity()));
		// The no-Wi-Fi notice is shown only when Wi-Fi is not connected at the time of resume.
		if (!AppUtil.isWifiConnected()) {
			noWifiText.setVisibility(View.VISIBLE);	
		}
		// A new receiver is created on each call, and the field keeps the one onPause will unregister.
		connectivityReceiver = new ConnectivityReceiver(this, 3);
		IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
		getActivity().registerReceiver(connectivityReceiver, filter);
	}

	/**
	 * Cancels every registration task, then every media task, with interruption, and clears each
	 * list. Each list has its own try, so a failure while cancelling one list still lets the other
	 * be cancelled.
	 */
	public final void cancelTasks() {
		try {
			Iterator iterator = registrationTasks.iterator();
			while (iterator.hasNext()) {
				((AsyncTask)iterator.next()).cancel(true);
			}
			registrationTasks.clear();
		} catch (Exception e) {
			Log.e("ExportDigthemeDF", "Error while canceling export tasks");
		}
		
		try {
			Iterator iterator = mediaTasks.iterator();
			while (iterator.hasNext()) {
				((AsyncTask)iterator.next()).cancel(true);
			}
			mediaTasks.clear();
		} catch (Exception e) {
			Log.e("ExportDigthemeDF", "Error while canceling tasks (2)");
		}
	}
	
	/**
	 * Builds a media upload task with zeroed counters, the given progress and error views, and
	 * exportListener as its result listener. mediaForm is dereferenced for the DAO lookup, so it
	 * must be non-null when this is called.
	 */
	public final ExportMediaTask createMediaTask(ProgressBar countProgressBar, TextView countText, ProgressBar sizeProgressBar, TextView percentText, TextView errorText) {
		DecimalFormat formatter = new DecimalFormat();
		
		ExportMediaTask exportMediaTask = new ExportMediaTask();
		
		exportMediaTask.uploadedCount = 0;
		exportMediaTask.bytesUploaded = 0L;
		exportMediaTask.totalBytes = 0L;
		exportMediaTask.dateFormat = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss'Z'");
		
		exportMediaTask.childFieldGroups = new Hashtable<>();
		exportMediaTask.totalCount = 0;
		exportMediaTask.failureMessage = null;

		exportMediaTask.resultListener = exportListener;
		exportMediaTask.form = mediaForm;
		exportMediaTask.countProgressBar = countProgressBar;
		exportMediaTask.countText = countText;
		exportMediaTask.sizeProgressBar = sizeProgressBar;
		exportMediaTask.percentText = percentText;
		exportMediaTask.errorText = errorText;
		
		Context context = ApplicationController.instance.getApplicationContext();
		Object ignored = androidx.core.content.ContextCompat.class;
		// The file size bar gets its own progress drawable, loaded through the application
		// context.
		sizeProgressBar.setProgressDrawable(androidx.core.content.ContextCompat.getDrawable(context, R.drawable.file_progress_drawable));
		
		formatter.setMaximumFractionDigits(5);
		formatter.setMinimumFractionDigits(5);
		DecimalFormatSymbols dfs = formatter.getDecimalFormatSymbols();
		dfs.setDecimalSeparator('.');
		formatter.setDecimalFormatSymbols(dfs);

		// The media DAO is looked up by mediaForm's table name, and the point DAO by the fixed
		// name "points".
		exportMediaTask.database = (RegistrationsDao)ApplicationController.instance.getServiceRegistry().getDao(mediaForm.getTableName());
		exportMediaTask.pointsDatabase = (PointDao)ApplicationController.instance.getServiceRegistry().getDao("points");
		return exportMediaTask;
	}
	    
	public final void startExport() {
		try {
	        exporting = false;
	        mediaExportStarted = false;
	        uploadStarted = false;
	        boolean exportMedia = false;
	        ApplicationController applicationController = ApplicationController.instance;
	        ApplicationModel model = applicationController.getServiceRegistry();

	        // Rows left from a previous export are removed before new ones are built.
	        exportTable.removeAllViews();
	        for (int i = 0; i < tableNames.size(); i++) {
	            String formName = (String) tableNames.get(i);
	            Form form = exportSettings.metadata.getFormFromTableName(formName);
	            // Only forms whose mode equals the registrations model's current text get a row
	            // and tasks; other names in tableNames are passed over.
	            if (form.getMode().equals(RegistrationsModel.getInstance().text)) {
				    // Media becomes eligible when a backend exists and any included form either
				    // has media enabled or has at least one image field.
				    if (model.backend != null && (!form.isMediaDisabled() || form.getImageFields().size() > 0)) {
	                    exportMedia = true;
	                }
	                ViewGroup tableRow = new TableRow(this.getActivity());
	                View rowLayout = this.getActivity().getLayoutInflater().inflate(R.layout.export_registration_row_adaptive, null);
	                tableRow.addView(rowLayout);
	                this.exportTable.addView(tableRow, new TableLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

	                ((TextView) rowLayout.findViewById(R.id.titleTV)).setText(form.getTitle());

	                ProgressBar insertProgress = (ProgressBar) rowLayout.findViewById(R.id.insertProgress);
	                TextView insertProgressText = (TextView) rowLayout.findViewById(R.id.insertProgressTV);
	                ProgressBar updateProgress = (ProgressBar) rowLayout.findViewById(R.id.updateProgress);
	                TextView updateProgressText = (TextView) rowLayout.findViewById(R.id.updateProgressTV);
	                TextView errorMessage = (TextView) rowLayout.findViewById(R.id.errorTV);
	                
	                // The insert task is added before the update task, and both share the row's
	                // error view.
	                this.registrationTasks.add(new ExportDigAdaptiveTask(WriteMode.INSERT, insertProgress, insertProgressText, errorMessage, form, insertTaskQueue));
	                this.registrationTasks.add(new ExportDigAdaptiveTask(WriteMode.UPDATE, updateProgress, updateProgressText, errorMessage, form, updateTaskQueue));
	            }
	        }
	        // A media row is built only when media is eligible, the images checkbox is checked,
	        // and the Media DAO has at least one pending insert or update.
	        if (exportMedia && exportImagesCheckBox.isChecked()
	                && (RegistrationsDao.getInstance("Media").getInsertCount() > 0 || RegistrationsDao.getInstance("Media").getUpdateCount() > 0)) {
	            ExportMediaTask mediaTask;
	            ViewGroup tableRow = new TableRow(this.getActivity());
	            View rowLayout = this.getActivity().getLayoutInflater().inflate(R.layout.export_media_row_adaptive, null);
	            tableRow.addView(rowLayout);
	            this.exportTable.addView(tableRow, new TableLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

	            ((TextView) rowLayout.findViewById(R.id.titleTV)).setText(mediaForm.getTitle());

	            ProgressBar countProgressBar = (ProgressBar)rowLayout.findViewById(R.id.mediaProgress);
	            TextView countText = (TextView)rowLayout.findViewById(R.id.mediaProgressTV);
	            TextView errorText = (TextView)rowLayout.findViewById(R.id.errorTV);
	            ProgressBar sizeProgressBar = (ProgressBar)rowLayout.findViewById(R.id.fileProgressBar);
	            TextView percentText = (TextView)rowLayout.findViewById(R.id.fileProgressTV);
	            
	            mediaTask = this.createMediaTask(countProgressBar, countText, sizeProgressBar, percentText, errorText);
	            this.mediaTasks.add(mediaTask);
	        }	        
	        // Only the first registration task is started here; the others stay in
	        // registrationTasks. Media tasks start here only when there are no registration tasks
	        // at all.
	        if (this.registrationTasks.size() > 0) {
	            Iterator iterator = this.registrationTasks.iterator();
	            if (iterator.hasNext()) {
	                AsyncTask asyncTask = (AsyncTask)iterator.next();
	                asyncTask.execute(new Void[0]);
	            }
	        }
	        else if (this.mediaTasks.size() > 0) {
	            Iterator iterator = this.mediaTasks.iterator();
	            while (iterator.hasNext()) {
	                AsyncTask asyncTask = (AsyncTask)iterator.next();
	                asyncTask.execute();
	            }
	        }
	        else {
				// No registration or media work was found, so the result is reported as a success
				// with nothing to upload.
				showResult(true, true);
	        }
	    }
	    catch (Exception exception) {
	        // The exception is logged and the buttons are not reset here, so they keep the state
	        // they had when the export began.
	        Log.e("ExportDigthemeDF", "Exception when exporting all ", exception);
	    }
	}
	
	/**
	 * Returns the buttons to the idle state, showing the export button again only on failure.
	 * nothingToUpload takes precedence over succeed: (true, true) shows the nothing-to-export
	 * toast and the all-uploaded text, (true, false) the finished toast and that text, and (false,
	 * false) only the failed toast.
	 */
	public final void showResult(boolean succeed, boolean nothingToUpload)
    {
        closeButton.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.GONE);
        if(!succeed)
            exportButton.setVisibility(View.VISIBLE);
        if(ApplicationController.hasActiveProfile())
            exportImagesCheckBox.setVisibility(View.VISIBLE);
        Toast toast = null;
        if(nothingToUpload)
        {
            allUploadedText.setVisibility(View.VISIBLE);
            toast = Toast.makeText(ApplicationController.instance.getApplicationContext(), R.string.nothing_to_export, Toast.LENGTH_LONG);
        } else
        if(succeed)
        {
            allUploadedText.setVisibility(View.VISIBLE);
            toast = Toast.makeText(ApplicationController.instance.getApplicationContext(), R.string.export_finished, Toast.LENGTH_LONG);
        } else
        {
            toast = Toast.makeText(ApplicationController.instance.getApplicationContext(), R.string.export_failed, Toast.LENGTH_LONG);
        }
        toast.setGravity(17, 0, 0);
        toast.show();
    }

	@Override
	public final void onClick(View v) {
		// A click routed to the dialog itself just dismisses it.
		dismiss();
	}

    /**
     * With no saved credentials the export starts at once; otherwise a LoginTask runs and
     * LoginResultHandler decides what follows.
     */
    public final void onLogin()
    {
        CredentialsDao credentials;
        credentials = CredentialsDao.getInstance();
        Object savedCredentials = credentials.loadCredentials();
        if (savedCredentials == null)
        {
            startExport();
            return;
        } else
        {
            LoginTask loginTask = new LoginTask(ApplicationController.instance.getServiceRegistry().syncState, getActivity(), new LoginResultHandler(this));
            loginTask.execute();
            return;
        }
    }

    @Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		exportSettings = ((MapActivity) getActivity()).dataManager.registrationsModel;
        final ApplicationController appController1 = ApplicationController.instance;
        ApplicationModel model = appController1.getServiceRegistry();
        // Registration forms come from the location tracker's metadata, while child forms are
        // looked up in model.metadata.
        ArrayList registrationForms = model.locationTracker.metadata.getRegistrationForms();
        ArrayList forms = new ArrayList();
        ArrayList rootForms = new ArrayList();
        for(Iterator iterator = registrationForms.iterator(); iterator.hasNext();)
        {
            Form form = (Form)iterator.next();
            if(!form.exportable())
                continue;
			// The Media form passes this filter whatever the current mode is.
			if(!form.getMode().equals(exportSettings.text) && !form.getTableName().equals("Media"))
				continue;
            if(form.getTableName().equals("Media"))
            {
                // Without a backend, mediaForm stays null and no media row is built later.
                if(model.backend != null)
                    mediaForm = form;
            } else
            if(form.getTaskGroup() == 0)
            {
                // Only forms in task group 0 are roots. Non-parent roots are inserted at the front
                // and parents are appended; e.g. P1, L1, P2, L2 give L2, L1, P1, P2.
                if(form.isParent())
                    rootForms.add(form);
                else
                    rootForms.add(0, form);
            }
        }

        // Each root is followed by its children, so child forms come after their parents in the
        // export order.
        for(Iterator iterator1 = rootForms.iterator(); iterator1.hasNext();)
        {
            Form form = (Form)iterator1.next();
            forms.add(form);
            if(form.isParent())
                addChildForms(model.metadata, form, forms);
        }

        // tableNames receives the table names in that same order, and startExport builds its rows
        // from them.
        for(Iterator iterator2 = forms.iterator(); iterator2.hasNext(); tableNames.add(((Form)iterator2.next()).getTableName())) { }

        // Without an active profile the dialog goes straight to the running state and starts login
        // or export.
        if(!ApplicationController.hasActiveProfile())
        {
            exportButton.setVisibility(View.GONE);
            closeButton.setVisibility(View.GONE);
            exportImagesCheckBox.setVisibility(View.GONE);
            cancelButton.setVisibility(View.VISIBLE);
            onLogin();
        }
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

    @Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_export_digtheme, container);     
        
        exportTable = (TableLayout) view.findViewById(R.id.table);
        
        exportImagesCheckBox = (CheckBox) view.findViewById(R.id.exportImagesCHB);
        // The images checkbox starts checked, so media is included unless the user clears it.
        exportImagesCheckBox.setChecked(true);
        
        exportButton = (Button) view.findViewById(R.id.exportButton);
        // A bare null selects the ListUtils constructor, giving the export mode.
        exportButton.setOnClickListener(new ExportButtonListener(this, null));
        
        cancelButton = (Button)view.findViewById(R.id.cancelButton);
        // The one-argument constructor gives the cancel mode.
        cancelButton.setOnClickListener(new ExportButtonListener(this));
        
        closeButton = (Button)view.findViewById(R.id.closeButton);
        // The cast to Object selects the Object constructor, giving the close mode.
        closeButton.setOnClickListener(new ExportButtonListener(this, (Object) null));

        noWifiText = (TextView) view.findViewById(R.id.noWifiTV);
        allUploadedText = (TextView) view.findViewById(R.id.allUploadedTV);
        // The dialog cannot be cancelled by back press or an outside touch; it closes through its
        // own buttons.
        this.setCancelable(false);
        getDialog().setTitle(R.string.export_to_server);
        return view;	
    }

	@Override
	public final void onDestroyView() {
		super.onDestroyView();
		// Destroying the view cancels any export tasks that are still running.
		cancelTasks();
	}
}
