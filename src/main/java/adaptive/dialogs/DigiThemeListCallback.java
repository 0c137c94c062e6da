/*
 * Handles the result of fetching the user's digi themes while the configuration dialog is open.
 * Each returned record whose uuid is allowed is checked against stored modify dates: a missing
 * theme gets a schema download queued if its form is unknown, a changed theme gets a re-download
 * queued, and a present form's table name is collected. Queued downloads go into the dialog's
 * pendingTasks and only the first is started here. When nothing is queued, the selected
 * categories, tracks and parent-child relations are reloaded and code list loading starts. A
 * failed fetch shows its message and dismisses the dialog.
 */
package adaptive.dialogs;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import app.config.DigiThemeSchemaTask;
import app.config.ImportUserDigithemesTask;
import app.config.LoadCodelistsTask;

import app.background.FormDownloadTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import app.gpx.ExportCallback;
import app.callback2.ApplicationModel;
import app.action.ActionCallback;
import util.ListUtils;
import app.selection.AlertDialogWrapper;
import no.soldetec.ApplicationController;
import no.soldetec.data.db.DigThemeDAO;
import no.soldetec.data.model.metadata.Form;
import no.soldetec.data.source.adaptive.getuserdigthemes.UserDigiTheme;

public final class DigiThemeListCallback implements ExportCallback {

	public final ConfigurationDialogFragment dialog;
	public final ArrayList allowedUuids;
	public final Hashtable childFormsByUuid;
	
	public DigiThemeListCallback(ConfigurationDialogFragment dialog, ArrayList themeIds, Hashtable themeGroups) {
		this.dialog = dialog;
		this.allowedUuids = themeIds;
		this.childFormsByUuid = themeGroups;
	}
	
	@Override
	public final void onExportFinished(AsyncTask task, boolean success, String result) {
		if (success) {
			// "Media" is added to the dialog's table names on every successful result, before any
			// theme record is examined.
			dialog.tableNames.add("Media");
			List records = ((ImportUserDigithemesTask) task).records;
			DigThemeDAO dao = (DigThemeDAO) ApplicationController.instance.getServiceRegistry().getDao("digtheme");
			HashMap<String, Long> modifyDates = dao.getModifyDates();
			for (Iterator iterator = records.iterator(); iterator.hasNext();) {
				UserDigiTheme record = (UserDigiTheme) iterator.next();
				String uuid = record.getUuid();
				// allowedUuids holds the theme ids from the legend configuration; a record outside
				// that list is logged and skipped.
				if (!allowedUuids.contains(uuid)) {
					Log.e("ConfigurationDialogFrag", "Digi theme " + record.getName() + " is not available to user and will not be retrieved");
					continue;
				}
				
				Long modifyDate = modifyDates.get(record.getUuid());
				// No stored modify date means the theme is not in the DAO yet; e.g. uuid "a-b"
				// maps to table "DigiTheme_a_b", and a download is queued only when no form with
				// that table name exists.
				if (modifyDate == null) {
					
					String tableName = "DigiTheme_" + record.getUuid().replace('-', '_');
					Form form = ApplicationController.instance.getServiceRegistry().metadata.getFormFromTableName(tableName);
					if (form == null) {
						setStatusMessage("Henter skjema " + record.getName() + "...");
						// true marks a new theme, false in the update branch below; child forms
						// come from childFormsByUuid for this uuid, and Hashtable.get gives null
						// when there is no entry.
						DigiThemeSchemaTask schemaTask = new DigiThemeSchemaTask(record.getUuid(), new FormDownloadTask(dialog, true, record, allowedUuids, (ArrayList)childFormsByUuid.get(record.getUuid())));
						dialog.pendingTasks.add(schemaTask);
					} else {
						dialog.tableNames.add(tableName);
					}
					continue;
				}
				// A stored date that differs from the record's date queues a re-download; an equal
				// date leaves the theme as it is and adds nothing to tableNames.
				if (modifyDate.longValue() != record.getModifyDateAsLong()) {
					setStatusMessage("Oppdaterer skjema " + record.getName() + "...");
					DigiThemeSchemaTask schemaTask = new DigiThemeSchemaTask(record.getUuid(), new FormDownloadTask(dialog, false, record, allowedUuids, (ArrayList)childFormsByUuid.get(record.getUuid())));
					dialog.pendingTasks.add(schemaTask);
				}
			}
			
			// Only the first queued task is removed and started here; the rest stay in
			// pendingTasks, where the dialog's onPause cancels them.
			if (dialog.pendingTasks.size() > 0) {
				DigiThemeSchemaTask firstTask = (DigiThemeSchemaTask) dialog.pendingTasks.remove(0);
				firstTask.execute();
			} else {
				// With no downloads pending, the selection becomes every theme table name from the
				// DAO plus the names collected above, including "Media".
				ArrayList dTableNames = ((DigThemeDAO) ApplicationController.instance.getServiceRegistry().getDao("digtheme")).queryDigThemeTableNames(null);
				dTableNames.addAll(dialog.tableNames);
				
				final ApplicationModel model = ApplicationController.instance.getServiceRegistry();
				model.selectedCategories = dTableNames;
				model.reloadCategories(true);
				ApplicationController.instance.getServiceRegistry().trackStore.loadTracks();
				ApplicationController.instance.getServiceRegistry().metadata.evaluateParentChildRelations();
				setStatusMessage("Henter kodelister ...");
				// Code list loading is the last step started here, reporting to an ActionCallback
				// built with the dialog and 12.
				new LoadCodelistsTask(new ActionCallback(dialog, 12)).execute();
			}
		} else {
			ListUtils.showToast(ApplicationController.instance, result, Toast.LENGTH_LONG);
			dialog.dismissAllowingStateLoss();
		}
	}
	
	/**
	 * A null message is ignored, and any failure to set it, such as a dialog that is gone or not
	 * an AlertDialogWrapper, is swallowed.
	 */
	public final void setStatusMessage(String message) {
		if (message != null) {
			try {
				((AlertDialogWrapper)dialog.getDialog()).setMessage(message);
			} catch (Exception e) {}
		}
	}
}
