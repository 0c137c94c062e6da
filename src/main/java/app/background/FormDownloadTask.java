package app.background;

import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;

import adaptive.dialogs.ConfigurationDialogFragment;
import app.action.ActionCallback;
import app.callback2.ApplicationModel;
import app.config.DigiThemeSchemaTask;
import app.config.LoadCodelistsTask;
import app.gpx.ExportCallback;
import app.storage2.RegistrationsDao;
import no.soldetec.ApplicationController;
import no.soldetec.data.db.DigThemeDAO;
import no.soldetec.data.model.metadata.Form;
import no.soldetec.data.source.adaptive.getdigithemebyuuid.DigTheme;
import no.soldetec.data.source.adaptive.getuserdigthemes.UserDigiTheme;

/**
 * Installs one downloaded DigiTheme schema: builds its form, stores the theme (new themes are
 * registered, changed ones updated) and puts the form into the metadata. Then the next queued
 * schema download of the dialog starts; after the last one the categories are reloaded and the
 * code lists loaded.
 */
public final class FormDownloadTask implements ExportCallback {

    public final ConfigurationDialogFragment dialog;
    public final boolean isNew;
    public final UserDigiTheme record;
    public final ArrayList allowedUuids;
    // The field groups of the theme, or null when it has none.
    public final ArrayList fieldGroups;

    public FormDownloadTask(ConfigurationDialogFragment dialog, boolean isNew, UserDigiTheme record, ArrayList allowedUuids, ArrayList fieldGroups) {
        this.dialog = dialog;
        this.isNew = isNew;
        this.record = record;
        this.allowedUuids = allowedUuids;
        this.fieldGroups = fieldGroups;
    }

    @Override
    public final void onExportFinished(AsyncTask task, boolean success, String errorMsg) {
        ApplicationModel model = ApplicationController.instance.getServiceRegistry();
        DigTheme digTheme = ((DigiThemeSchemaTask) task).digTheme;
        if (digTheme == null) {
            Log.e("FormDownloadTask", "No schema received for digi theme " + record.getName());
        } else {
            String tableName = "DigiTheme_" + record.getUuid().replace('-', '_');
            Integer epsg = digTheme.getData_source_projection() != null ? digTheme.getData_source_projection().getEpsg() : null;
            Form form = new Form(epsg, digTheme.getTheme_uuid(), record.getName(), record.getName(), tableName,
                    digTheme.getSpatial_data_type(), digTheme.getColumns(), fieldGroups != null ? fieldGroups : new ArrayList(),
                    digTheme.getChild_themes(), digTheme.isEditable(), digTheme.mediaDisabled());
            DigThemeDAO dao = (DigThemeDAO) ApplicationController.instance.getServiceRegistry().getDao("digtheme");
            if (isNew) {
                dao.register(record, form);
                model.metadata.addForm(form);
                // The new form's registrations table, as the start makes one for each stored theme.
                RegistrationsDao formDao = new RegistrationsDao();
                formDao.form = form;
                model.databaseHolder.registerTable(tableName, formDao);
                model.databaseHolder.database.execSQL(formDao.getCreateStatement());
            } else {
                dao.updateDigTheme(record, form);
                model.metadata.replaceForm(form);
            }
        }

        if (dialog.pendingTasks.size() > 0) {
            DigiThemeSchemaTask nextTask = (DigiThemeSchemaTask) dialog.pendingTasks.remove(0);
            nextTask.execute();
        } else {
            // Same as when nothing had to be downloaded: the stored digi theme tables plus the
            // names the dialog collected.
            ArrayList tableNames = ((DigThemeDAO) ApplicationController.instance.getServiceRegistry().getDao("digtheme")).queryDigThemeTableNames(null);
            tableNames.addAll(dialog.tableNames);
            model.selectedCategories = tableNames;
            model.reloadCategories(true);
            model.trackStore.loadTracks();
            model.metadata.evaluateParentChildRelations();
            new LoadCodelistsTask(new ActionCallback(dialog, 12)).execute();
        }
    }
}
